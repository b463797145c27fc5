/*
 * Collects the numbers shared by the message classes: state-machine states, protocol version,
 * operation codes, URB command codes, transfer directions, descriptor request values and debug log
 * paths.
 */
package com.talririo.usb;

public class USBIPConstants {

    /**
     * Paths used by USBIPDebug; the backup path receives the log when it is rotated.
     */
    public final static String USBIPDEBUG_LOGFILE = "/sdcard/usbip.txt";
    public final static String USBIPDEBUG_LOGFILE_BACKUP = "/sdcard/usbip.bak.txt";

    // state machine
    public final static int STATEMACHINE_STATE_INVALID = -1;
    /**
     * States read by StateMachine, which starts at 0 and has no transition for
     * STATEMACHINE_STATE_INVALID.
     */
    public final static int STATEMACHINE_STATE_EXPECT_LIST = 0;
    public final static int STATEMACHINE_STATE_EXPECT_IMPORT = 1;
    public final static int STATEMACHINE_STATE_EXPECT_IMPORT_POST = 2;

    // global static values.
    public final static int USBIP_VERSION = 0x0111;
    public final static int USBIPDEV_SYSFS_PATH_MAX = 256;
    public final static int USBIPDEV_SYSFS_BUS_ID_SIZE = 32;

    public final static int USBIPDEV_CONTROL_TRANSFER_TIMEOUT = 50;
    public static final int USBIPDEV_GET_DESCRIPTOR_REQUEST_TYPE = 0x80;
    public static final int USBIPDEV_GET_DESCRIPTOR_REQUESt = 0x06;

    public static final int USBIPDEV_DESCIPTOR_TYPE_DEVICE = 0x01;
    public static final int USBIPDEV_DESCIPTOR_TYPE_CONFIGURATION = 0x02;
    public static final int USBIPDEV_DESCIPTOR_TYPE_INTERFACE = 0x04;

    /**
     * Descriptor lengths in bytes: 0x12 is 18 and 0x09 is 9.
     */
    public static final int USBIPDEV_DEVICE_DESCRIPTOR_LENGTH = 0x12;
    public static final int USBIPDEV_INTERFACE_DESCRIPTOR_LENGTH = 0x09;
    /**
     * 操作码
     */

    public static final int ST_OK = 0x00;
    public static final int OP_UNSPEC = 0x00;
    /**
     * Request codes set the high byte while replies keep only the low byte; for example,
     * OP_REQ_IMPORT is 0x8000 | 0x03 = 0x8003 and OP_REP_IMPORT is 0x0003.
     */
    public static final int OP_REQUEST = (0x80 << 8);
    public static final int OP_REPLY = (0x00 << 8);
    public static final int OP_DEVLIST = 0x05;
    public static final int OP_REQ_DEVLIST = (OP_REQUEST | OP_DEVLIST);
    public static final int OP_REP_DEVLIST = (OP_REPLY | OP_DEVLIST);
    public static final int OP_IMPORT = 0x03;
    public static final int OP_REQ_IMPORT = (OP_REQUEST | OP_IMPORT);
    public static final int OP_REP_IMPORT = (OP_REPLY | OP_IMPORT);
    public static final int OP_DEVINFO = 0x02;
    public static final int OP_REQ_DEVINFO = (OP_REQUEST | OP_DEVINFO);
    public static final int OP_REP_DEVINFO = (OP_REPLY | OP_DEVINFO);
    public static final int OP_CRYPKEY = 0x04;
    public static final int OP_REQ_CRYPKEY = (OP_REQUEST | OP_CRYPKEY);
    public static final int OP_REP_CRYPKEY = (OP_REPLY | OP_CRYPKEY);

    /**
     * Command codes carried in USBIPHeaderBasic; USBIPCmdRetSubmit.setError uses RET_SUBMIT for
     * its reply header.
     */
    public static final int USBIP_CMD_SUBMIT = 0x0001;
    public static final int USBIP_CMD_UNLINK = 0x0002;
    public static final int USBIP_RET_SUBMIT = 0x0003;
    public static final int USBIP_RET_UNLINK = 0x0004;
    /**
     * 65535 is 0xFFFF, well apart from the command codes 1 to 4.
     */
    public static final int USBIP_RET_ERROR = 65535;

    public static final int USBIP_DIR_OUT = 0x0;
    public static final int USBIP_DIR_IN = 0x1;

}
