package com.brasanix.share.android;

/**
 * 自动生成的类，包含所有的资源文件ID.
 */
public final class R {
    public static final class anim {
        public static final int ibox_warn_in = 0x7f040000;
        public static final int ibox_warn_out = 0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        /**  删除的时候的过滤色值 
         */
        public static final int delete_color_filter = 0x7f060000;
    }
    public static final class dimen {
        /** GUI  游标的长、宽（单位为像素/px值） 
         */
        public static final int cyremoteview_cursor_icon_width = 0x7f070000;
        /** GUI  viewer进度条长宽（单位为像素/px值） 
         */
        public static final int watcher_progress_width = 0x7f070001;
        public static final int long_press_radius = 0x7f070002;
        /**  minimum visible length of a beginning touch target, in dp 
         */
        public static final int config_minScalingTouchMajor = 0x7f070003;
        /**  offset between two fingers, in dp 
         */
        public static final int config_minScalingSpan = 0x7f070004;
    }
    public static final class drawable {
        public static final int bg_ibox_watcher_progress = 0x7f020000;
        public static final int bg_icab_app = 0x7f020001;
        public static final int bg_icab_single_login = 0x7f020002;
        public static final int bg_icab_single_login_new = 0x7f020003;
        public static final int bg_icab_single_login_new_info_content = 0x7f020004;
        public static final int bg_icab_single_login_titlebar = 0x7f020005;
        public static final int bt_icab_single_login_new_cancel = 0x7f020006;
        public static final int bt_icab_single_login_new_cancel_press = 0x7f020007;
        public static final int cursor = 0x7f020008;
        /**  长按列表的背景 
         */
        public static final int frame_icab_long_press_bg = 0x7f020009;
        public static final int ibox_watch_image_def = 0x7f02005f;
        /** 显示的图片加载失败的图 
         */
        public static final int ibox_watch_image_def_error = 0x7f020060;
        /**  图片默认在加载的显示图 
         */
        public static final int ibox_watch_image_def_pad = 0x7f02000a;
        /** 显示的图片加载失败的图 
         */
        public static final int ibox_watch_image_def_pad_error = 0x7f02000b;
        public static final int ibox_watch_image_def_phone = 0x7f02000c;
        /** 显示的图片加载失败的图 
         */
        public static final int ibox_watch_image_def_phone_error = 0x7f02000d;
        public static final int ibox_watcher_progress = 0x7f02000e;
        public static final int ibox_watcher_progress_inner = 0x7f02000f;
        public static final int ic_action_search = 0x7f020010;
        public static final int ic_download = 0x7f020011;
        public static final int ic_icab_single_login_new_off = 0x7f020012;
        public static final int ic_icab_single_login_new_off_phone = 0x7f020013;
        public static final int ic_icab_single_login_new_ok = 0x7f020014;
        public static final int ic_icab_single_login_new_ok_press = 0x7f020015;
        public static final int ic_icab_single_login_new_on = 0x7f020016;
        public static final int ic_icab_single_login_new_on_phone = 0x7f020017;
        public static final int ic_launcher = 0x7f020018;
        public static final int ic_menu_download = 0x7f020019;
        public static final int ic_oem_zhongshan_icab_single_login_new_off = 0x7f02001a;
        public static final int ic_oem_zhongshan_icab_single_login_new_on = 0x7f02001b;
        public static final int icab_dot1 = 0x7f02001c;
        public static final int icab_item_drop_arrow_ic = 0x7f02001d;
        public static final int icab_ldot = 0x7f02001e;
        public static final int icab_ldot2 = 0x7f02001f;
        public static final int icab_lock = 0x7f020020;
        public static final int icab_long_press_bg = 0x7f020021;
        public static final int icab_web_back_bt = 0x7f020022;
        public static final int icab_web_back_press_bt = 0x7f020023;
        public static final int icab_web_back_unable_bt = 0x7f020024;
        public static final int icab_web_close_bt = 0x7f020025;
        public static final int icab_web_close_press_bt = 0x7f020026;
        public static final int icab_web_devider_bg = 0x7f020027;
        public static final int icab_web_forward_bt = 0x7f020028;
        public static final int icab_web_forward_press_bt = 0x7f020029;
        public static final int icab_web_forward_unable_bt = 0x7f02002a;
        public static final int icab_web_progress = 0x7f02002b;
        public static final int icab_web_progressbar = 0x7f02002c;
        public static final int icab_web_refresh_bt = 0x7f02002d;
        public static final int icab_web_refresh_press_bt = 0x7f02002e;
        public static final int icab_web_stop_refresh_bt = 0x7f02002f;
        public static final int icab_web_stop_refresh_press_bt = 0x7f020030;
        public static final int icab_webview_titlebar_bg = 0x7f020031;
        public static final int login_btn_sel = 0x7f020032;
        public static final int phone_icab_web_back_bt = 0x7f020033;
        public static final int phone_icab_web_back_press_bt = 0x7f020034;
        public static final int phone_icab_web_back_unable_bt = 0x7f020035;
        public static final int phone_icab_web_close_bt = 0x7f020036;
        public static final int phone_icab_web_close_press_bt = 0x7f020037;
        public static final int phone_icab_web_forward_bt = 0x7f020038;
        public static final int phone_icab_web_forward_press_bt = 0x7f020039;
        public static final int phone_icab_web_forward_unable_bt = 0x7f02003a;
        public static final int phone_icab_web_progress = 0x7f02003b;
        public static final int phone_icab_web_progressbar = 0x7f02003c;
        public static final int phone_icab_web_refresh_bt = 0x7f02003d;
        public static final int phone_icab_web_refresh_press_bt = 0x7f02003e;
        public static final int phone_icab_web_stop_refresh_bt = 0x7f02003f;
        public static final int phone_icab_web_stop_refresh_press_bt = 0x7f020040;
        public static final int phone_icab_webview_titlebar_bg = 0x7f020041;
        public static final int phone_sel_icab_web_back = 0x7f020042;
        public static final int phone_sel_icab_web_close = 0x7f020043;
        public static final int phone_sel_icab_web_forward = 0x7f020044;
        public static final int phone_sel_icab_web_refresh = 0x7f020045;
        public static final int phone_sel_icab_web_stop_refresh = 0x7f020046;
        public static final int sel_icab_single_login_cancel_bt = 0x7f020047;
        public static final int sel_icab_web_back = 0x7f020048;
        public static final int sel_icab_web_close = 0x7f020049;
        public static final int sel_icab_web_forward = 0x7f02004a;
        public static final int sel_icab_web_refresh = 0x7f02004b;
        public static final int sel_icab_web_stop_refresh = 0x7f02004c;
        public static final int sel_singlelogin_switch_bt = 0x7f02004d;
        public static final int sel_singlelogin_switch_bt_phone = 0x7f02004e;
        public static final int sel_zhongshan_singlelogin_switch = 0x7f02004f;
        public static final int shape_long_press_in_bg = 0x7f020050;
        public static final int shape_long_press_out_bg = 0x7f020051;
        public static final int shape_long_press_out_bg01 = 0x7f020052;
        public static final int shape_long_press_out_bg02 = 0x7f020053;
        public static final int shape_long_press_out_bg03 = 0x7f020054;
        public static final int shape_long_press_out_bg04 = 0x7f020055;
        public static final int shape_long_press_out_bg05 = 0x7f020056;
        public static final int shape_long_press_out_bg06 = 0x7f020057;
        public static final int shape_long_press_out_bg07 = 0x7f020058;
        public static final int shape_long_press_out_bg08 = 0x7f020059;
        public static final int shape_long_press_out_bg09 = 0x7f02005a;
        public static final int shape_long_press_out_bg10 = 0x7f02005b;
        public static final int shape_long_press_out_bg11 = 0x7f02005c;
        public static final int single_login_auto_btn_bg = 0x7f02005d;
        public static final int toaststyle = 0x7f02005e;
    }
    public static final class id {
        public static final int cancle = 0x7f0a000f;
        public static final int clear = 0x7f0a000e;
        public static final int dec = 0x7f0a0002;
        public static final int ibox_watch_dec = 0x7f0a0007;
        public static final int ibox_watch_loading = 0x7f0a0005;
        public static final int ibox_watch_my_load_image = 0x7f0a0004;
        public static final int ibox_watch_my_progress = 0x7f0a0006;
        public static final int ibox_watch_name = 0x7f0a0008;
        public static final int long_press_out = 0x7f0a0009;
        public static final int notify_progressBar = 0x7f0a0003;
        public static final int seekbar_def = 0x7f0a000b;
        public static final int text = 0x7f0a0011;
        public static final int toast_content = 0x7f0a000a;
        public static final int webview = 0x7f0a000c;
        public static final int ibox_watch_vpage = 0x7f0a0012;
        public static final int icon = 0x7f0a0000;
        public static final int title = 0x7f0a0001;
        public static final int progressBar = 0x7f0a0010;
        public static final int ok = 0x7f0a000d;
    }
    public static final class layout {
        public static final int download_notification = 0x7f030000;
        public static final int image_watch_activity = 0x7f030001;
        /**  长按弹出框的内容 
         */
        public static final int longpress = 0x7f030002;
        public static final int mytoast = 0x7f030003;
        public static final int mytoastpad = 0x7f030004;
        public static final int setseekbar = 0x7f030005;
        public static final int signature = 0x7f030006;
        public static final int update_by_notification = 0x7f030007;
        public static final int watch_view_page = 0x7f030008;
    }
    public static final class raw {
        public static final int click = 0x7f050000;
    }
    public static final class string {
        public static final int APP_NAME = 0x7f0800e2;
        public static final int DOWNLOAD_ERROR_INFO = 0x7f080133;
        public static final int ERRINFO_DISCONNECTED_BY_OTHER_CONNECTION = 0x7f080112;
        public static final int ERRINFO_IDLE_TIMEOUT = 0x7f080110;
        public static final int ERRINFO_LOGON_TIMEOUT = 0x7f080111;
        public static final int ERRINFO_NONE = 0x7f080118;
        public static final int ERRINFO_OUT_OF_MEMORY = 0x7f080113;
        public static final int ERRINFO_RPC_INITIATED_DISCONNECT = 0x7f08010e;
        public static final int ERRINFO_RPC_INITIATED_DISCONNECT_BY_USER = 0x7f080116;
        public static final int ERRINFO_RPC_INITIATED_LOGOFF = 0x7f08010f;
        public static final int ERRINFO_SERVER_DENIED_CONNECTION = 0x7f080114;
        public static final int ERRINFO_SERVER_INSUFFICIENT_PRIVILEGES = 0x7f080115;
        public static final int ERRINFO_SUCCESS = 0x7f080117;
        public static final int ERR_ABORTED = 0x7f080050;
        public static final int ERR_BUFFER_TOO_SMALL = 0x7f08004f;
        public static final int ERR_IBOX_BAD_REQUEST = 0x7f080068;
        public static final int ERR_IBOX_CONFIG = 0x7f080073;
        public static final int ERR_IBOX_DB_FAILED = 0x7f08006f;
        public static final int ERR_IBOX_DELETEFAILED = 0x7f080072;
        public static final int ERR_IBOX_FIELNAMEEXIST = 0x7f080070;
        public static final int ERR_IBOX_FILEEXIST = 0x7f08006c;
        public static final int ERR_IBOX_FORBIDDOWNLOAD = 0x7f080135;
        public static final int ERR_IBOX_FORBIDUPLOAD = 0x7f080134;
        public static final int ERR_IBOX_ISDIR = 0x7f08006d;
        public static final int ERR_IBOX_ISSHARE = 0x7f08006e;
        public static final int ERR_IBOX_NONEMPTYDIR = 0x7f080071;
        public static final int ERR_IBOX_NOT_FOUND = 0x7f08006b;
        public static final int ERR_IBOX_NOT_MODIFIED = 0x7f08006a;
        public static final int ERR_IBOX_UNMOUNTED = 0x7f080074;
        public static final int ERR_IBOX_VERIFY_FAILED = 0x7f080069;
        public static final int ERR_ICAB_AUTH = 0x7f080066;
        public static final int ERR_ICAB_CONFIG = 0x7f080067;
        public static final int ERR_ICAB_DISCONNECT = 0x7f080062;
        public static final int ERR_ICAB_MCS_ICAB = 0x7f080064;
        public static final int ERR_ICAB_TLS_ICAB = 0x7f080065;
        public static final int ERR_ICAB_UNDEFINED = 0x7f080063;
        public static final int ERR_INVALID_PARAMETER = 0x7f08004e;
        public static final int ERR_INVALID_SESSION = 0x7f080075;
        public static final int ERR_LOGIN_CERT_FILE = 0x7f080059;
        public static final int ERR_LOGIN_CERT_PIN = 0x7f08005a;
        public static final int ERR_NETWORK_BLOCK = 0x7f080055;
        public static final int ERR_NETWORK_CONNECT = 0x7f080052;
        public static final int ERR_NETWORK_DNS = 0x7f080051;
        public static final int ERR_NETWORK_PROTOCOL = 0x7f080054;
        public static final int ERR_NETWORK_READ = 0x7f080056;
        public static final int ERR_NETWORK_TIMEDOUT = 0x7f080053;
        public static final int ERR_NETWORK_WRITE = 0x7f080057;
        public static final int ERR_NOMEM = 0x7f08004c;
        public static final int ERR_NOT_FOUND = 0x7f08004d;
        public static final int ERR_NOT_IMPLEMENT = 0x7f080049;
        public static final int ERR_SERVER_ERROR = 0x7f08005b;
        public static final int ERR_SESSION_NOT_LOGIN = 0x7f080058;
        public static final int ERR_SGACALL = 0x7f08004b;
        public static final int ERR_SUCCESS = 0x7f080047;
        public static final int ERR_SYSCALL = 0x7f08004a;
        public static final int ERR_TCP_CONNECT_SERVER = 0x7f080061;
        public static final int ERR_TCP_CONNECT_SGA = 0x7f08005c;
        public static final int ERR_TCP_HANDSHAKE = 0x7f08005d;
        public static final int ERR_TCP_SSL_CALL = 0x7f08005e;
        public static final int ERR_TCP_SSL_CONNECT = 0x7f080060;
        public static final int ERR_TCP_SSL_INIT = 0x7f08005f;
        public static final int ERR_UNSUCCESS = 0x7f080048;
        public static final int IBOXCLOUD_ALLSHARE = 0x7f08009a;
        public static final int IBOXCLOUD_BACK = 0x7f0800c4;
        public static final int IBOXCLOUD_COLLEDTION = 0x7f0800c0;
        public static final int IBOXCLOUD_DROPBOX = 0x7f0800be;
        public static final int IBOXCLOUD_EDIT = 0x7f08008d;
        public static final int IBOXCLOUD_EDITABLE_CLOUDOPEN = 0x7f0800a9;
        public static final int IBOXCLOUD_EDITABLE_DOWNLOAD = 0x7f0800bc;
        public static final int IBOXCLOUD_EDITABLE_DOWNLOADBROWSE = 0x7f0800b8;
        public static final int IBOXCLOUD_EDITABLE_DROPBOX = 0x7f0800a7;
        public static final int IBOXCLOUD_EDITABLE_EXIT = 0x7f0800b3;
        public static final int IBOXCLOUD_EDITABLE_KEYBOARD = 0x7f0800ab;
        public static final int IBOXCLOUD_EDITABLE_KEYBOARD_ALT = 0x7f0800ad;
        public static final int IBOXCLOUD_EDITABLE_KEYBOARD_COPY = 0x7f0800af;
        public static final int IBOXCLOUD_EDITABLE_KEYBOARD_CTRL = 0x7f0800ac;
        public static final int IBOXCLOUD_EDITABLE_KEYBOARD_CUT = 0x7f0800b0;
        public static final int IBOXCLOUD_EDITABLE_KEYBOARD_PASTE = 0x7f0800b1;
        public static final int IBOXCLOUD_EDITABLE_KEYBOARD_WIN = 0x7f0800ae;
        public static final int IBOXCLOUD_EDITABLE_LOCALOPEN = 0x7f0800ba;
        public static final int IBOXCLOUD_EDITABLE_LOCKSCREEN = 0x7f0800b4;
        public static final int IBOXCLOUD_EDITABLE_MOUSE = 0x7f0800b2;
        public static final int IBOXCLOUD_EDITABLE_OFFLINEBROWSE = 0x7f0800b9;
        public static final int IBOXCLOUD_EDITABLE_OPENANDEDIT = 0x7f0800aa;
        public static final int IBOXCLOUD_EDITABLE_OPENOLDFILE = 0x7f0800bd;
        public static final int IBOXCLOUD_EDITABLE_PROMPT_UPDATE = 0x7f0800b6;
        public static final int IBOXCLOUD_EDITABLE_PROMPT_UPDATED = 0x7f0800b7;
        public static final int IBOXCLOUD_EDITABLE_PROMPT_UPDATING = 0x7f0800b5;
        public static final int IBOXCLOUD_EDITABLE_SAVE = 0x7f0800a6;
        public static final int IBOXCLOUD_EDITABLE_SAVETO = 0x7f0800a5;
        public static final int IBOXCLOUD_EDITABLE_UDISK = 0x7f0800a8;
        public static final int IBOXCLOUD_EDITABLE_UPDATEFILE = 0x7f0800bb;
        public static final int IBOXCLOUD_EDIT_COPY = 0x7f080092;
        public static final int IBOXCLOUD_EDIT_DESELECTALL = 0x7f08008f;
        public static final int IBOXCLOUD_EDIT_FINISH = 0x7f080090;
        public static final int IBOXCLOUD_EDIT_MOVE = 0x7f080093;
        public static final int IBOXCLOUD_EDIT_NEW = 0x7f080091;
        public static final int IBOXCLOUD_EDIT_NEWFOLDER = 0x7f080095;
        public static final int IBOXCLOUD_EDIT_PROMPT_DEFAULTFOLDERNAME = 0x7f080097;
        public static final int IBOXCLOUD_EDIT_REMOVE = 0x7f080094;
        public static final int IBOXCLOUD_EDIT_SELECT = 0x7f080096;
        public static final int IBOXCLOUD_EDIT_SELECTALL = 0x7f08008e;
        public static final int IBOXCLOUD_LOCAL = 0x7f0800c1;
        public static final int IBOXCLOUD_MYSHARE = 0x7f08009b;
        public static final int IBOXCLOUD_MYSHARE_COLLEDTION = 0x7f08009f;
        public static final int IBOXCLOUD_MYSHARE_MOVE = 0x7f08009d;
        public static final int IBOXCLOUD_MYSHARE_PROMPT_UNZIP = 0x7f0800a2;
        public static final int IBOXCLOUD_MYSHARE_RENAME = 0x7f08009c;
        public static final int IBOXCLOUD_MYSHARE_SHARE = 0x7f08009e;
        public static final int IBOXCLOUD_MYSHARE_SHAREGROUP = 0x7f0800a1;
        public static final int IBOXCLOUD_MYSHARE_UNZIP = 0x7f0800a0;
        public static final int IBOXCLOUD_NOTEDITABLE_ALLSCREEN = 0x7f0800a3;
        public static final int IBOXCLOUD_NOTEDITABLE_OPENAS = 0x7f0800a4;
        public static final int IBOXCLOUD_OK = 0x7f0800c3;
        public static final int IBOXCLOUD_SEARCH = 0x7f080098;
        public static final int IBOXCLOUD_SEARCH_PROMPT_SEARCHRESULT = 0x7f080099;
        public static final int IBOXCLOUD_SHOTCUT = 0x7f0800c2;
        public static final int IBOXCLOUD_UPLOAD = 0x7f0800bf;
        public static final int IBOXUPLOAD_ALBUM = 0x7f0800cd;
        public static final int IBOXUPLOAD_AUDIO = 0x7f0800d6;
        public static final int IBOXUPLOAD_BACK = 0x7f0800d9;
        public static final int IBOXUPLOAD_DELETERECORD = 0x7f0800c8;
        public static final int IBOXUPLOAD_DESELECTALL = 0x7f0800c6;
        public static final int IBOXUPLOAD_FILE = 0x7f0800d7;
        public static final int IBOXUPLOAD_FINISH = 0x7f0800c7;
        public static final int IBOXUPLOAD_OK = 0x7f0800d8;
        public static final int IBOXUPLOAD_PHOTO_DEFAULTFOLDERNAME = 0x7f0800d3;
        public static final int IBOXUPLOAD_PHOTO_FINISH = 0x7f0800d0;
        public static final int IBOXUPLOAD_PHOTO_NEW = 0x7f0800d2;
        public static final int IBOXUPLOAD_PHOTO_NEWFOLDER = 0x7f0800d1;
        public static final int IBOXUPLOAD_PHOTO_SELECT = 0x7f0800d4;
        public static final int IBOXUPLOAD_PHOTO_SELECTED = 0x7f0800cf;
        public static final int IBOXUPLOAD_PHOTO_UNSELECTED = 0x7f0800ce;
        public static final int IBOXUPLOAD_SELECTALL = 0x7f0800c5;
        public static final int IBOXUPLOAD_TAKEPHOTO_AGAIN = 0x7f0800ca;
        public static final int IBOXUPLOAD_TAKEPHOTO_DISCRIBLE = 0x7f0800cc;
        public static final int IBOXUPLOAD_TAKEPHOTO_RETAKE = 0x7f0800c9;
        public static final int IBOXUPLOAD_TAKEPHOTO_SELECTPATH = 0x7f0800cb;
        public static final int IBOXUPLOAD_VIDEO = 0x7f0800d5;
        public static final int IBOX_GROUPNAME_FROM_SGA_WRONE = 0x7f080137;
        public static final int IBOX_NO_SHAREDATA = 0x7f080138;
        public static final int IBOX_NO_SHAREGROUP = 0x7f080136;
        public static final int ICAB_APPRESOURCES = 0x7f0800da;
        public static final int ICAB_APPRESOURCES_DESCRIPTION = 0x7f0800dd;
        public static final int ICAB_APPRESOURCES_FILENAME = 0x7f0800dc;
        public static final int ICAB_APPRESOURCES_INFO = 0x7f0800db;
        public static final int ICAB_APPRESOURCES_LOCK = 0x7f0800e1;
        public static final int ICAB_APPRESOURCES_LOOKFILE = 0x7f0800e0;
        public static final int ICAB_APPRESOURCES_MOUSE = 0x7f0800de;
        public static final int ICAB_APPRESOURCES_THUMBNAIL = 0x7f0800df;
        public static final int ICAB_SINGLE_LOGIN_AUTOLOGIN = 0x7f080122;
        public static final int ICAB_SINGLE_LOGIN_AUTO_LOGIN = 0x7f08011b;
        public static final int ICAB_SINGLE_LOGIN_CAB_NAME = 0x7f08011e;
        public static final int ICAB_SINGLE_LOGIN_CANCEL = 0x7f080120;
        public static final int ICAB_SINGLE_LOGIN_DESC = 0x7f08011f;
        public static final int ICAB_SINGLE_LOGIN_FAIL = 0x7f080121;
        public static final int ICAB_SINGLE_LOGIN_FIRST_LOGIN_CANCEL = 0x7f080124;
        public static final int ICAB_SINGLE_LOGIN_FIRST_LOGIN_OK = 0x7f080123;
        public static final int ICAB_SINGLE_LOGIN_PASSWORD = 0x7f08011d;
        public static final int ICAB_SINGLE_LOGIN_SGA_FAIL = 0x7f080125;
        public static final int ICAB_SINGLE_LOGIN_TITLE = 0x7f08011a;
        public static final int ICAB_SINGLE_LOGIN_USERINFO_EMPTY = 0x7f080126;
        public static final int ICAB_SINGLE_LOGIN_USER_NAME = 0x7f08011c;
        public static final int ICAB_SINGLE_USERINFO_TITLE = 0x7f080130;
        public static final int LOGIN_ABOUT = 0x7f080079;
        public static final int LOGIN_BACK = 0x7f080078;
        public static final int LOGIN_CERTIFICATE_ADD = 0x7f08007b;
        public static final int LOGIN_CERTIFICATE_DOWNLOAD = 0x7f08007d;
        public static final int LOGIN_CERTIFICATE_DOWNLOADCERT = 0x7f08007c;
        public static final int LOGIN_CHECK_3G_NETWORK_ERROR = 0x7f080041;
        public static final int LOGIN_CHECK_MOBILE_NETWORK_ERROR = 0x7f08003d;
        public static final int LOGIN_CHECK_TELECOM_NETWORK_ERROR = 0x7f08003f;
        public static final int LOGIN_CHECK_UNICOM_NETWORK_ERROR = 0x7f08003e;
        public static final int LOGIN_CHECK_VERSION_ERROR = 0x7f08003c;
        public static final int LOGIN_CHECK_WIFI_NETWORK_ERROR = 0x7f080040;
        public static final int LOGIN_HELP = 0x7f080077;
        public static final int LOGIN_MESSAGEPASSWORD = 0x7f080082;
        public static final int LOGIN_MESSAGEPASSWORD_ABOUT = 0x7f080085;
        public static final int LOGIN_MESSAGEPASSWORD_CHECKED = 0x7f080087;
        public static final int LOGIN_MESSAGEPASSWORD_CHECKING = 0x7f080088;
        public static final int LOGIN_MESSAGEPASSWORD_CONNECT = 0x7f080084;
        public static final int LOGIN_MESSAGEPASSWORD_GET = 0x7f080083;
        public static final int LOGIN_MESSAGEPASSWORD_MSGPWDERROR = 0x7f080086;
        public static final int LOGIN_MESSAGEPASSWORD_SENDING = 0x7f080089;
        public static final int LOGIN_OFFLINELOGIN_PROMPT_CHANGELOGINSTATE = 0x7f08008a;
        public static final int LOGIN_OFFLINELOGIN_PROMPT_LOGINSUCCESS = 0x7f08008c;
        public static final int LOGIN_OFFLINELOGIN_PROMPT_ONLINELOGIN = 0x7f08008b;
        public static final int LOGIN_OK = 0x7f080076;
        public static final int LOGIN_PROMPT_CERTTIMELIMIT = 0x7f08007f;
        public static final int LOGIN_PROMPT_CONNECTSERVERFAIL = 0x7f08007e;
        public static final int LOGIN_PROMPT_DOWNLOADCERTTIMEOUT = 0x7f080081;
        public static final int LOGIN_PROMPT_PWDERROR = 0x7f080080;
        public static final int LOGIN_SERVER_SELECT = 0x7f08007a;
        public static final int SGA_ERROR_CERSN_EMPTY = 0x7f08000b;
        /** 证书下载失败 
         */
        public static final int SGA_ERROR_CERT_DOWNLOAD_FAILED = 0x7f08003b;
        public static final int SGA_ERROR_CHECK_ANDROID_IMSI = 0x7f080033;
        public static final int SGA_ERROR_CHECK_IP = 0x7f080036;
        public static final int SGA_ERROR_CHECK_MACBIND_BLANK = 0x7f080030;
        public static final int SGA_ERROR_CHECK_PASS_FAIL = 0x7f08002f;
        public static final int SGA_ERROR_CHECK_PASS_FAIL_CASE = 0x7f080043;
        public static final int SGA_ERROR_CHECK_PASS_FAIL_LEN = 0x7f080042;
        public static final int SGA_ERROR_CHECK_PASS_FAIL_NAME_DIFF = 0x7f080046;
        public static final int SGA_ERROR_CHECK_PASS_FAIL_NUM = 0x7f080044;
        public static final int SGA_ERROR_CHECK_PASS_FAIL_SPECIAL = 0x7f080045;
        public static final int SGA_ERROR_CHECK_SIMBIND_BLANK = 0x7f080035;
        public static final int SGA_ERROR_DB = 0x7f08000c;
        public static final int SGA_ERROR_FORCE_USECERT_LOGIN = 0x7f080031;
        public static final int SGA_ERROR_IP_ISBAIND = 0x7f08000d;
        public static final int SGA_ERROR_LDAP_NOT_COMFORM_PASSWDPOLICY = 0x7f080132;
        public static final int SGA_ERROR_LICENSE_HAS_EXPIRED = 0x7f080017;
        public static final int SGA_ERROR_LOGIN_CERTNEED = 0x7f080029;
        public static final int SGA_ERROR_LOGIN_EXCEEDGROUPMAXLOGIN = 0x7f08002c;
        public static final int SGA_ERROR_LOGIN_EXCEEDLICENSELOGIN = 0x7f08002d;
        public static final int SGA_ERROR_LOGIN_NOVERIFYINFOR = 0x7f080028;
        public static final int SGA_ERROR_LOGIN_NO_RINGHTUSER = 0x7f080037;
        public static final int SGA_ERROR_LOGIN_TIME_FORBIDDEN = 0x7f08002b;
        public static final int SGA_ERROR_LOGIN_USERHAVELOGIN = 0x7f08002a;
        public static final int SGA_ERROR_LOGIN_USERNOTLOGIN = 0x7f08002e;
        public static final int SGA_ERROR_NO_CHANGEPASS_PERM = 0x7f080015;
        public static final int SGA_ERROR_NO_LICENSE = 0x7f080016;
        public static final int SGA_ERROR_OK = 0x7f080009;
        public static final int SGA_ERROR_SESSION_TIMEOUT = 0x7f080034;
        public static final int SGA_ERROR_USER_PASSWORD_EMPTY = 0x7f08000a;
        public static final int SGA_ERROR_VERIFY_CERTBAIND = 0x7f08000f;
        public static final int SGA_ERROR_VERIFY_CERTNOUSER_BIAND = 0x7f080021;
        public static final int SGA_ERROR_VERIFY_CERTUSED = 0x7f080019;
        public static final int SGA_ERROR_VERIFY_CRL = 0x7f080013;
        public static final int SGA_ERROR_VERIFY_DATABASE = 0x7f08001d;
        public static final int SGA_ERROR_VERIFY_EXLOCALPASS_ERROR = 0x7f08003a;
        public static final int SGA_ERROR_VERIFY_EXLOCALPASS_NEED = 0x7f080039;
        public static final int SGA_ERROR_VERIFY_IMAGECODE = 0x7f080011;
        public static final int SGA_ERROR_VERIFY_MACBIND = 0x7f080012;
        public static final int SGA_ERROR_VERIFY_MAIL = 0x7f080026;
        public static final int SGA_ERROR_VERIFY_MAILHOSTNAME = 0x7f080023;
        public static final int SGA_ERROR_VERIFY_MAILPASS = 0x7f080025;
        public static final int SGA_ERROR_VERIFY_MAILSERVER = 0x7f08001f;
        public static final int SGA_ERROR_VERIFY_MAILUSER = 0x7f080024;
        public static final int SGA_ERROR_VERIFY_NO_ENABLED_GROUP = 0x7f080032;
        public static final int SGA_ERROR_VERIFY_OTPPASS_ERROR = 0x7f080038;
        public static final int SGA_ERROR_VERIFY_PASS_NEED = 0x7f080022;
        public static final int SGA_ERROR_VERIFY_SIMBIND = 0x7f080014;
        public static final int SGA_ERROR_VERIFY_SMSPASS = 0x7f08000e;
        public static final int SGA_ERROR_VERIFY_SMSPASS_TIMEOUT = 0x7f080018;
        public static final int SGA_ERROR_VERIFY_SMS_NEED = 0x7f08001c;
        public static final int SGA_ERROR_VERIFY_SMS_SEND = 0x7f08001b;
        public static final int SGA_ERROR_VERIFY_UNSESS_FAILED = 0x7f080027;
        public static final int SGA_ERROR_VERIFY_USEREXPIRED = 0x7f080020;
        public static final int SGA_ERROR_VERIFY_USERFORBIDDEN = 0x7f08001a;
        public static final int SGA_ERROR_VERIFY_USERLOCK = 0x7f08001e;
        public static final int SGA_ERROR_VERIFY_USERPASS = 0x7f080010;
        public static final int SHORTCUT_BACK = 0x7f08010c;
        public static final int SHORTCUT_CLEAR = 0x7f08010d;
        public static final int SHORTCUT_HOMEPAGE = 0x7f0800e4;
        public static final int SHORTCUT_IBOX = 0x7f0800e3;
        public static final int SHORTCUT_LOGINSUCCESS = 0x7f080107;
        public static final int SHORTCUT_LOGOFF = 0x7f080108;
        public static final int SHORTCUT_OK = 0x7f08010b;
        public static final int SHORTCUT_PROMPT_LOGOGG = 0x7f080109;
        public static final int SHORTCUT_PROMPT_LOGOGG2 = 0x7f08010a;
        public static final int SHORTCUT_SETTING = 0x7f0800e5;
        public static final int SHORTCUT_SETTING_ABOUT = 0x7f080105;
        public static final int SHORTCUT_SETTING_ALTERPWD = 0x7f0800fb;
        public static final int SHORTCUT_SETTING_APP = 0x7f0800f6;
        /**  控制 
         */
        public static final int SHORTCUT_SETTING_CONTROL = 0x7f0800ea;
        public static final int SHORTCUT_SETTING_CONTROL_AUTOKEYBOARD = 0x7f0800f4;
        public static final int SHORTCUT_SETTING_CONTROL_DISPLAY = 0x7f0800eb;
        public static final int SHORTCUT_SETTING_CONTROL_DISPLAY_1024 = 0x7f0800ed;
        public static final int SHORTCUT_SETTING_CONTROL_DISPLAY_800 = 0x7f0800ec;
        /** 全屏模式 
         */
        public static final int SHORTCUT_SETTING_CONTROL_DISPLAY_ALLSCREEN = 0x7f0800ee;
        public static final int SHORTCUT_SETTING_CONTROL_DISPLAY_RESOLUTION_1_5 = 0x7f0800ef;
        public static final int SHORTCUT_SETTING_CONTROL_DISPLAY_RESOLUTION_2 = 0x7f0800f0;
        public static final int SHORTCUT_SETTING_CONTROL_DISPLAY_PORTRAIT = 0x7f0800f1;
        public static final int SHORTCUT_SETTING_CONTROL_VOICE = 0x7f0800f2;
        public static final int SHORTCUT_SETTING_CONTROL_VOICE_CLICK = 0x7f0800f3;
        public static final int SHORTCUT_SETTING_CONTROL_KEEPACTIVE = 0x7f0800f5;
        public static final int SHORTCUT_SETTING_GENERAL = 0x7f0800e6;
        public static final int SHORTCUT_SETTING_GENERAL_SAFETY = 0x7f0800e7;
        public static final int SHORTCUT_SETTING_GENERAL_SAFETY_DEBUG = 0x7f0800e9;
        public static final int SHORTCUT_SETTING_GENERAL_SAFETY_LOGOFF = 0x7f0800e8;
        public static final int SHORTCUT_SETTING_HELP = 0x7f080104;
        public static final int SHORTCUT_SETTING_IBOX = 0x7f0800f7;
        public static final int SHORTCUT_SETTING_IBOX_CLEAR = 0x7f0800f9;
        public static final int SHORTCUT_SETTING_IBOX_SPACE = 0x7f0800f8;
        public static final int SHORTCUT_SETTING_NEWPWD = 0x7f0800fd;
        public static final int SHORTCUT_SETTING_NEWPWDAGAIN = 0x7f0800fe;
        public static final int SHORTCUT_SETTING_OTHER = 0x7f0800fa;
        public static final int SHORTCUT_SETTING_PASSWORD = 0x7f0800fc;
        public static final int SHORTCUT_SETTING_PROMPT_PASSWORDERROR = 0x7f080100;
        public static final int SHORTCUT_SETTING_PROMPT_PASSWORDERROR2 = 0x7f080101;
        public static final int SHORTCUT_SETTING_PROMPT_PASSWORDOK = 0x7f0800ff;
        public static final int SHORTCUT_SETTING_UPDATE = 0x7f080102;
        public static final int SHORTCUT_SETTING_UPDATING = 0x7f080103;
        public static final int SHORTCUT_SWITCH = 0x7f080106;
        public static final int connect_hint = 0x7f080000;
        public static final int connect_title = 0x7f080003;
        public static final int connected_creating = 0x7f080001;
        public static final int connection_canceled = 0x7f080004;
        public static final int download_begin = 0x7f080128;
        public static final int download_complete = 0x7f080129;
        public static final int error = 0x7f080006;
        public static final int icab_disconnect_by_network = 0x7f080007;
        public static final int launch_in = 0x7f080002;
        public static final int loard_error = 0x7f08012a;
        public static final int ibox_the_final_one = 0x7f08012c;
        public static final int ibox_the_first_one = 0x7f08012d;
        public static final int no_aap_to_open_file = 0x7f08012b;
        public static final int mytoast_lock = 0x7f08012e;
        public static final int mytoast_unlock = 0x7f08012f;
        public static final int ibox_load_bitmap_fail = 0x7f080131;
        public static final int open_rdp_by_other_app_error = 0x7f080127;
        public static final int sure = 0x7f080005;
        public static final int unknown_error = 0x7f080008;
        public static final int upgrade_tips = 0x7f080119;
    }
    public static final class style {
        public static final int AppTheme = 0x7f090000;
        /** 设置窗口的字体大小 
         */
        public static final int setting_text = 0x7f090001;
        public static final int single_login_dialog = 0x7f090002;
        public static final int dialog = 0x7f090003;
        public static final int ibox_warn_anim = 0x7f090004;
        public static final int NotificationText = 0x7f090005;
        public static final int NotificationTitle = 0x7f090006;
    }
}
