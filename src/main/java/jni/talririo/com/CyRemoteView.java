package jni.talririo.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.Toast;

import cloud.talririo.com.R;

import com.talririo.ui.CustomSetInfo;
import com.talririo.usb.USBIPManager;
import com.talririo.usb.USBIPService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 远程视频桌面
 * */
@SuppressLint("NewApi")
public class CyRemoteView extends FrameLayout
{
	private static final String TAG = "CyRemoteView";
	/**
	 * Result that the native wrappers return when there is no usable session or the native library
	 * call throws UnsatisfiedLinkError; it is a non-final static, so callers compare against its
	 * current value.
	 */
	static int ERR_INVALID_SESSION = -1;
	// 连接成功后回调
	private OnConnectListener onConnectListener;
	// 锁屏状态改变时回调
	private OnLockScreenListener onLockScreenListener = null;
	// 键盘状态改变时回调
	private OnKeyboardListener onKeyboardListener = null;
	/**
	 * Session frame buffer: jniOncreateBitmap supplies it, onViewResume rebuilds it from the size
	 * and config kept in mConnected, and it is handed to native code through ICABSetScreenBuffer
	 * and drawn by RDPView and the magnifier.
	 */
	public Bitmap mBitmap = null;
	// 远程视频桌面
    private RDPView mRDPView = null;
    //移动鼠标位置显示
    public SurfaceView mCursorView;
    // 长按事件 
    private View longPressView;
    private ImageView longPressViewOut;
    // 键盘输入引擎
    private CyKeyboardEngine mKeyboardEngine = null;
    // 鼠标点击事件
    private ImageView mClicKView = null;
    // 鼠标点击图片
    private Bitmap mClickBitmap = null;
    // 鼠标移动图片
    private Bitmap mCursorBitmap;
    // 视窗属性配置类
    public Configuration mConfig = null;
    // 上下文信息
    private Context mContext = null;
    // 默认资源id
    private int nResID = -100;
    // ibox文件路径
    private String mIboxPath;
    /**
     * Only setKeyboradToolHeight changes this, and it ignores heights of zero or below, so the
     * value stays positive.
     */
    int keyboardToolHeight = 50;
	// 连接模式
	/**
	 * 连接中：Status.CONNECTING
	 * 已连接：Status.CONNECTED
	 * 断开连接：Status.DISCONNECTED
	 */
	public Connected mConnected;
	/**
	 * The single ibox-mode session shared by every instance of this view; Connect(String) tries to
	 * resume it, and onDestory and disconnectAll clear it while holding sIboxConnectedLock.
	 */
	public static Connected sIboxConnected;
	// 监听手势动作
	GestureDetector mGestureDetector = null;
	// 清除
	private boolean clearUp = false;
	//页面是否已停止
	private boolean isStop = false;		
	//是否是android平板 
	public boolean isPadMode = true;
	/**
	 * While true, moveCursor also draws the click dot at the cursor tip; showClick sets it for 500
	 * ms.
	 */
	private boolean isShowClick = false;
	//所有连接信息
	public static List<Connected> sConnectedList = new ArrayList<Connected>();  
	/**
	 * Drives fling animation; computeScroll reads its current offsets each frame and passes them
	 * through the clamping scrollTo.
	 */
	private Scroller mScroller;
	
	boolean mScrollEnabled = true;
	/**
	 * Previous touch position; each ACTION_MOVE scrolls by the difference from it and then
	 * overwrites it.
	 */
	private float mLastMotionY;
	private float mLastMotionX;
	int mClickWidth = 0, mClickHeight = 0;
	private int mCursorX;	
	private int mCursorY;
	/**
	 * Click-dot offset from the cursor bitmap origin, in unscaled pixels; CreateCursorCallback
	 * replaces the default of 10 and moveCursor multiplies it by mDensity.
	 */
	private int mCursorDx = 10;
	private int mCursorDy = 10;
	private VelocityTracker mVelocityTracker;
	private long mLastScroll;
	private static String mPackagename;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    //屏幕密度
    private int mDensity;
    //鼠标图片变换矩阵
	private Matrix matrixCursor = new Matrix();
	/**
	 * Copied from OEMConf in init; it is static, so the last view initialised sets it for all
	 * instances.
	 */
	private static boolean mLogDebugSwitch; 

	/**
	 * Mouse event codes for wheel up and down; ICABSendMouse recognises them and drops all but one
	 * in every (mScrollSet + 1) mouse events.
	 */
	public static final int ICAB_MOUSE_WHEEL_UP = 0x0280;	   
	public static final int ICAB_MOUSE_WHEEL_DOWN = 0x0380;
	/**
	 * Direction codes returned by detectmScrollModeX; RemoteGestureDetector compares against
	 * SCROLL_UP and SCROLL_DOWN.
	 */
	private static final int SCROLL_NONE = -1;
	private static final int SCROLL_UP   =  0;
	private static final int SCROLL_DOWN =  1;
	private static final int SCROLL_LEFT =  2;
	private static final int SCROLL_RIGHT = 3;
	
	private static final int SCROLL_HORIZONTAL = 0;
	private static final int SCROLL_VERTICAL = 1;
	private boolean mIsBeingDragged = false;
	/**
	 * When true, jniConnected launches the queued Programes/WorkDirs pairs instead of the
	 * resource, and ICABConnect uses mSession instead of the session from SessionManager.
	 */
	private boolean bCustomApplication = false;
	private int mSession = 0;
	/**
	 * Parallel lists filled by AddLaunchProgram or the five-argument Connect; only the first four
	 * pairs reach nativeICABChannelRequestLaunchTo, and both lists are cleared after that request.
	 */
	private List<String> Programes = new ArrayList<String>();
	private List<String> WorkDirs = new ArrayList<String>();
	/**
	 * Counts every call to ICABSendMouse that reaches the throttle, not only wheel events; a wheel
	 * event is sent only when this count is a multiple of mScrollSet + 1.
	 */
	public int mMouseWheelSerial = 0;
	/**
	 * Wheel divisor read from CustomSetInfo for the resource with a default of 4, so by default a
	 * wheel event goes out only when the counter reaches 5, 10, 15 and so on.
	 */
	public int mScrollSet = 0;
	/**
	 * Setting this makes the next ICABSendMouse reread mScrollSet and restart the wheel counter at
	 * zero.
	 */
	public boolean NeedReloadScroll = false;
	public Bitmap CursorBitmap;
	public Bitmap newBitmap;
	/**
	 * Counts jniUiCreateCursor calls and numbers the cursor<n> file names it saves.
	 */
	public int n = 0;
	public Bitmap CursorWindowBitmap = null;
	public ImageView CursorBitmapView = null;

	/**
	 * Every constructor ends in init; the child views are only created later, in onFinishInflate.
	 */
	public CyRemoteView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
    public CyRemoteView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init(context);
    }
    public CyRemoteView(Context context) {
        super(context);
        init(context);
    }
    
	/**
	 * Chooses the dominant axis of the displacement e1 minus e2, with ties going to the horizontal
	 * axis, and returns SCROLL_NONE when that component is within 1 px. Example: e1 = (100, 50)
	 * and e2 = (40, 60) give xdiff 60 and ydiff -10, so the result is horizontal and, since 60 >
	 * 1, SCROLL_RIGHT.
	 */
	private int detectmScrollModeX(MotionEvent e1, MotionEvent e2) {
		int mScrollMode = SCROLL_NONE;
		float mXdiff = e1.getX() - e2.getX();
		float mYdiff = e1.getY() - e2.getY();
		float SCROLL_MINDISTANCE = 1.0f;
		//判定主要方向
		if(Math.abs(mXdiff) >= Math.abs(mYdiff)) {
			//水平
			if (mXdiff > SCROLL_MINDISTANCE || mXdiff < (-SCROLL_MINDISTANCE)) {	    
				if (mXdiff > 0) { 
					mScrollMode = SCROLL_RIGHT;							
				} else if (mXdiff < 0) { 
					mScrollMode = SCROLL_LEFT;	
				}
			}
		} else {
			//垂直
			if (mYdiff > SCROLL_MINDISTANCE || mYdiff < (-SCROLL_MINDISTANCE)) {
				if (mYdiff > 0) { 
					mScrollMode = SCROLL_DOWN;							
				} else if (mYdiff < 0) { 
					mScrollMode = SCROLL_UP;	
				}
			}
		}
		
		return mScrollMode;
	}
	    
	 // 配置
    private void init(Context context)
    {	        
        // RemoteGestureDetector turns swipes made while the image sits at a top or bottom edge
        // into wheel events; the detector is fed from both onInterceptTouchEvent and onTouchEvent.
        mGestureDetector = new GestureDetector(mContext,new RemoteGestureDetector());
        //是否debug
        mLogDebugSwitch = OEMConf.bLogIsDebugPrint;
        // 设置
		setFocusable(true);
		setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		// A FrameLayout skips its own drawing by default; clearing this flag keeps the black
		// background and any onDraw work running.
		setWillNotDraw(false);		
		// 黑色背景
		setBackgroundColor(Color.BLACK);
        mScroller = new Scroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // Density is truncated to an int, so 1.5 becomes 1 and 2.75 becomes 2; moveCursor scales
        // cursor offsets and the cursor bitmap by this whole number.
        mDensity = (int) getResources().getDisplayMetrics().density;
        CursorConfig.init(mDensity);
        mPackagename = context.getPackageName();
        
        // The heartbeat service is started again each time a view is initialised.
        Intent serviceIntent = new Intent(context, ChannelHeartbtServices.class);
        context.startService(serviceIntent);
    }
    
    //页面滚动
    @Override
    public void scrollTo(int x, int y) {
    	// Without an RDPView nothing scrolls; otherwise each axis is clamped to the range in which
    	// the image still covers the padded viewport, and super is only called when the position
    	// actually changes.
    	if(mRDPView != null) {
            x = clamp(x, getWidth() - getPaddingRight() - getPaddingLeft(), mRDPView.getWidth());
            y = clamp(y, getHeight() - getPaddingBottom() - getPaddingTop(), mRDPView.getHeight());
            if (x != getScrollX() || y != getScrollY()) {
                super.scrollTo(x, y);
            }
        }
    }
    
    //滚动位置限定
    private static int clamp(int n, int my, int child) {
        // Returns 0 when the image fits in the viewport or n is negative, and otherwise caps n so
        // the viewport stays inside the image. Example: viewport 800 and image 1200 cap n = 500 to
        // 400, while n = -5 gives 0.
        if (my >= child || n < 0) {
            return 0;
        }
        if ((my + n) > child) {
            return child - my;
        }
        return n;
    }

    //设置滚动偏移值
    public void computeScroll() {
        // Called by the framework on each frame while a fling runs; postInvalidate asks for the
        // next frame until the Scroller reports that it has finished.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    //页面是否可滚动判断
    private boolean canScroll() {
    	// True only when scrolling is enabled and the image is taller or wider than the view minus
    	// its padding.
    	if(!mScrollEnabled)
    		return false;
    	
        if (mRDPView != null) {
            int childHeight = mRDPView.getHeight();
            int childWidth = mRDPView.getWidth();
            return getHeight() < childHeight + getPaddingTop() + getPaddingBottom() ||
            		getWidth() < childWidth + getPaddingLeft() + getPaddingRight();
        }
        return false;
    }

    //布局调整后，调用滚动坐标
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-clamps the current offset after a size change, so a shrunken image or grown view
        // never leaves an empty area scrolled into sight.
        scrollTo(getScrollX(), getScrollY());
    }

    //计算竖直滚动长度
    @Override
    protected int computeVerticalScrollRange() {
        return mRDPView == null ? getHeight() : mRDPView.getHeight();
    }

    //计算水平滚动长度
    @Override
    protected int computeHorizontalScrollRange() {
        return mRDPView == null ? getWidth() : mRDPView.getWidth();
    }

    //判断是否要拦截事件处理
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        
    	// Once a drag has started, every further move is taken from the children and delivered to
    	// onTouchEvent instead.
    	final int action = ev.getAction();
    	
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE &&
        		mIsBeingDragged) {
            return true;
        }
        
        // The down is recorded even while scrolling is off, so the first move after it does not jump.
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            mLastMotionY = ev.getY();
            mLastMotionX = ev.getX();
        }
        // When nothing can scroll, only three-pointer events continue into the drag logic; all
        // other events stay with the children.
        if (!canScroll() && ev.getPointerCount() != 3) {
            mIsBeingDragged = false;
            return false;
        }

        final float y = ev.getY();
        final float x = ev.getX();
        switch (action & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_POINTER_DOWN:
	        case MotionEvent.ACTION_DOWN:
	            mLastMotionY = y;
	            mLastMotionX = x;
	            // A down that lands while a fling is still moving starts a drag at once, so the
	            // next events can stop the fling.
	            mIsBeingDragged = !mScroller.isFinished();
	            try {
	            	mGestureDetector.onTouchEvent(ev);
	            } catch(Exception ex) { ex.printStackTrace(); }	            
	            break;
	        case MotionEvent.ACTION_POINTER_UP:
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
	            mIsBeingDragged = false;
	            break;
	        case MotionEvent.ACTION_MOVE:
	            final int yDiff = (int) Math.abs(y - mLastMotionY);
	            final int xDiff = (int) Math.abs(x - mLastMotionX);
	            // A drag begins when the finger moves beyond the system touch slop on either axis;
	            // returning true then redirects the rest of the gesture here.
	            if (yDiff > mTouchSlop || xDiff > mTouchSlop) {
	                mIsBeingDragged = true;					
	            }
                break;
        }
        return mIsBeingDragged;
    }
    
    /**
     * Both gesture detectors see every event before any scroll check, so wheel detection and
     * RDPView's double-finger handling work even when the image cannot scroll.
     */
    public boolean onTouchEvent(MotionEvent ev) {

        try {
        	mGestureDetector.onTouchEvent(ev);
        }  catch(Exception ex) { ex.printStackTrace(); }
    	if(mRDPView != null)
    		mRDPView.mDoubleGestureDetector.onTouchEvent(ev);
    	
    	final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // A down event carrying edge flags started at a screen edge and is not handled here.
        if (action == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }        
        if (!canScroll() && ev.getPointerCount() != 3) {
            return false;
        }
        
        //两指操作不进行滚动处理
        if(ev.getPointerCount() == 2){
        	return true;
        }
        
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final float y = ev.getY();
        final float x = ev.getX();
        final int scrollY = getScrollY();
        final int scrollX = getScrollX();

        switch (action) {
	        case MotionEvent.ACTION_DOWN:
	            if (!mScroller.isFinished()) {
	                mScroller.abortAnimation();
	            }
	            
	            mLastMotionY = y;
	            mLastMotionX = x;
	            break;
	        case MotionEvent.ACTION_MOVE:
	            // Deltas are previous minus current position, so moving the finger left or up
	            // gives positive values and scrolls the content right or down.
	            int deltaX = (int) (mLastMotionX - x);
	            int deltaY = (int) (mLastMotionY - y);
	            mLastMotionX = x;
	            mLastMotionY = y;
	
	            // A leftward scroll is limited so scrollX does not go below zero; with scrollX 10
	            // and deltaX -25, deltaX becomes -10.
	            if (deltaX < 0) {
	            	if(scrollX < 0 || scrollX + deltaX < 0)
	            		deltaX = -scrollX;
	            } else if (deltaX > 0) {
	                // Room left to scroll right, measured against the width minus right padding
	                // only. Example: image 1200, scrollX 300 and width 800 leave 100, so a deltaX
	                // of 150 is cut to 100.
	                final int availableToScroll = mRDPView.getWidth() - getScrollX() - (getWidth() - getPaddingRight());
	                if (availableToScroll > 0) {
	                    deltaX = Math.min(availableToScroll, deltaX);
	                } else {
	                    deltaX = 0;
	                }
	            }
	
	            if (deltaY < 0) {
	            	if(scrollY < 0 || scrollY + deltaY < 0)
	            		deltaY = -scrollY;
	            } else if (deltaY > 0) {
	                // Same limit as the horizontal case, measured on height against the bottom
	                // padding.
	                final int availableToScroll = mRDPView.getHeight() - getScrollY() -
	                        (getHeight() - getPaddingBottom());
	                if (availableToScroll > 0) {
	                    deltaY = Math.min(availableToScroll, deltaY);
	                } else {
	                    deltaY = 0;
	                }
	            }
	            if (deltaY != 0 || deltaX != 0) {
	                scrollBy(deltaX, deltaY);
	            }
	            break;
	        case MotionEvent.ACTION_UP:
	            // Velocity is computed in pixels per second and capped at the system maximum; on
	            // ACTION_UP the mVelocityTracker is always non-null here, because it was obtained
	            // above.
	            final VelocityTracker velocityTracker = mVelocityTracker;
	            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
	
	            int initialVelocityX = (int) velocityTracker.getXVelocity();
	            int initialVelocityY = (int) velocityTracker.getYVelocity();
	
	            // Flings when the sum of both speed components passes the system minimum; the
	            // velocity is negated because content scrolls opposite to the finger.
	            if ((Math.abs(initialVelocityX) + Math.abs(initialVelocityY) >
	                    mMinimumVelocity)) {
	                fling(-initialVelocityX, -initialVelocityY);
	            }
	
	            if (mVelocityTracker != null) {
	                mVelocityTracker.recycle();
	                mVelocityTracker = null;
	            }
	            break;
        }
        
        return true;
    }
    
    /**
     * Scroller bounds are 0 to (image size minus padded view size) on each axis, so a fling never
     * leaves the image; computeScroll then moves the view frame by frame.
     */
    public void fling(int velocityX, int velocityY) {
        if (mRDPView != null) {
            int height = getHeight() - getPaddingBottom() - getPaddingTop();
            int bottom =  mRDPView.getHeight();
            int width = getWidth() - getPaddingRight() - getPaddingLeft();
            int right = mRDPView.getWidth();

            mScroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0,
                    right - width, 0, bottom - height);
            awakenScrollBars(mScroller.getDuration());
            invalidate();
        }
    }

    public void setScrollEnabled(boolean enable) {
    	mScrollEnabled = enable;
    }

    /**
     * 创建CyRemoteView时配置参数  
     * **/
    @Override
    protected void onFinishInflate()
    {
        // Child creation runs only when the view is inflated; mRDPView, mClicKView and
        // mKeyboardEngine stay null until this has run. The add order places RDPView below the
        // click marker and the keyboard engine.
        super.onFinishInflate();
        
        Context context = getContext();
        
        try
        {
        	// Software layers are requested on API levels above HONEYCOMB_MR2, that is 14 and
        	// later.
        	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
        		setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        	}        	
        	// mConfig is created here; setConfig also creates it when it is still null, so
        	// configuration can happen before or after inflation.
        	mConfig = new Configuration();
        	// 创建RDPView
			LayoutParams frameParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            mRDPView = new RDPView(context);
            mRDPView.setLayoutParams(frameParams);
            mRDPView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            addView(mRDPView);
            
            // 鼠标点击事件绑定
            mClicKView = new ImageView(context);
            mClicKView.setFocusable(false);
            // The same drawable is set again in showClickAnimation and decoded by moveCursor for
            // the cursor-mode click dot.
            mClicKView.setImageResource(R.drawable.icab_ldot2);
            mClicKView.setVisibility(INVISIBLE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.TOP | Gravity.LEFT;
            mClicKView.setLayoutParams(lp);
            addView(mClicKView);
            
            // 设置键盘输入状态
            mKeyboardEngine = new CyKeyboardEngine(context);
            // The engine receives this view and reports keyboard show and hide through
            // MyKeyboardChangeListener, which pans the image and records scroll offsets.
            mKeyboardEngine.initEditText(context, this);
            onKeyboardChangeListener = new MyKeyboardChangeListener();
            mKeyboardEngine.onKeyboardChangeListener = onKeyboardChangeListener;
            addView(mKeyboardEngine);
            mRDPView.requestFocus();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            
            return;
        }
    }
    
    public void setOnConnectListener(OnConnectListener onConnectListener)
    {
        this.onConnectListener = onConnectListener;
    }    
    
    public void setOnKeyboardListener(OnKeyboardListener listener)
    {
    	onKeyboardListener = listener;
    }
    
    public void setOnLockScreenListener(OnLockScreenListener listener)
    {
    	onLockScreenListener = listener;
    }
    
    /**
     * Reattaches this view to a session that still exists: it fails for an invalid session, then
     * rebuilds and binds the frame buffer via onViewResume, and finally reruns the launch path
     * without first-time setup, through jniConnected for ibox sessions and onConnectOK otherwise.
     */
    private boolean resumeConnnect(Connected connected)
    {
    	// 判断当前连接是否有效
    	if(isInvalidConnect(connected))
    	{
    		return false;
    	}
    	
    	mConnected = connected;
    	mConnected.context = mContext;	
    	
		// 初始化 Bitmap 对象,为响应断状态做准备
		if (false == onViewResume())
		{
			return false;
		}
		
    	if (mConnected.is4Ibox){
    		jniConnected(false, 0);
    	}
    	else{
    		
    		onConnectOK(false);
    	}
    	
    	return true;
    }
    
    /**
	 * 连接并以指定程序启动会话
	 * 
	 * @param iboxPath
	 *            量化桌面的ibox文件路径（包含文件名）
	 */
    public boolean Connect(String iboxPath) 
    {
    	// The path is stored before resuming because ICABLaunchIbox reads mIboxPath; if no ibox
    	// session can be resumed, a fresh one is put in sIboxConnected, and true is returned
    	// before the background connect has any result.
    	mIboxPath = iboxPath;
    	
    	if(resumeConnnect(sIboxConnected))
    		return ICABLaunchIbox();
    	
        sIboxConnected = new Connected();    	
    	mConnected = sIboxConnected;
    	mConnected.is4Ibox = true;
    	mConnected.context = mContext;
        // 初始化操作        
        doConnect();
        
        return true;
    }
    
    /**
     * A null program is ignored; each accepted pair switches the next connection to launching
     * custom programs.
     */
    public void AddLaunchProgram(String workDir, String program){
    	if(program != null){
    		bCustomApplication = true;
    		Programes.add(program);
    		WorkDirs.add(workDir);
    	}
    }
    
    /**
     * The session argument is only used by ICABConnect when a program was queued, because only
     * then is bCustomApplication set.
     */
    public boolean Connect(Context context, int session, int resID, String workDir, String program){
    	mContext = context;
    	mSession = session;
    	if(program != null){
    		Programes.add(program);
    		WorkDirs.add(workDir);	
    		bCustomApplication = true;
    	}
    	return Connect(resID); 	
    }
    
    /**
     * 连接到远程桌面
	 * 
	 * @param context
	 *            上下文环境
	 * @param nResID
	 *            资源ID
	 * @param iboxPath
	 *            量化桌面的ibox文件路径（包含文件名 为null 此参数无效   连接之前这里会调用资源ID连接）
	 */
	public boolean Connect(Context context, int nResID, String iboxPath) 
	{
		// Resets custom launching, then chooses resource mode for an empty path (null or "") and
		// ibox mode otherwise.
		mContext = context;
		bCustomApplication = false;
		
    	if(TextUtils.isEmpty(iboxPath))
    	{
    		// 查找该ID是否存在连接实例，有，恢复，没有，新建并连接
    		return Connect(nResID);
    	}
    	
    	// 连接并以指定程序启动会话
		return Connect(iboxPath);
	}
	
    public boolean ConnectExist(int nResID)
    {
    	// Asks each stored session whether it can open the resource at the configured resolution
    	// with 16 as the bpp argument; a native result of 0 means yes, and the lock keeps the list
    	// stable during the loop.
    	synchronized (sConnectedListLOCK) {    		    		
	    	for (int i = 0, size = sConnectedList.size(); i < size; i++)
			{		
				Connected sgaConnected = sConnectedList.get(i);
				
				/**
				 * 查询是否存在资源
				 * 	返回0，存在资源
				 * 	否则，不存在资源
				 * **/
				if (0 ==  ICABLaunchResourceQuery(sgaConnected.instance, nResID,
						mConfig.resolutionWidth, mConfig.resolutionHeight, 
						16, mConfig.forceFullScreen ? 1:0))
				{
					return true;
				}
			}
		}
    	
    	return false;
    }
        
    /**
     * 根据ID进行远程资源开启
	 * 
	 * @param nResID
	 *            资源ID
	 */
    boolean Connect(int nResID)
    {
    	// Remembers the resource and loads its wheel divisor, default 4, before searching for a
    	// session that can host it.
    	this.nResID = nResID;
    	mScrollSet = new CustomSetInfo(mContext).GetIntValue(""+ nResID, 4);
    	
		// After the loop this holds the last entry examined even when nothing matched, which is
		// why connectExist gates its use below.
		Connected sgaConnected = null;
    	boolean connectExist = false;
    	synchronized (sConnectedListLOCK) {
	    	for (int i = 0, size = sConnectedList.size(); i < size; i++)
			{		
				sgaConnected = sConnectedList.get(i);
				
				/**
				 * 查询目前连接的实例是否存在其他资源（如果同一个连接中多个切换资源）
				 * 	返回0，存在资源
				 * 	否则，不存在资源
				 * **/
				int styleFlag = mConfig.forceFullScreen?1:0;
				if (0 ==  ICABLaunchResourceQuery(sgaConnected.instance,
						nResID, mConfig.resolutionWidth, mConfig.resolutionHeight, 
						16, styleFlag))
				{
					connectExist = true;
					break;
				}
			}
		}
			
    	// On a matching session the resource is launched in that session; if the user had
    	// cancelled meanwhile, userCancel broadcasts a close for the resource.
    	if (true == connectExist 
    			&& null != sgaConnected 
    			&& resumeConnnect(sgaConnected))
    	{
    		boolean ret = ICABLaunchResource();
    		
    		if (ST_USER_CANCELED == ViewStatus)
    		{
    			userCancel(nResID);
    		}
    		return ret;
    	}
    	else 
    	{   		
	        // 初始化操作
    		mConnected = new Connected();
	    	mConnected.context = mContext;		        
	        doConnect();
    	}
        
        return true;
    }
    
    /**
     * Wraps the native check, returning ERR_INVALID_SESSION when the native method cannot be
     * linked.
     */
    int ICABCouldLaunchResource(int instance, int nResID)
    {
    	try
	    {
			return nativeICABCouldLaunchResource(instance, nResID);
    	}
	    catch (UnsatisfiedLinkError e)
	    {	
	    	return ERR_INVALID_SESSION;
	    }
    }
    
    /**
     * Returns 0 when the session can open the resource with the given screen size, bpp and style
     * flag, or ERR_INVALID_SESSION when the native method cannot be linked.
     */
    int ICABLaunchResourceQuery(int instance, int appid, int scrwidth, int scrheight, int bpp, int styleflag)
    {
    	try
	    {
			return nativeICABLaunchResourceQuery(instance, appid, scrwidth, scrheight, bpp, styleflag);
    	}
	    catch (UnsatisfiedLinkError e)
	    {	
	    	return ERR_INVALID_SESSION;
	    }
    }
    
    /**
     * Broadcasts the close for this view's resource and, if the user cancelled, also asks the
     * server to close its foreground window.
     */
    public void notifyClose()
    {
    	sendBroadcastOnProcessChange(ACT_PROCESS_CLOSE, nResID);

        if (ST_USER_CANCELED == ViewStatus)
        	ICABChannelRequestForegroundWinClose();
    }
    
    // 初始化相关画图组件 
    void initDrawEngine()
    {
		// RDPView is only started with a live bitmap; a recycled or missing buffer leaves drawing
		// stopped until onViewResume supplies a new one.
		try
		{
			if (mRDPView != null && mBitmap != null && !mBitmap.isRecycled())
				mRDPView.start(mBitmap, mConfig, this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    /**
     * Null or already recycled bitmaps are skipped, so calling this twice is harmless.
     */
    private void recycleBitmap(Bitmap bitmap)
    {
    	if(invalidBitmap(bitmap))
    		return;
    	
    	bitmap.recycle();
    }
    
    // 通知需要创建（缓存 1）
    protected void jniOncreateBitmap(Bitmap bitmap)
    {    	
    	// The bitmap's config and size are stored in mConnected so onViewResume can later rebuild
    	// an identical buffer. After clearUp the new bitmap is recycled at once instead of being
    	// drawn.
    	if (bitmap == null) return;
    	
    	mBitmap = bitmap;
    	mConnected.bitmapConfig = mBitmap.getConfig();
    	mConnected.bitmapWidth = mBitmap.getWidth();
    	mConnected.bitmapHeight = mBitmap.getHeight();
    	
    	if(clearUp)
    		recycleBitmap(mBitmap);
    	else
    		initDrawEngine();
    }

    // 更新区域
    public void updateRect(int x, int y, int width, int height)
    {
    	// Pixels are copied from native memory only for ARGB_8888 buffers. A missing buffer is
    	// rebuilt first, and the changed area is invalidated, so x 10, y 20, width 100, height 50
    	// repaint Rect(10, 20, 110, 70).
    	try
		{
    		// 32bit 影像，拷贝像素
			if (mBitmap != null && mBitmap.getConfig() == Bitmap.Config.ARGB_8888)
				nativeICABCopyPixels(mConnected.instance, mBitmap, x, y, width, height);
			
			if (mBitmap == null || mBitmap.isRecycled())
			{
				onViewResume();
			}
			
			mRDPView.invalidateRegion(new Rect(x, y, x + width, y + height));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }

    // 光标位置更新
    void onCursor()
    {   
        // The cursor overlay is redrawn on native cursor updates only while the magnifier is on,
        // because the magnified image must follow the frame.
        if (mConfig.showMagnifier)
            updateCursorView(mRDPView.getCursorPoint());
    }
    
    /**
     * The global visible rect is passed along, but moveCursor does not read it, which is why
     * showClick passes null.
     */
    public void updateCursorView(Point point){
    	Rect rect = new Rect();
    	getGlobalVisibleRect(rect);
    	moveCursor(rect, point);
    }
    
    // 鼠标出现动画（从顶部下移至屏幕中部）
    private void showCursorAni(){
    	// Queues 40 runnables 10 ms apart that share one Point, each moving it down by 20 dp until
    	// half the screen height. Example at density 2: y goes 30, 70, 110 and so on until it is
    	// capped, within about 390 ms.
    	final Point point = new Point(getScreenWidth()/2, 30);
        for(int i = 0 ; i < 40 ; i++){
        	mCursorView.postDelayed(new Runnable() {
    			
    			@Override
    			public void run() {
    				point.y = (int) Math.min(point.y + 20 * getResources().getDisplayMetrics().density, getScreenHeight()/2);
    				mRDPView.setCursorPoint(point);
    				updateCursorView(point);
    			}
    		}, i* 10);
        }
    }
    
    // 屏幕宽度
    public int getScreenWidth()
    {
    	return getResources().getDisplayMetrics().widthPixels;
    }
    
    // 屏幕高度
    public int getScreenHeight()
    {
    	// Height available to the session: the display height minus the configured status bar
    	// height.
    	return getResources().getDisplayMetrics().heightPixels - Configuration.statusBarHeight;
    }
    
    // 唯一实例ID
    public int getICABInstance()
    {
    	// 0 stands for no session, the same instance value that isInvalidConnect rejects.
    	if (null == mConnected)
    	{
    		return 0;
    	}
    	return mConnected.instance;
    }
    
    // 获取当前视窗尺寸缩放参数
    float getCurrentScale() {
    	return mRDPView.getScale();
    }
    
    /**
     * 获取当前鼠标模式状态
     * true:鼠标模式;
     * false:触摸模式
     */
    public boolean getCursorMode()
    {
    	if (null != mConfig)
        	return mConfig.cursor;
    	return false;
    }
    
    // 鼠标点击动画 （鼠标点击时候调用）
    public void showClickAnimation(final Rect rect){    	    	
    	// The marker size comes from a dimension resource and is read only once; the marker is
    	// centred on the rect's top-left corner, using the height for both axes because width and
    	// height are equal.
    	if(mClickWidth == 0 || mClickHeight == 0){
    		int dimension = (int) mContext.getResources().getDimension(R.dimen.cyremoteview_cursor_icon_width);
    		mClickWidth = dimension;
    		mClickHeight = dimension;
    	}
    	
       	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mClicKView.getLayoutParams();
    	lp.topMargin = rect.top - mClickHeight / 2;
    	lp.leftMargin = rect.left - mClickHeight / 2;
		lp.width = mClickWidth;
		lp.height = mClickHeight;
    	mClicKView.setLayoutParams(lp);
        mClicKView.setImageResource(R.drawable.icab_ldot2);
        mClicKView.setVisibility(VISIBLE);
        
    	// A 1:1 scale animation changes nothing visible; it only keeps the marker on screen for
    	// 500 ms before the end listener hides it.
    	Animation animation = new ScaleAnimation(1f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setDetachWallpaper(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// After the animation the marker shrinks to 6 × 6 px around the click point and
				// becomes invisible, ready for the next click.
				mClicKView.clearAnimation();
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mClicKView.getLayoutParams();
            	lp.topMargin = rect.top - 3;
            	lp.leftMargin = rect.left - 3;
        		lp.width = 6;
        		lp.height = 6;
            	mClicKView.setLayoutParams(lp);
            	mClicKView.setVisibility(INVISIBLE);				
			}
		});
        mClicKView.startAnimation(animation);
    }
    
    
    /**
     * Runs on MSG_THUMB_START before the window list appears: it hides the cursor overlay and
     * click marker and closes the keyboard.
     */
    protected void onShowThumb(){
		if (mCursorView != null) {
            mCursorView.setVisibility(View.INVISIBLE);
        }

    	if(mClicKView != null){
    		mClicKView.clearAnimation();
			mClicKView.setVisibility(GONE);
    	}
    	
    	closeKeyboard();
    }
    
    /**
     * Brings the cursor back after the window list only in cursor mode and only when the overlay
     * exists and is hidden.
     */
    public void onhideThumb(){

    	if(mConfig == null)
    		return;
    	if(!mConfig.cursor)
    		return;
    	
        if (mCursorView == null || mCursorView.isShown()) {
            return;
        }   

    	setCursorMode(mConfig.cursor);
    }

	/**
	 * Rejects null data, negative sizes or fewer than 4 bytes per pixel; the check uses long
	 * arithmetic so a large width × height cannot wrap. It always returns 0.
	 */
	public int jniUiCreateCursor(int cursorId, int x, int y, int width, int height, byte[] bitmap_data, int bitmap_dataLength){
    	
    	if(bitmap_data == null || width < 0 || height < 0
    			|| bitmap_data.length < (long) width * height * 4)
    		return 0;
    	int[] pixels = new int[(width * height)];
		int offset = 0;
		for(int i= 0 ; i < (width * height) ; i++ ){
			// Input bytes are R, G, B, A and are packed as ARGB; the alpha byte needs no mask
			// because shifting by 24 drops its sign extension. Example: bytes 10 20 30 FF give
			// 0xFF102030.
			int alpha = bitmap_data[offset+3] << 24;
			int red = (bitmap_data[offset] & 0xff) << 16;
			int green = (bitmap_data[offset+1] & 0xff) << 8;
			int blue = bitmap_data[offset+2] & 0xff;
			pixels[i] = red | green | blue | alpha;
			offset = offset+4;
		}
    	try{
    		newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    		newBitmap.setPixels(pixels, 0,  width, 0, 0, width, height);
    		n++;
    		// Existence is checked under /cloud/, while saveMyBitmap writes into /cloud/desktop/.
    		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cloud/" + "cursor"+n+".png";
    		File f = new File(filepath);
    		if(!f.exists())
    			saveMyBitmap(newBitmap, "cursor"+n);
    	 } catch (Exception e) {
             e.printStackTrace();
         }
    	return 0;
    }
    
    /**
     * 设置当前鼠标模式状态
     * param cursor:true鼠标模式;false:触摸模式
     * */
    public void setCursorMode(boolean cursor)
    {
		// Cursor mode unlocks the screen and draws the cursor at the origin; touch mode turns off
		// the magnifier and hides the overlay. If the overlay is showing afterwards, it drops in
		// from the top; exceptions, such as the overlay not yet created by initCursorSurface, are
		// only printed.
		try{
			if (null != mConfig)
		       	mConfig.cursor = cursor;
		    	mConfig.lockScreen = !cursor;
		    	
		    	if(cursor){
		    		mClicKView.setVisibility(INVISIBLE);
		    		moveCursor(new Rect(0, 0, 50, 50), new Point(0, 0));	
		    	}else{
		    	    setMagnifier(false);
		    		mCursorView.setVisibility(INVISIBLE);
		    	}
		    	
		        if (mCursorView.isShown()){
		        	showCursorAni();
		        }
    	} catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //判断是否无效位图
    private boolean invalidBitmap(Bitmap bitmap){
    	// A bitmap counts as unusable when it is null or has been recycled.
    	return (bitmap == null || bitmap.isRecycled());
    }
    
    // 程序重新进入时（位图缓存 与连接分配）
    public boolean onViewResume(){

    	// Order matters: the buffer must exist before it is bound to the native session, and
    	// drawing must start before output resumes and a full refresh is requested. An
    	// OutOfMemoryError cancels the connection and returns false.
    	try
		{
    		// 判断位图是否存在，不存在重新创建
    		if(invalidBitmap(mBitmap)) 
			{
				// Rebuilt with the size and config recorded by jniOncreateBitmap, so the native
				// side keeps drawing into a buffer of the layout it expects.
				mBitmap = Bitmap.createBitmap(mConnected.bitmapWidth, mConnected.bitmapHeight, mConnected.bitmapConfig);
			}

			// 设置会话窗口使用的位图
    		ICABSetScreenBuffer(mBitmap);
			// 初始化绘图
			initDrawEngine();
    	}
    	catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			showToast(R.string.unknown_error);
			onCancelConnect();
			return false;
		}
    	catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
    	
    	// Clearing isStop lets jniShowKeyboard open the keyboard again.
    	isStop = false;
    	ICABSendResumeOutput();
    	ICABSendRefreshRequest();
    	
    	try
		{
			// USBIP forwarding is reset to this session's context and instance when its manager
			// exists; onStop resets it with null and 0.
			if(USBIPService.mManager != null)
			{
				  //If usbip need resume
				
				USBIPService.Reset(USBIPService.mManager,	
						mConnected.context,
						mConnected.instance);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
    	
    	return true;
    }
    
    // 刷新请求
    private void ICABSendRefreshRequest()
    {
    	// The view is registered with ConnManager under the session instance before the refresh
    	// request, so frames produced by the refresh have a receiver; ICABSendSupressOutput
    	// removes that registration.
    	if (isInvalidConnect())
    	{
    		return;
    	}
    	
        try{
	        ProxyManager.getConnManager().addConn(new ConnManager.Conn(this), mConnected.instance);
	        nativeICABSendRefreshRequest(mConnected.instance);        	
        }catch(UnsatisfiedLinkError e){
        	e.printStackTrace();
        }
    }
    
    // 恢复输出
    private void ICABSendResumeOutput()
    {
    	if (isInvalidConnect())
    	{
    		return;
    	}
    	
    	try{
	        nativeICABSendResumeOutput(mConnected.instance);  
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    	}
    }
    
    void showToast(int resId)
    {
    	showToast(getContext().getString(resId));
    }
    
	void showToast(String text)
	{
		Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
	}
    
    // 程序页面离开调用
    public void onStop()
    {
    	// 关闭键盘
    	closeKeyboard();
    	
    	// A user cancel asks the server to close the foreground window before anything else is
    	// torn down.
    	if(ST_USER_CANCELED == ViewStatus)
    	{
    		ICABChannelRequestForegroundWinClose();
    	}
    	
    	// Without an available, connected network the method stops after the toast, leaving isStop
    	// false and the buffer still bound.
    	ConnectivityManager manager = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
    	boolean isConnected = activeNetwork != null && activeNetwork.isAvailable() && 
    			activeNetwork.isConnected();
    		
    	
    	if(!isConnected)
    	{
    		showToast(R.string.icab_disconnect_by_network);
    		return;
    	}
    	
    	// 本地数据结构清除操作（未销毁）
    	isStop = true;
    	
    	try
		{
			// USBIP is reset with a null context and instance 0 while the view is away.
			if(USBIPService.mManager != null)
			{
				//If usbip need suspend?
				
				USBIPService.Reset(USBIPService.mManager,	
						null,
						0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	
    	// 已连接状态下停止绘制并解除位图绑定
    	if (mConnected != null && mConnected.status == Status.CONNECTED)
    	{
    		// For a connected session, native painting stops and the buffer is unbound, so no
    		// frames are written into the bitmap while the page is stopped.
    		nativeICABStopPaint();
    		ICABSetScreenBuffer(null);
    		
    		if(isInvalidConnect())
    			return ;
    	}
    }
    
 // 停止RDP图像渲染线程
    private native void  nativeICABStopPaint();  
    

    /**
     * 最小化全部窗口
     */
    public void MinimalAll()
    {
    	// Asks the server to minimise every window of the current session; nothing is sent without
    	// a valid session.
    	if (isInvalidConnect())
    	{
    		return;
    	}
    	
    	try{
			// 最小化所有窗口
			nativeICABChannelRequestMinimalAll(mConnected.instance);
    	}catch(UnsatisfiedLinkError e){
    		
    		e.printStackTrace();
    	}
    }

   
    /**
     * Pauses server output and removes this view's ConnManager registration, the opposite of
     * ICABSendResumeOutput plus ICABSendRefreshRequest.
     */
    private void ICABSendSupressOutput()
    {
    	if (isInvalidConnect())
    	{
    		return;
    	}
    	
    	try{
			nativeICABSendSupressOutput(mConnected.instance);
	        ProxyManager.getConnManager().deleteConn(mConnected.instance);
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    	}
    }

    /**
     * 设置是否显示放大镜
     * true:开启
     * false:关闭
     */
    public void setMagnifier(boolean magnifier)
    {
    	if (null != mConfig)
       	{
    		mConfig.showMagnifier = magnifier;
       	}
    }
        
    /**
     * 设置是否锁定屏幕
     * true:锁定
     * false:非锁定（点击操作有效）
     */
    public void setLockScreen(boolean lockScreen)
    {
    	if (null != mConfig)
       	{
           	mConfig.lockScreen = lockScreen;
       	}
    }
    
    /**
     * 打开键盘 
     * true:打开键盘成功
     * false:打开键盘失败
     */
    public boolean openKeyboard()
    {
    	// 65535 for both coordinates means no remote point, so MyKeyboardChangeListener.onShow
    	// pans to the last click instead of a converted position.
    	return openKeyboard(65535, 65535, 0);
    }
    
    private boolean openKeyboard(int x, int y, int delay){
    	// Refused while the window list is on screen, because onShow would close the keyboard
    	// again at once.
    	if(null == mKeyboardEngine || (WndListView != null && WndListView.isShown()))
    		return false;
    	
    	if(onKeyboardChangeListener != null)
    	{
    		onKeyboardChangeListener.x = x;
    		onKeyboardChangeListener.y = y;
    	}
		// Any pending show request is replaced, so only the latest coordinates and delay apply.
		mHandler.removeMessages(MSG_SHOW_KEYBOARD);
    	mHandler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, delay);
    	return true;
    }
    
    void lastClickChange(int x, int y){
    	// Only the x coordinate of the stored click point is replaced; the y parameter is not
    	// used.
    	Point point = mRDPView.getLastClickPoint();
		point.x = x;
		mRDPView.setLastCliPoint(point);
    }
    
    public void setKeyboradToolHeight(int height){
    	if(height > 0)
    		keyboardToolHeight = height;
    }
    
    /**
     * Tells the listener the keyboard is gone, scrolls by the given offset and lets RDPView undo
     * its keyboard panning.
     */
    public void onKeyboradHide(int scrollx, int scrolly){
    	
		sendKeyboardStatusChanged(false);	
    	scrollBy(scrollx, scrolly);
    	
    	if(null != mRDPView)
    		mRDPView.onKeyboardHide();
    }

    public void onKeyboradHide(){
    	// Scrolls back to the offset recorded in onShow; with keyboardOffset 0 and scrollY 300 the
    	// view scrolls by (0, -300).
    	int scrolly = onKeyboardChangeListener.keyboardOffset - getScrollY();
    	onKeyboradHide(0, scrolly);
    }
    
    private void sendBroadcastOnProcessChange(String action, int appid)
	{
		// The resource id travels under PROCESS_KEY, with ACT_PROCESS_OPEN or ACT_PROCESS_CLOSE as
		// the action.
		Intent intent = new Intent(action);
		intent.putExtra(PROCESS_KEY, appid);
		mContext.sendBroadcast(intent);
	}
    
    int ICABChannelRequestLaunch(short launchID, int launchNo)
    {    	
    	if(isInvalidConnect())
    		return ERR_INVALID_SESSION;
    	
    	// Before jniConnected(true) marks the session launchable, this returns 0 without sending
    	// anything, so ICABLaunchResource still reports success.
    	if (false == mConnected.launchable)
    	{
    		return 0;
    	}
    	
    	try{
    		return nativeICABChannelRequestLaunch(mConnected.instance, launchID, launchNo);
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    		return ERR_INVALID_SESSION;
    	}
    }
    
    public boolean closeKeyboard()
    {
    	// Any queued show request is cancelled first, so a delayed open cannot reopen the keyboard
    	// after this close.
    	mHandler.removeMessages(MSG_SHOW_KEYBOARD);
    	// 键盘系统没有初始化
    	if(null == mKeyboardEngine)
    		return false;
    	
    	// 关闭函数
    	return mKeyboardEngine.KeyboardHandler(false);
    }
    
    public void winKeyCopy()
    {
    	if(null != mKeyboardEngine)
    		mKeyboardEngine.copy();
    }
    
    public void winKeyCut()
    {
    	if(null != mKeyboardEngine)
    		mKeyboardEngine.cut();
    }
    
    public void winKeyPaste()
    {
    	if(null != mKeyboardEngine)
    		mKeyboardEngine.paste();
    }
    
	/**
	 * 摁下或松开Ctrl键
	 * 
	 * @param flag
	 *            true 摁下 false 松开
	 */
    public void pressCtrl(boolean flag)
    {
    	if(null != mKeyboardEngine)
    		mKeyboardEngine.pressCtrl(flag);
    }
    
	/**
	 * 摁下或松开Alt键
	 * 
	 * @param flag
	 *            true 摁下 false 松开
	 */
    public void pressAlt(boolean flag)
    {
    	if(null != mKeyboardEngine)
    		mKeyboardEngine.pressAlt(flag);
    }
    
	/**
	 * 摁下或松开Win键
	 * 
	 * @param flag
	 *            true 摁下 false 松开
	 */
    public void pressWin(boolean flag)
    {
    	if(null != mKeyboardEngine)
    		mKeyboardEngine.pressWin(flag);
    }
    
    
    /**
     * 修改视窗参数
     * configuration 视窗参数
     * */
    public void setConfig(Configuration configuration)
    {
    	// The copy happens first, so the screen-size defaults written below land on the caller's
    	// object, and the test after that compares the caller's values with the screen.
    	if(null == mConfig)
    		mConfig = new Configuration();
        mConfig.copyFrom(configuration);
        
        if (configuration.resolutionWidth <= 0 || configuration.resolutionHeight <= 0)
        {
        	configuration.resolutionHeight = getScreenHeight();
        	configuration.resolutionWidth = getScreenWidth();
        }
        
        Utils.checkOption(mConfig);
        
        // With bUseScreenSize and a full-screen request, mConfig's resolution is converted to
        // density-independent pixels; at density 2, 1080 × 1800 becomes 540 × 900.
        if (OEMConf.bUseScreenSize && configuration.resolutionHeight == getScreenHeight()
        		&& configuration.resolutionWidth == getScreenWidth())
        {
        	mConfig.resolutionWidth = (int) (mConfig.resolutionWidth / getResources().getDisplayMetrics().density);
        	mConfig.resolutionHeight = (int) (mConfig.resolutionHeight / getResources().getDisplayMetrics().density);
        }
    }
    
    // 恢复为初始状态
    public void resetScreen(){
    	if(null != mRDPView)
    		mRDPView.resetBackGroud();
    }
    
    // 跳转至上次点击点位置
    public void moveScreenToLastClick(){
    	if(null != mRDPView)
    	{
    		Point point = mRDPView.getLastClickPoint();
    		// A copy of the point is passed, so panning cannot change the stored last-click point.
    		mRDPView.panForKbd(new Point(point.x, point.y));
    	}
    }
    
    // 获取配置参数
    public Configuration getOptions(){
    	return mConfig;
    }
    
    // 键盘输入法选择设置
    public void showKbrdPicker() {
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showInputMethodPicker();
    }
    
	public void ShowWndList(View wndListView) {
		// Needs a listener; storing the list view also blocks the keyboard while it is shown, and
		// the native reply arrives through jniShowPWndlist.
		if (onIcabAppListener == null)
			return;

		WndListView = wndListView;
		mHandler.sendEmptyMessage(MSG_THUMB_START);

		ICABRequestWinList(nResID);
	}

    private int ICABRequestWinList(int nResID)
    {
    	if(isInvalidConnect())
    	{
    		return ERR_INVALID_SESSION;
    	}
    	
    	try{
    		return nativeICABRequestWinList(mConnected.instance, nResID);
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    		return ERR_INVALID_SESSION;
    	}
    }
    
		/**
		 * Static and dependent on mPackagename, which init sets, so some view must have been
		 * initialised first; the folder is "pad" when the package name contains "icabhd" and
		 * "phone" otherwise, and it is created when missing.
		 */
		public static File thumbsCacheDir() {
			File sdCardDir = Environment.getExternalStorageDirectory();
			if (!sdCardDir.exists())
				return null;

			String appType = "";
			if (mPackagename.indexOf("icabhd") == -1) {
				appType = "phone";
			} else {
				appType = "pad";
			}

			File appCache = new File(sdCardDir.getAbsolutePath() + "/cloud/" + appType
					+ "/" + "thumb");

			if (!appCache.exists())
				appCache.mkdirs();
			
			return appCache;
		}

		// 清理缓存
		public static void clearThumbsCache() {
			// Deletion runs on a new thread; if listFiles returns null, the resulting exception is
			// caught and only printed.
			final File cache = thumbsCacheDir();
			if (null == cache)
				return;

			new Thread() {
				public void run() {
					File[] files = cache.listFiles();
					try {
						for (File file : files)
							file.delete();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}.start();
		}

		/**
		 * Written on a background thread, replacing any existing file of the same name; PNG
		 * compression is lossless, so the quality value 75 has no effect.
		 */
		public static void cache2File(final String filename, final Bitmap bitmap) {

			new Thread() {
				public void run() {
					File thumbsCache = thumbsCacheDir();
					if (null == thumbsCache)
						return;

					if (!thumbsCache.exists())
						thumbsCache.mkdirs();
					File file = new File(thumbsCache.getAbsolutePath() + "/"
							+ filename);

					if (file.exists())
						file.delete();

					FileOutputStream out = null;
					try {
						file.createNewFile();
						out = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 75, out);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (out != null)
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
				}
			}.start();
		}

		// 静态字典 HashMap <窗口信息, 位图>
		private static HashMap<String, Bitmap> sCache = new HashMap<String, Bitmap>();
		/**
		 * Nothing shown here assigns mCallback.
		 */
		private LoadBitmapCallBack mCallback;
		BitmapCache mycatch;
		// 位图软引用缓存 <窗口信息, 位图软引用>
		public static Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
		/**
		 * Guards bitmapCache, which the Handler thread and callers of the getAppBitmap methods
		 * use; it is keyed by IcabAppInfo.toString() and holds soft references that the garbage
		 * collector may clear under memory pressure.
		 */
		public static Object bitmapCacheLOCK = new Object();

		/**
		 * Depends on mycatch, which is created by the first getAppBitmap or getAppBitmapBackground
		 * call.
		 */
		public Bitmap GetDefaultBitmap(int resid) {
			return mycatch.getBitmap(resid, getContext(), 0);
		}

		void cache2Memory(IcabAppInfo appInfo, Bitmap bmp) {
			// 内存中进行存储
			synchronized (bitmapCacheLOCK) {
				bitmapCache.put(appInfo.toString(), new SoftReference<Bitmap>(
						bmp));
			}
		}

		/**
		 * Only the first entry of a window list, index 0, is prepared. Lookup goes memory, then
		 * file, then a crop of the saved desktop snapshot, then the default resource, and a newly
		 * built image is written to file and then to memory.
		 */
		public void getAppBitmapBackground(IcabAppInfo appInfo, int flag,
				int cx, int cy, int defresid) {
			if (appInfo.index != 0)
				return;

			if (mycatch == null)
				mycatch = BitmapCache.getInstance(cx, cy);

			Bitmap bmp = null;
			// 内存中进行存储
			synchronized (bitmapCacheLOCK) {
				// 尝试从内存快速拿取
				SoftReference<Bitmap> sfbmp = bitmapCache.get(appInfo
						.toString());
				if (null != sfbmp)
					bmp = sfbmp.get();
			}

			// 内存不存在尝试从文件中拿取
			if (null == bmp) {
				File thumbsCache = thumbsCacheDir();
				if (null == thumbsCache)
					return;
				// 存在已有缓存
				try {
					// if false bmp == null
					bmp = BitmapFactory.decodeFile(thumbsCache.getAbsolutePath()
							+ "/" + appInfo.toString());
					if (null != bmp)
						cache2Memory(appInfo, bmp);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (null == bmp) {
				// 不存在
				bmp = getBitmapFromBk(appInfo, cx, cy);
				if (null == bmp) {
					bmp = mycatch.getBitmap(defresid, mContext, 0);
				}
				if (null != bmp) {
					// 先写入文件系统
					cache2File(appInfo.toString(), bmp);
					// 最后写入内存
					cache2Memory(appInfo, bmp);
				}
			}
		}
		
		public Bitmap getBitmapFromBk(IcabAppInfo appInfo , int vx, int vy){
			// Reads the desktop<resID>.png snapshot that clearUp saves through saveMyBitmap.
			String mappath = "/cloud/desktop" + "/desktop"+appInfo.nResID+".png";
			String absolutepath = Environment.getExternalStorageDirectory().getAbsolutePath() + mappath;
			Bitmap bitmap = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode only measures the file; if the file is missing, the sizes stay at 0
			// and the full decode later yields null.
			opts.inJustDecodeBounds = true;
			int sourceWidth = 0;
			int sourceHeight = 0;
			try
			{
				bitmap = BitmapFactory.decodeFile(absolutepath, opts);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			sourceWidth = opts.outWidth;
			sourceHeight = opts.outHeight;
			opts.inSampleSize = 1;
			opts.inJustDecodeBounds = false;
			bitmap = null;
			try
			{
				bitmap = BitmapFactory.decodeFile(absolutepath, opts);
			} catch (Exception e)
			{
				return null;
			}
				int x = 0;
				int y = 0;
				int w = sourceWidth;
				int h = sourceHeight;
				// The window rect is used only on axes where it is smaller than the snapshot.
				// Example: a 1280 × 800 snapshot with left 100 and right 740 crops to x 100, width
				// 640, and keeps the full height.
				if( appInfo.bottom - appInfo.top < sourceHeight){
					y = appInfo.top;
					h = appInfo.bottom - appInfo.top;
				}
				if( appInfo.right - appInfo.left < sourceWidth){
					x = appInfo.left;
					w = appInfo.right - appInfo.left;
				}
				// One uniform scale from the crop width to the target width; a 640 px crop for vx
				// 320 gives 0.5, producing a 320 × 400 image.
				float sw = ((float)vx/(float)w);
					    Matrix matrix = new Matrix();
					    matrix.postScale(sw,sw); //长和宽放大缩小的比例
					    Bitmap resizeBmp = null;
				try{						    
					  resizeBmp = Bitmap.createBitmap(bitmap,x,y,w,h,matrix,true);
				}catch (Exception e){	
				}
				
				// If the crop fails, for example because the rect lies outside the image, the
				// whole snapshot is scaled to the target width instead.
				if(resizeBmp == null){
					sw = ((float)vx/(float)sourceWidth);
				    Matrix matrix0 = new Matrix();
				    matrix0.postScale(sw,sw); //长和宽放大缩小的比例
				    try{						    
						  resizeBmp = Bitmap.createBitmap(bitmap,0,0,sourceWidth,sourceHeight,matrix0,true);
					}catch (Exception e){	
						
					}
				}
				// The full-size decode is recycled after use, so only the scaled copy stays in
				// memory.
				if(bitmap != null && !bitmap.isRecycled())
					bitmap.recycle();
				return resizeBmp;
		}

		// 获取窗口快照
		// 1.内存
		// 2.文件
		// 3.桌面快照或默认缩略图
		public void getAppBitmap(IcabAppInfo appInfo, int flag, int cx, int cy,
				int defresid, ImageView view) {

			// For the entry that carries a rect (flag 0 and rectflag 1), the image is always
			// rebuilt from the snapshot; every other entry uses memory, then file, then the
			// default resource, and a default image is never cached.
			if (mycatch == null)
				mycatch = BitmapCache.getInstance(cx, cy);

			Bitmap bmp = null;
			if (flag == 0 && appInfo.rectflag == 1) { // windows list
														// background
				bmp = getBitmapFromBk(appInfo, cx,cy);
				if (null != bmp) {
					// 先写入文件系统
					cache2File(appInfo.toString(), bmp);
					// 最后写入内存
					cache2Memory(appInfo, bmp);
				}else
					bmp = mycatch.getBitmap(defresid, mContext, 0);
				if (null != view)
					view.setImageBitmap(bmp);

			} else {
				// 内存中进行存储
				synchronized (bitmapCacheLOCK) {
					// 尝试从内存快速拿取
					SoftReference<Bitmap> sfbmp = bitmapCache.get(appInfo
							.toString());
					if (null != sfbmp)
						bmp = sfbmp.get();
				}

				// 内存不存在尝试从文件中拿取
				if (null == bmp) {
					File thumbsCache = thumbsCacheDir();
					if (null == thumbsCache)
						return;
					// 存在已有缓存
					try {
						// if false bmp == null
						bmp = BitmapFactory.decodeFile(thumbsCache.getAbsolutePath()
								+ "/" + appInfo.toString());
						if (null != bmp) {
							if (null != view)
								view.setImageBitmap(bmp);
							cache2Memory(appInfo, bmp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (null == bmp) {
						// 不存在
						bmp = mycatch.getBitmap(defresid, mContext, 0);
					}
					if (null != view)
						view.setImageBitmap(bmp);
				} else if (null != view)
					view.setImageBitmap(bmp);
			}
		}

    // 关闭窗口
	public void closeIcabApp(IcabAppInfo appInfo) {

		// Closes the window on the server, notifies onIcabAppListener, which must be set, and
		// deletes the cached thumbnail file; the soft-reference entry in memory stays.
		ICABCloseWnd(appInfo.appParhandle, appInfo.apphandle);

		onIcabAppListener.onClose(appInfo);
		File thumbsCache = thumbsCacheDir();
		if (thumbsCache == null || !thumbsCache.exists())
			return;
		File file = new File(thumbsCache.getAbsolutePath() + "/"
				+ appInfo.toString());
		if (file.exists()) {
			file.delete();
		}
	}

    /**
     * Returns ERR_INVALID_SESSION without a valid session or when the native method cannot be
     * linked.
     */
    private int ICABCloseWnd(int appParhandle, int apphandle)
    {
    	if(isInvalidConnect())
    		return ERR_INVALID_SESSION;
    	
    	try{
    		return nativeICABCloseWnd(mConnected.instance, appParhandle, apphandle);
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    		return ERR_INVALID_SESSION;
    	}
    }
    
	public void openIcabApp(IcabAppInfo appInfo)
	{
		// Brings the window to the front on the server, then notifies onIcabAppListener, which
		// must be non-null.
		ICABActiveWnd(appInfo.appParhandle, appInfo.apphandle);

		onIcabAppListener.onActive(appInfo);
	}

	private int ICABActiveWnd(int appParhandle, int apphandle) {
		if (isInvalidConnect()) {
			return ERR_INVALID_SESSION;
		}

		try {
			return nativeICABActiveWnd(mConnected.instance, appParhandle,
					apphandle);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			return ERR_INVALID_SESSION;
		}
	}
   
    public static Bitmap getMyBitmap(String cursorname, final int left, final int top)
    {	    	
				 // Reads /cloud/<name>.png from external storage and returns null when it is
				 // missing; left and top are not used.
				 Bitmap myBitmap = null;
				 String mappath = "/cloud/"+cursorname+".png";
				 String absolutepath = Environment.getExternalStorageDirectory().getAbsolutePath() + mappath;
				 try
				 {
					 myBitmap = BitmapFactory.decodeFile(absolutepath);
				 } catch (Exception e)
				 {
					 e.printStackTrace();
				 }
				 return myBitmap;
    }
    
    @SuppressWarnings("deprecation")
	public static void saveMyBitmap(Bitmap bitmap, String bitName)  throws IOException {
    	try{
    	 	if(bitmap == null || bitmap.isRecycled())
    	 		return;
	    	 String path = "/cloud/desktop/";
	    	 String absolutepath = Environment.getExternalStorageDirectory().getAbsolutePath() + path;  
	    	 File destDir = new File(absolutepath);
	    	 if (!destDir.exists()) {
	    		 try{
	    			 destDir.mkdirs();
	    		 } catch (Exception e){
		         }
	    	 }
	    	 
	    	 File f = new File( absolutepath+ bitName + ".png");
	    	 f.createNewFile();
	    	 FileOutputStream fOut = new FileOutputStream(f);
	    	 try {
	    		 bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	    		 fOut.flush();
	    	 } finally {
	    		 fOut.close();
	    	 }
    	}catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    // 清理操作
    public void clearUp()
    {    	
    	try{
        	// The handler is emptied only when no MSG_DESTROY is queued, so a pending session
        	// teardown still runs.
        	if(!mHandler.hasMessages(MSG_DESTROY))
        		mHandler.removeCallbacksAndMessages(null); 
        	
        	// 保存当前桌面快照
        	saveMyBitmap(mBitmap, "desktop" + nResID);
        	
        	// The snapshot is saved before recycling because a recycled bitmap is skipped by
        	// saveMyBitmap; getBitmapFromBk later crops window thumbnails from that file.
        	recycleBitmap(mBitmap);
        	
        	// 键盘清理
        	if(null != mKeyboardEngine)
        	{
        		mKeyboardEngine.onDestory();
        		mKeyboardEngine = null;
        		onKeyboardChangeListener = null;
        	}
        	
        	// RDP 视窗清理
			mRDPView.clearUp();
			if (mCursorView != null && mCursorView.isShown()) {
	            mCursorView.setVisibility(View.INVISIBLE);
	            mCursorView = null;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			clearUp = true;
		}
    }
    
    private void onDestory()
    {
    	closeKeyboard();
    	// Marking the session disconnected first makes isInvalidConnect true, so wrappers stop
    	// calling native code while teardown runs.
    	mConnected.status = Status.DISCONNECTED;
		mHandler.removeCallbacksAndMessages(null);
    	try
		{
	    	// Each opened resource is removed from the list and announced with a close broadcast,
	    	// leaving openResList empty.
	    	Iterator<Integer> it = mConnected.openResList.iterator();
	    	while(it.hasNext())
	    	{
	    		int resID = it.next();
	    		it.remove();
	    		sendBroadcastOnProcessChange(ACT_PROCESS_CLOSE, resID);
	    	}
	    	// 断开后按配置结束所在页面
    		Activity activity = (Activity) mConnected.context;
    		// With finishActivityAfterDisconect set, the listener is told first and then the
    		// hosting activity is finished, unless it is null or already finishing.
    		if (mConfig.finishActivityAfterDisconect && 
    				null != activity && !activity.isFinishing())
    		{
    			if(onConnectListener != null)
    				onConnectListener.onFinishContainer();
    			
    			// 销毁资源
    			try {
    				activity.finish();
    			}catch (Exception e) {
    				e.printStackTrace();
    			}
    			mConnected.context = null;
    		}
    		
    		// The session leaves the static registry it was stored in: the list for resource
    		// sessions, or sIboxConnected for ibox sessions.
    		if(!mConnected.is4Ibox)
    		{
    			synchronized (sConnectedListLOCK) {   				
    				sConnectedList.remove(mConnected);
    			}
    		}
    		else
    		{
    			synchronized (sIboxConnectedLock) {
    				sIboxConnected = null;
				}
    		}
    	}catch(Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Closes the native handle of the current session, printing the error if the native method
     * cannot be linked.
     */
    private void CHandleClose()  {
    	
    	try
    	{
    		nativeCHandleClose(mConnected.instance);
    	}
    	catch(UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Removes this session's ConnManager registration.
     */
    private void RdpDestory() {
    	
    	try {
    		ProxyManager.getConnManager().deleteConn(mConnected.instance);
    	} catch (Exception ex) {  
            ex.printStackTrace();  
    	}
    }

    // CallBack: 主要为响应instance 创建缓冲位图
    public Bitmap jniCallbackOnCreateScreen(int bpp, int width, int height) 
	{		
    	// The bpp value 0 gives an RGB_565 bitmap, 1 gives ARGB_8888, and any other value returns
    	// null; an OutOfMemoryError shows a toast, cancels the connection and also returns null.
    	Bitmap bitmap = null;
		try
		{
			if (bpp == 0) {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            } else if (bpp == 1) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			
			showToast(R.string.unknown_error);
			
			onCancelConnect();
		}
		
		return bitmap;
	}
    
    // 缓存位图，绑定到会话 （非系统缓存，为逻辑层缓存）
    void ICABSetScreenBuffer(Bitmap bitmap)
    {
    	
    	// A null bitmap detaches the buffer, as onStop does; nothing is sent without a valid
    	// session.
    	if (isInvalidConnect())
    	{
    		return;
    	}
    	
    	try{
	        nativeICABSetScreenBuffer(mConnected.instance, bitmap);        	
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    	}
    }

    // 文件下载
    public static int SGADownloadFile(String saveName, String localPath, String filename)
	{    	
    	// Static and independent of any session; ERR_INVALID_SESSION is returned when the native
    	// call fails or throws.
    	try{
	        return nativeSGADownloadFile(saveName, localPath, filename);        	
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
        }catch(Exception e){
	        e.printStackTrace();
        }

        return ERR_INVALID_SESSION;
	}

    /**
     * Default 800 ms delay before the launch callback.
     */
    void jniConnected(boolean isFirstTime)
    {
    	jniConnected(isFirstTime, 800);
    }
    
    // 客户端连接成功回调（界面还未绘制前）
    void jniConnected(final boolean isFirstTime, long delay)
    {
    	// First-time setup marks the session launchable and opens the ibox path, the queued custom
    	// programs, or this view's resource.
    	if(isFirstTime)
    	{
	    	// 客户端设置	
	    	mConnected.launchable = true;
	    	if (mConnected.is4Ibox)
	    	{
	    		ICABLaunchIbox();
	    	}
	    	else
	    	{
		    	// 是否可以打开应用
		    	if(isInvalidConnect())
		    		return;
		    	
		    	if (false == mConnected.launchable)
		    	{
		    		return;
		    	}
		    	
		    	// Up to four program and directory pairs are sent, missing ones as empty strings,
		    	// with nResID cast to short as the launch id.
		    	if(bCustomApplication){
		    	    String workingdir0 = "", workingdir1 = "", workingdir2 = "", workingdir3 = ""; 
		    	    String program0= "", program1= "", program2= "", program3 = "";
		    	    
		    	    if(WorkDirs.size() > 0)   workingdir0=WorkDirs.get(0);
		    	    if(WorkDirs.size() > 1)   workingdir1=WorkDirs.get(1);
		    	    if(WorkDirs.size() > 2)   workingdir2=WorkDirs.get(2);
		    	    if(WorkDirs.size() > 3)   workingdir3=WorkDirs.get(3);
		    	    
		    	    if(Programes.size() > 0)  program0=Programes.get(0);
		    	    if(Programes.size() > 1)  program1=Programes.get(1);
		    	    if(Programes.size() > 2)  program2=Programes.get(2);
		    	    if(Programes.size() > 3)  program3=Programes.get(3);
		    	    
		    	    nativeICABChannelRequestLaunchTo(mConnected.instance, (short) nResID, nResID, 
		    	            workingdir0,program0,workingdir1,program1,workingdir2,program2,workingdir3,program3);
		    	    Programes.clear();
		    	    WorkDirs.clear();
		    	}else{		    	    
		    		ICABLaunchResource();
		    	}
	    	}
    	}        
    	
    	// Without a connect listener, no launch callback is scheduled.
    	if(null == onConnectListener)
    		return;
        	
    	// Removing MSG_LAUNCH cancels the 10-second fallback queued by onConnectOK, so the launch
    	// path does not run twice.
    	mHandler.removeMessages(MSG_LAUNCH);
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {

				// A user cancel closes the foreground window before and after onLaunch, and also
				// when the session became invalid during the delay.
				if(ST_USER_CANCELED == ViewStatus)
				{
					ICABChannelRequestForegroundWinClose();
				}
				
				if (isInvalidConnect())
				{
					if(ST_USER_CANCELED == ViewStatus)
					{
						ICABChannelRequestForegroundWinClose();
					}
					
					return;
				}
				
                onConnectListener.onLaunch();
                try{
	               	if(mRDPView != null)
	               		mRDPView.setLockScreen();
                }catch(Exception e){
                	
                }
                
                // On the first ibox connection, output is resumed and a full refresh requested
                // once the launch callback has run.
                if (isFirstTime && mConnected.is4Ibox)
                {
            		ICABSendResumeOutput();
                	ICABSendRefreshRequest();
                }
                
                if(ST_USER_CANCELED == ViewStatus)
                {
                	ICABChannelRequestForegroundWinClose();
                }
			}
		}, delay);
    }
  
    /**
     * 非登陆所需资源，ui界面打开后操作
     * */
    void openResourceCallBack(int resID, int status)
    {       	
    	// Every result reschedules the launch callback. Status 0 means the resource opened: it is
    	// recorded and broadcast, or on user cancel recorded, announced as closed and its
    	// foreground window closed; other statuses report onOpenError only for this view's
    	// resource.
    	jniConnected(false);
    	    	
    	if (0 == status) 
    	{
			if (ST_USER_CANCELED == ViewStatus)
			{
				userCancel(resID);

        		ICABChannelRequestForegroundWinClose();
   		 	}
			else
			{
				sendBroadcastOnProcessChange(ACT_PROCESS_OPEN, resID);
				openResourceCallBack(resID);
			}
		} 
    	else if(resID == nResID && onConnectListener != null)
    	{
    		onConnectListener.onOpenError();
    	}
    }
    
    void openResourceCallBack(int resId){
    	// Keeps openResList free of duplicates.
    	if (!mConnected.openResList.contains(resId))
    		mConnected.openResList.add(resId);
    }
    void userCancel(int resID){
    	// The resource is announced as closed but still recorded as open, so onDestory will
    	// broadcast its close again.
    	sendBroadcastOnProcessChange(ACT_PROCESS_CLOSE, resID);
		openResourceCallBack(resID);
    }
    
    void closeResourceCallBack(int resID){ 		
    	sendBroadcastOnProcessChange(ACT_PROCESS_CLOSE, resID);
		// Boxing selects List.remove(Object); passing the plain int would remove by index instead.
		mConnected.openResList.remove(new Integer(resID));
    }
    
    public void jniOpenProcess(int nresid, int status) {
    }
    
    public void jniCloseProcess(int nresid, int status) {		    	
    }

    
    boolean ICABLaunchIbox()
    {
    	// Before the session is launchable this reports success without opening, because
    	// jniConnected(true) opens the stored path later.
    	if (mConnected.launchable)
    	{
    		return ICABOpenIbox(mIboxPath) == 0;
    	}
    	else
    	{
    		return true;
    	}
    }
    
    // 返回isSwitch
    public void onSwitchProcessBack(int isSwitch)
    {
    	// 切换操作
    	jniConnected(false);
    	
		// A zero result means no switch happened. Otherwise the resource is dropped from the open
		// list, announced as closed and launched again.
		if (isSwitch == 0)
    	{
	        return ;
    	}
		
		mConnected.openResList.remove(Integer.valueOf(nResID));
		
		sendBroadcastOnProcessChange(ACT_PROCESS_CLOSE, nResID);
		
		ICABChannelRequestLaunch((short) nResID, nResID);
    }
    
    // 当前进程销毁
    public void jniNoWndNotify()
    {
    	// The server reported no remaining window, which is handled as a cancel.
    	onCancelConnect();
    }
    
    /**
     * 量化桌面进程回调
     * @param wndlistData byte数组对象，特殊格式进行分割
     * @param flag 0x01:数据头部带有窗口区域坐标
     * @param resID 资源ID
     */
    public void jniShowPWndlist(byte[] wndlistData, int flag, int resID) 
    {
    	// Parses records into IcabAppInfo objects; the first byte is skipped. With flag 0x01, four
    	// big-endian signed 16-bit values (left, top, right, bottom) follow.
    	if (isInvalidConnect() || wndlistData == null) {
			return;
		}
    	
        int offset = 1;
        int posLeft = 0, posTop = 0, posRight = 0, posBottom = 0;
        
        if (0x01 == flag)
        {
        	// Too short for the rect header, so the listener receives only the finish message.
        	if (wndlistData.length < offset + 8)
        	{
        		mHandler.sendEmptyMessage(MSG_THUMB_FINISH);
        		return;
        	}
        	// Each pair is read high byte first and cast to short, so bytes 01 2C give 300 and FF
        	// F6 give -10, which is stored as 0 further down.
        	posLeft = (short) (((wndlistData[offset++] << 8) & 0xFF00) 	| (wndlistData[offset++] & 0x00FF));
        	posTop = (short) (((wndlistData[offset++] << 8) & 0xFF00) | (wndlistData[offset++] & 0x00FF));
        	posRight = (short) (((wndlistData[offset++] << 8) & 0xFF00) | (wndlistData[offset++] & 0x00FF));
        	posBottom = (short) (((wndlistData[offset++] << 8) & 0xFF00) | (wndlistData[offset++] & 0x00FF));
        }
       
        int index = 0;
        // A record needs at least 10 bytes: two 4-byte handles and a 2-byte name length, followed
        // by the name bytes.
        while (offset + 10 <= wndlistData.length)
        {
        	IcabAppInfo appInfo = new IcabAppInfo();        	
        	appInfo.index = index++;
        	appInfo.nResID = resID;
        	appInfo.icabInstance = mConnected.instance;
        	
        	appInfo.appParhandle = wndlistData[offset++] << 24 & 0xFF000000;
        	appInfo.appParhandle |= wndlistData[offset++] << 16 & 0x00FF0000;
        	appInfo.appParhandle |= wndlistData[offset++] << 8 & 0x0000FF00;
        	appInfo.appParhandle |= wndlistData[offset++] << 0 & 0x000000FF;
        	
        	appInfo.apphandle = wndlistData[offset++] << 24 & 0xFF000000;
        	appInfo.apphandle |= wndlistData[offset++] << 16 & 0x00FF0000;
        	appInfo.apphandle |= wndlistData[offset++] << 8 & 0x0000FF00;
        	appInfo.apphandle |= wndlistData[offset++] << 0 & 0x000000FF;
        	
        	// Name length is an unsigned 16-bit value of up to 65535 bytes; a name longer than the
        	// remaining data stops parsing.
        	int  appNameLength = ((wndlistData[offset++] << 8) & 0xFF00)	| (wndlistData[offset++] & 0x00FF);	
        	if (appNameLength > wndlistData.length - offset)
        		break;
            try
            {
            	// Names are decoded as GB2312; a decoding failure leaves appName unset and does
            	// not advance offset past the name.
            	String applicationName = new String(wndlistData, offset, appNameLength, "GB2312");
            	offset += appNameLength;
                
            	appInfo.appName = applicationName;
            }
            catch (Exception ex)
            {
            	ex.printStackTrace();
            }
            
            // 判断一次即可
            if (0x01 == flag)
            {
            	// Only the first record gets the rect and rectflag 1; resetting flag keeps later
            	// records at rectflag 0, and negative coordinates become 0.
            	appInfo.rectflag = 1;
            	appInfo.left = (posLeft > 0) ? posLeft : 0;
            	appInfo.top = (posTop > 0 ) ? posTop : 0;
            	appInfo.right = (posRight > 0) ? posRight : 0;
            	appInfo.bottom = (posBottom > 0) ? posBottom : 0;
            	flag = 0;
            }
            else
            {
            	appInfo.rectflag = 0;
            }
         		
        	// 异步操作
         	Message	m = mHandler.obtainMessage(MSG_THUMB_CALLBACK);
			// Each record is posted to mHandler, and the finish message is queued after them, so
			// onFinish follows every callBack.
			m.obj = appInfo;
			mHandler.sendMessage(m);	
        }
        
        // 通知结束
        mHandler.sendEmptyMessage(MSG_THUMB_FINISH);
    }
        
    // 是否正在连接
    public boolean isConnecting()
	{
        // True only while a session exists and is still in CONNECTING.
        return (mConnected != null && mConnected.status == Status.CONNECTING);
    }

    /**
     * 显示软键盘
     */
    public void jniShowKeyboard(final int x, final int y) 
    {
    	// 未开启自动键盘配置或程序已停止，不获取
    	if(!mConfig.autoKeyboard || isStop)
    		return;
    	
    	// While the view is not shown, the check repeats every 100 ms, rereading autoKeyboard and
    	// isStop each time; once it is shown, the keyboard opens after 1000 ms.
    	if(isShown())
    		openKeyboard(x, y, 1000);
    	else
    		mHandler.postDelayed(new Runnable() {			
    			@Override
    			public void run() {
    				jniShowKeyboard(x, y);					
    			}
    		}, 100);
    }
    
    /**
     * A pending show is cancelled at once, and the close itself is posted to mHandler's thread.
     */
    public void jniCloseKeyboard() 
    {
    	mHandler.removeMessages(MSG_SHOW_KEYBOARD);
    	
    	// 键盘系统没有初始化
    	if(null == mKeyboardEngine)
    		return;
    	
    	// 关闭函数
    	mHandler.post(new Runnable() {			
			@Override
			public void run() {
				try{
					mKeyboardEngine.KeyboardHandler(false);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
    }    
	  	
    /**
     * 单点登录
     */
    public void ICABChannelRequestSingleSignOn()
    {
    	// Requests single sign-on for this view's resource on the current session.
    	if (isInvalidConnect())
    	{
    		return;
    	}
    	
    	try{
    		nativeICABChannelRequestSingleSignOn(mConnected.instance, nResID);    	
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    	}
    }
    

    /**
     * Unlike most wrappers, this sends both native calls without a session check.
     */
    public void MappedIBoxPath()
    {    	
    	// 映射ibox所在主目录
    	NativeFunction.nativeICABSendKeepTime(mConnected.instance, nResID);
    	NativeFunction.nativeICABChannelMappedIBoxPath(mConnected.instance);
    }
    
    /**
     * 关闭终端上的前端窗口
     */
    public void ICABChannelRequestForegroundWinClose()
    {
    	// The instance is read once, after the validity check, and used for the native close
    	// request.
    	if (isInvalidConnect())
    	{
    		return;
    	}
    	
    	int instance = mConnected.instance;
    	
    	try{
    		nativeICABChannelRequestForegroundWinClose(instance);  
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * 通知服务器关闭当前资源（先从进程列表中移除）
     */
    public void ICABChannelCloseCurDesk()
    {
    	// The first occurrence of this view's resource is removed from the open list, comparing
    	// unboxed values; the native close runs on a new thread with the instance captured
    	// beforehand.
    	if (isInvalidConnect())
    	{
    		return;
    	}
    	
    	int instance = mConnected.instance;
    	
    	for(int i = 0; i < mConnected.openResList.size(); i++) {
    		if(nResID == mConnected.openResList.get(i)) {
    			mConnected.openResList.remove(i);
    			break;
    		}  		
    	}
    	
    	Thread thread = new Thread(new Runnable() {	
    		
			@Override
			public void run() {
				try {
					
					
					nativeICABChannelCloseCurDesk(instance);	
				}catch(UnsatisfiedLinkError e) {
					e.printStackTrace();
				}    			
			}
		});

		thread.start();
    }
    
    private boolean isInvalidConnect()
    {    	
    	return isInvalidConnect(mConnected);
    }  
        
    /**
     * A session is unusable when it is missing, has instance 0 or is marked DISCONNECTED;
     * CONNECTING with a non-zero instance still counts as usable.
     */
    public static boolean isInvalidConnect(Connected connected)
    {
    	return (connected == null || 
    			connected.instance == 0 ||
    			connected.status == Status.DISCONNECTED);
    }

	void onConnectError(int errorID, int delay)
	{
		// Error text for the id, with the session-timeout string as the fallback.
		Context context = getContext();
		String error = cylanlib.getErrorInfo(context, errorID, context.getString(R.string.SGA_ERROR_SESSION_TIMEOUT));	    	
		onConnectError(error, delay);
	}
		
    int getErrorCode()
    {
    	// Returns 0, meaning no error, when there is no valid session or the native method cannot
    	// be linked.
    	if(isInvalidConnect())
    		return 0;
		
    	try{
    		return nativeICABGetErrorCode(mConnected.instance);
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    		return 0;
    	}
	}
    
    String getErrorString(int errorCode)
    {
    	try {
       		// Maps the native error text to a localized string, falling back to the generic
       		// unknown-error text.
       		return cylanlib.getResourcesStringByError(getContext(), nativeICABGetErrorString(errorCode));      	
       	}catch (Exception e) {
       		return cylanlib.unknowError(getContext());
       	}
    }
    
    void onConnectError(final String error, int delay)
    {    	   	 	
    	mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// No toast when the session is already disconnected, for example after a user
				// cancel; teardown runs either way.
				if(null != mConnected && mConnected.status != Status.DISCONNECTED)
					showToast(error);
					
				onDestory();
			}
		}, delay);  
    }
    
    void onConnectOK()
    {
    	onConnectOK(true);
    }
    
    // 连接成功后运行
    void onConnectOK(final boolean isFirstTime)
    {
    	// Registration with ConnManager is what receives frames; if it fails, the exception is
    	// swallowed, so the status is not set to CONNECTED and onConnected is not posted.
    	try
    	{
    		if( !ProxyManager.getConnManager().addConn(new ConnManager.Conn(this), 
    				mConnected.instance) ){		
    			throw new Exception("failed to add Connection list,please checkout!"); 	
    		}
    		
    		mConnected.status = Status.CONNECTED;
	    	
	        // 回调
	        mHandler.post(new Runnable() {
	        	
				@Override
				public void run() {
					if (null != onConnectListener)
		    		{
		        		onConnectListener.onConnected(isFirstTime);
		    		}
				}
			});
    	}  catch (Exception ex)  {  
    	} finally {
			// The finally block always queues MSG_LAUNCH 10 s later, with arg1 0 for a first
			// connection, as a fallback that runs jniConnected with no delay unless it is removed
			// earlier.
			mHandler.removeMessages(MSG_LAUNCH);
			Message msg = mHandler.obtainMessage(MSG_LAUNCH, isFirstTime ? 0:1, 0, mConnected);
			mHandler.sendMessageDelayed(msg, 10000);
    	}
    }
    
    // 取消连接
    public void cancelConnect()
    {
    	// 用户取消，不再进行连接操作
    	if(mConnected.status != Status.CONNECTED)
    	{
    		// Marking an unfinished connection DISCONNECTED makes doConnect post MSG_DESTROY once
    		// the native connect returns; the listener's onCancel is called in every case.
    		mConnected.status = Status.DISCONNECTED;
    		showToast(R.string.connection_canceled);
    	}
    	
    	onCancelConnect();
    }
    
    // 取消回调
    void onCancelConnect()
    {
    	// Called for user cancels, memory failures and the no-window notification alike.
    	if(onConnectListener != null)
    		onConnectListener.onCancel();
    }
    
    // 处理某些操作
    private int ICABProcess()
    {
    	// Runs the native session processing; doConnect treats its return as the end of the
    	// session.
    	try{
			return nativeICABProcess(mConnected.instance);	        	
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    		return ERR_INVALID_SESSION;
    	}
    }
	    
    // 初始化操作
    void doConnect()
    {
        // Runs on a worker thread: connect, check for a cancel or an error, register the session
        // and USBIP, then block in ICABProcess and tear down once it returns.
        Thread thread = new Thread()
		{
    		public void run()
    		{
    			try
    			{
	    			// The result array holds the status code at index 0 and the instance at index
	    			// 1; the instance is stored even when the status reports failure.
	    			int[] connect = ICABConnect();
	    			
	    			mConnected.instance = connect[1];
	    			
	    			// 用户取消
	    			if(mConnected.status == Status.DISCONNECTED)   			
	    			{
	    				mHandler.sendEmptyMessage(MSG_DESTROY);
	    				return;
	    			}
	    			
	    			int result = connect[0];
		    		
		    		if (0 != result)
		    		{
		    			// 连接失败，进行清理
		    			onConnectError(result, 500);
			    		
		    			return;
		    		}
		    		
		    		// 连接成功后操作
		    		onConnectOK();
		    		
		             //连接成功后 如果系统不自带Usbipd 开启usbip 生成唯一对象
		    		if(!mConnected.is4Ibox){     			   
		    			 // Only resource sessions enter the shared list; ibox sessions live in
		    			 // sIboxConnected.
		    			 synchronized (sConnectedListLOCK) { 
		    				 sConnectedList.add(mConnected);
		    			 }
		    			
		    			// The Java USBIP device thread is used only when no usbipd is available
		    			// and the SDK supports it; a running thread is stopped first and restarted
		    			// only if a USB key is present.
		    			if(!USBIPService.usbipdExist() && USBIPService.sdkSupport())
				    	{
				    		USBIPManager manager = USBIPService.getInstance(mConnected.context, 
				    				mConnected.instance);
				    		if(manager.isRunning())
				    			manager.stopUSBIPDevIOThread();
				    		
				    		if(manager.USBKeyExist())
				    			manager.startUSBIPDevIOThread();
				    	}
		    		}
		    		
		    		// 会话处理结束后进行清理
		    		ICABProcess();
		    		// A non-zero error code after the session ends is shown before teardown; a
		    		// zero code tears down without a message.
		    		int errorCode = getErrorCode();		    	
		    		
		    		if(0 != errorCode)
		    			onConnectError(getErrorString(errorCode), 0);
		    		else
		    			mHandler.sendEmptyMessage(MSG_DESTROY);
    			}
    			catch (Exception e)
				{
    				e.printStackTrace();
				}
    		}
		};
		thread.start();
    }
    
    // 真正连接
    private int[] ICABConnect()
    {
    	try
		{
    		// The screen size is passed in landscape orientation.
    		int width = getScreenWidth();
    		int height = getScreenHeight();
    		
    		// 竖屏时交换宽高
    		if(width < height)
    		{
    			// Portrait sizes are swapped, moving the status bar to the other axis. Example:
    			// display 1080 × 1920 with a 60 px bar gives height 1860, then width 1920 and
    			// height 1020.
    			width = height + Configuration.statusBarHeight;
    			height = getScreenWidth() - Configuration.statusBarHeight;
    		}
			
    		String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    		String baseDir = sdcardDir + "/cloud/";
    		// 创建资源地址
    		new File(baseDir).mkdirs();

    		// Ibox mode uses the shared session and no sound or quality settings; resource mode
    		// sends mSession only for custom programs.
    		if(mConnected.is4Ibox)
    		{
    			
    		    return nativeICABConnectIBOX(SessionManager.getSession(), mConfig.resolutionWidth, mConfig.resolutionHeight, 
    			    width, height, mConfig.forceFullScreen ? 1 : 0, enableRemoteFX, baseDir);
    		}else
    		{
	    		// Image quality is sent only when lossy compression is enabled, and 0 otherwise.
	    		if(LoginReturn.EnableLossyCompress != 0)
	    			return nativeICABConnect(bCustomApplication ? mSession : SessionManager.getSession() , 
	    					nResID, mConfig.resolutionWidth, mConfig.resolutionHeight, 
	    					width, height, mConfig.forceFullScreen ? 1 : 0, enableRemoteFX, baseDir, (mConfig.bRemoteSound? 1 : 0), mConfig.imageQuality);
	    		else
	    			return nativeICABConnect(bCustomApplication ? mSession : SessionManager.getSession(), 
	    					nResID, mConfig.resolutionWidth, mConfig.resolutionHeight, 
	    					width, height, mConfig.forceFullScreen ? 1 : 0, enableRemoteFX, baseDir, (mConfig.bRemoteSound? 1 : 0), 0);
    		}
		}
    	catch(UnsatisfiedLinkError e)
    	{
    		e.printStackTrace();
    	}
    	catch (Exception e)
		{
			e.printStackTrace();
		}
		// Any exception yields {ERR_INVALID_SESSION, 0}: a failed connect with instance 0.
		return new int[] {ERR_INVALID_SESSION, 0};
    }
    
    // 已连接数目
    public static int connectedCount()
    {
    	// Counts the resource sessions plus one for an ibox session; sIboxConnected is read
    	// without its lock.
    	int count = 0;
    	
    	synchronized (sConnectedListLOCK) {
    		count += sConnectedList.size();
		}
    	
    	count += (sIboxConnected == null ? 0:1);
    	    	
    	return count;
    }
        
    /**
     * 断开当前连接
     */
    public void disconnect()
    {
    	// Invalid sessions are skipped, so this is harmless after a teardown.
    	if(isInvalidConnect(mConnected))
    	{
    		return ;
    	}
    	
    	disconnect(mConnected);
    }
    
    /**
     * Only marks the session disconnected; no native call is made.
     */
    public void setdisconnectStaus(){
       if(isInvalidConnect(mConnected)){
       		return ;
       }
        mConnected.status = Status.DISCONNECTED;
    }
    
    /**
     * The status is set before the native disconnect, so other wrappers see an invalid session
     * immediately.
     */
    static void disconnect(Connected connected)
    {
        try
        {
        	connected.status = Status.DISCONNECTED;
        	
        	ICABDisconnect(connected.instance);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
    
    static void ICABDisconnect(int instance)
    {
        try{
        	nativeICABDisconnect(instance);
        }catch(UnsatisfiedLinkError e){
        	e.printStackTrace();
        }
    }
    
    /**
     * 断开所有连接（logoff处理）
     */
    public static void disconnectAll()
    {
    	// 发送注销
    	synchronized (sIboxConnectedLock) {
    		// The ibox session is logged off and disconnected only when it is CONNECTED; the
    		// validity check must come before disconnect, which marks it invalid.
    		if(sIboxConnected != null && sIboxConnected.status == Status.CONNECTED)
        	{
    			if(!isInvalidConnect(sIboxConnected))
    			{
	    			NativeFunction.nativeICABChannelRequestSessionLogoff(sIboxConnected.instance);	
    			}
        		disconnect(sIboxConnected);
    			sIboxConnected = null;
        	}
		}

    	synchronized (sConnectedListLOCK) {
    		// 通知所有资源进行logoff操作
    		for (Iterator<Connected> iterator = sConnectedList.iterator(); iterator.hasNext();)
    		{
    			// Each session is removed before logoff and disconnect, so the list empties even
    			// if one of them fails.
    			Connected sgaConnected = iterator.next();    			
    			iterator.remove();
    			if(!isInvalidConnect(sgaConnected))
    			{
					NativeFunction.nativeICABChannelRequestSessionLogoff(sgaConnected.instance);
    			}
				disconnect(sgaConnected);
				try
				{
					// Sleeping for 0 ms only gives other threads a chance to run between sessions.
					Thread.sleep(0);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
    		}    		
    		sConnectedList.clear();
		}
    	// After every session is closed, all ConnManager registrations are dropped.
    	ProxyManager.getConnManager().clearConn(); 
    }
    
    int ICABOpenIbox(String iboxPath)
    {
    	// Returns ERR_INVALID_SESSION without a valid session; 0 from native means the path was
    	// opened.
    	if(isInvalidConnect())
    		return ERR_INVALID_SESSION;
    	
    	try{
    		return nativeICABOpenIbox(mConnected.instance, iboxPath);
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    		return ERR_INVALID_SESSION;
    	}
    }
        
    boolean ICABLaunchResource()
    {
    	// The resource id is cast to short for the launch id, so ids above 32767 wrap around:
    	// 40000 becomes -25536.
    	return ICABChannelRequestLaunch((short) nResID, nResID) == 0;
    }
        
    private int ICABChannelRequestSwitch(int resId)
    {
    	// Returns ERR_INVALID_SESSION without a valid session or when the native method cannot be
    	// linked.
    	if(isInvalidConnect())
    		return ERR_INVALID_SESSION;
    	
    	try
	    {	    		
			return nativeICABChannelRequestSwitch(mConnected.instance, resId);
	    }
	    catch (UnsatisfiedLinkError e)
	    {
	    	e.printStackTrace();
	    	return ERR_INVALID_SESSION;
	    }
    }
//lock state
    void sendLockStateChanged(boolean lock)
    {
    	
    	// In cursor mode the listener is always told the screen is locked, whatever value is
    	// passed.
    	try
		{
			if (null != onLockScreenListener)
			{	
				if(mConfig.cursor)
					onLockScreenListener.LockStatusChanged(true);
				else
					onLockScreenListener.LockStatusChanged(lock);
				}
		}
		catch (Exception e)
		{
		
		}
    }
//keyboard event
    private void sendKeyboardStatusChanged(boolean keyboard){
    	// Used with true from onShow and with false from onKeyboradHide.
    	if (null != onKeyboardListener)
		{
    		onKeyboardListener.KeyboardStatusChanged(keyboard);
		}
    }
    
	/**
	 * 调此接口发送鼠标模拟操作
	 * 
	 * @param mouseEvent
	 *            鼠标操作码
	 * @param x
	 *            X轴坐标（建议系统调用）
	 * @param y
	 *            Y轴坐标（建议系统调用）
	 */
    public void ICABSendMouse(int mouseEvent, int x, int y)
    {
    	// The counter advances for every mouse event, but only wheel events are filtered by it.
    	if(isInvalidConnect())
    		return;
    	

    	try{    		
    		// Reset
			if(NeedReloadScroll){
				mScrollSet = new CustomSetInfo(mContext).GetIntValue(""+ nResID, 4);
				NeedReloadScroll = false;
				mMouseWheelSerial = 0;
    		}
    		mMouseWheelSerial++;
    		// Example with mScrollSet 4: wheel events go out only when the counter is 5, 10, 15
    		// and so on, so most wheel steps are dropped.
    		if((ICAB_MOUSE_WHEEL_DOWN == mouseEvent || ICAB_MOUSE_WHEEL_UP == mouseEvent)
    				&& (mMouseWheelSerial % (mScrollSet + 1)) != 0)
    			return ;

	    	nativeICABSendMouse(mConnected.instance, mouseEvent, x, y);	    		
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    	}
    }
	    
	/**
	 * 发送指定长度的滚动信号
	 *      
	 * @param x
	 *            X轴坐标（建议系统调用）
	 * @param y
	 *            Y轴坐标（建议系统调用）
     * @param HScrollDistance
     *            水平平移长度（正数 向右滚动，负数向左滚动）
	 */
    public void ICABHScroll(final int x, final int y, final int HScrollDistance)
    {
    	// Each call starts a new thread, and mConnected.instance is read when that thread runs,
    	// not when the call is made.
    	if (isInvalidConnect())
    	{
    		return;
    	}
    	
    	try{

    		Thread thread = new Thread(new Runnable() {	
    			
    			@Override
    			public void run() {
    				try {
                		nativeICABHScroll(mConnected.instance, x, y, HScrollDistance);	
                	}catch(UnsatisfiedLinkError e) {
                		e.printStackTrace();
            		}    		
    			}
    		});
    		
    		thread.start();
			
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    	}
    }
  
    /**
     * Sends one key transition to the session; nothing is sent without a valid session.
     */
    public void ICABSendKeyboard(int flags, int scanCode)
    {
    	if(isInvalidConnect())
    		return;
    	
    	try{	       	
    		nativeICABSendKeyboard(mConnected.instance, flags, scanCode);
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * The three codes are sent with KEY_DOWN in one order, then with KEY_UP in the reverse order;
     * keep that mirrored order.
     */
    public void ICABSendCtrlAltS()
    {
    	// Each step goes through ICABSendKeyboard, which checks the session again.
    	if(isInvalidConnect())
    		return;
    	
    	try{	       	
    		ICABSendKeyboard(CyKeyboardEngine.KEY_DOWN, CyKeyboardEngine.SCAN_CTRL);
    		ICABSendKeyboard(CyKeyboardEngine.KEY_DOWN, CyKeyboardEngine.SCAN_ALT);
    		ICABSendKeyboard(CyKeyboardEngine.KEY_DOWN, 31);
    		ICABSendKeyboard(CyKeyboardEngine.KEY_UP, 31);
    		ICABSendKeyboard(CyKeyboardEngine.KEY_UP, CyKeyboardEngine.SCAN_ALT);
    		ICABSendKeyboard(CyKeyboardEngine.KEY_UP, CyKeyboardEngine.SCAN_CTRL);
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    	}
    }
    
    public void ICABSendUnicode(short unicode)
    {
    	if(isInvalidConnect())
    		return;
    	
    	try
    	{	       	
    		nativeICABSendUnicode(mConnected.instance, unicode);
    	}
    	catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    	}
    }
   
    /**
     * Returns null when the native method cannot be linked.
     */
    public int[] ICABScancodeForAscii(char c)
    {
    	try{
			return nativeICABScancodeForAscii(c);        	
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    		return null;
    	}
    }

	public void singleLogin() {
		// The listener is told at once, and the lock screen is applied 1200 ms later;
		// onConnectListener must be non-null.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if (mRDPView != null)
						mRDPView.setLockScreen();
				} catch (Exception e) {

				}
			}
		}, 1200);
		onConnectListener.onSingleLogin();
	}

	public void reqCloseWnd(int Rid) {
		// Forwards the request to onConnectListener, which must be non-null.
		onConnectListener.onReqCloseWnd(Rid);
	}
    
    /**
     * Returns 0 when the native method cannot be linked; the instance is passed as given, without
     * a session check.
     */
    public int findResourceIDByIP(int inst,int port, String ip)
    {
    	try
    	{
    		return nativeICABFindResourceIDbyHostIP(inst, port, ip);
    	}catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    		return 0;
    	}
    }
    
    /**
     * dx and dy are kept even when the data is rejected;
     * moveCursor multiplies them by density to place the click marker.
     */
    public void CreateCursorCallback(int cursorId, int dx, int dy, final int width, final int height, byte[] bitmap_data, int bitmap_dataLength) {
	    // Pixels are packed from RGBA to ARGB as in jniUiCreateCursor; the new bitmap replaces
	    // mCursorBitmap, so moveCursor draws the new shape.
	    mCursorDx = dx;
	    mCursorDy = dy;
	    
    	if (bitmap_data == null || width < 0 || height < 0
    			|| bitmap_data.length < (long) width * height * 4)
    		return;
    	
    	int[] pixels = new int[(width * height)];
    	int offset = 0;
    	for (int i = 0; i < (width * height); i++) {
    		int alpha = bitmap_data[offset + 3] << 24;
    		int red = (bitmap_data[offset] & 0xff) << 16;
    		int green = (bitmap_data[offset + 1] & 0xff) << 8 ;
    		int blue = bitmap_data[offset + 2] & 0xff;
    		pixels[i] = red | green | blue | alpha ;
    		offset = offset + 4;
    	}
    	try {
    		mCursorBitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
    		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cloud/" + "cursor.png";
    		File f = new File(filepath);
    		// The file is written only once, so later cursor shapes do not overwrite it.
    		if(!f.exists()) {
    			// PNG, at the path getMyBitmap("cursor") reads, so the transparency is kept.
    			f.getParentFile().mkdirs();
    			FileOutputStream out = new FileOutputStream(f);
    			try {
    				mCursorBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    			} finally {
    				out.close();
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public void initCursorSurface()
    {
    	// The overlay is added to the parent, not to this view, so this must run after the view
    	// has a parent; it must also run before setCursorMode or moveCursor use mCursorView.
    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		
    	mCursorView = new SurfaceView(getContext());
        mCursorView.setLayoutParams(lp);
        mCursorView.setVisibility(View.INVISIBLE);
        mCursorView.setFocusable(false);
        // Putting the surface on top lets the cursor draw above the RDPView image.
        mCursorView.setZOrderOnTop(true);   
        ViewGroup parent = (ViewGroup)getParent();
        parent.addView(mCursorView);
        
        SurfaceHolder sh = mCursorView.getHolder();
        sh.setFormat(PixelFormat.TRANSPARENT);
        Canvas c = sh.lockCanvas();
        if (c != null) {
        	c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        	sh.unlockCanvasAndPost(c);
        }
    }
    
    public void moveCursor(Rect rect, Point point) {
    	// Drawing happens only in cursor mode, but the overlay is made visible in every mode.
    	if(mConfig.cursor){
	    	SurfaceHolder sh = mCursorView.getHolder();    	    	
	    	sh.setFormat(PixelFormat.TRANSPARENT);
	        Canvas c = sh.lockCanvas(null);
	        if (c != null)
	        {
				c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				int tempCursorX, tempCursorY;
				// Hotspot offset of 3 × 1 dp; example: at density 2 the point (200, 100) becomes
				// (194, 98).
				tempCursorX = point.x - 3 * mDensity;
				tempCursorY = point.y - 1 * mDensity;
				//放大镜
				if (mConfig.showMagnifier) {
				    // The magnifier draws the frame buffer at 1.5 times the current scale, clipped
				    // to a circle of CursorConfig.RADIUS around the cursor and shifted by the view
				    // scroll.
				    final float currentScale = mRDPView.getScale();
                    c.save();
                    CursorConfig.mMagnifierMatrix.setScale(1.5f * currentScale, 1.5f * currentScale);
                    c.translate(tempCursorX - CursorConfig.RADIUS, tempCursorY - CursorConfig.RADIUS);
                    c.clipPath(CursorConfig.mPath);
                    c.translate(CursorConfig.RADIUS + (-tempCursorX - getScrollX()) * 1.5f, CursorConfig.RADIUS + (-tempCursorY - getScrollY()) * 1.5f);
                    c.drawBitmap(mBitmap, CursorConfig.mMagnifierMatrix, CursorConfig._defaultPaint);
                    c.restore();
                    //焦点
                    
                    c.drawCircle(tempCursorX, tempCursorY, CursorConfig.RADIUS, CursorConfig._strokePaint);
				}
				//点击提示
				if (isShowClick) {
					// The click dot is centred at the cursor bitmap origin plus mCursorDx and
					// mCursorDy, each scaled by density.
					mCursorX = tempCursorX - 7 * mDensity;
					mCursorY = tempCursorY - 9* mDensity;
					int dimension = (int) mContext.getResources().getDimension(R.dimen.cyremoteview_cursor_icon_width);
					if (mClickBitmap == null)
						mClickBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icab_ldot2);
					Rect rect1 = new Rect(mCursorX + mCursorDx * mDensity - dimension/2, mCursorY + mCursorDy * mDensity - dimension/2,
					        mCursorX + mCursorDx * mDensity + dimension/2, mCursorY + mCursorDy * mDensity + dimension/2);
	                c.drawBitmap(mClickBitmap, null, rect1, CursorConfig._strokePaint);
	    		}
				// Without a bitmap from CreateCursorCallback, the saved cursor.png is used; if
				// neither exists, no cursor image is drawn.
				if(mCursorBitmap == null)
				{
					mCursorBitmap = getMyBitmap("cursor", 0, 0);
				}		
				if(mCursorBitmap != null)
				{
					mCursorX = tempCursorX - 7 * mDensity;
					mCursorY = tempCursorY - 9* mDensity;
					// The bitmap is drawn at density scale with its top-left 7 × 9 dp up and left
					// of the hotspot point; (194, 98) at density 2 puts it at (180, 80).
					matrixCursor.setScale(mDensity, mDensity);
					matrixCursor.postTranslate(mCursorX, mCursorY);
					c.drawBitmap(mCursorBitmap, matrixCursor, CursorConfig._defaultPaint);
				}
				sh.unlockCanvasAndPost(c);
			}
    	}
        mCursorView.setVisibility(View.VISIBLE);
    }
    
	public void showClick() {
		// Shows the dot at once and clears it after 500 ms, redrawing at the current cursor point
		// each time.
		isShowClick = true;
		moveCursor(null, mRDPView.getCursorPoint());
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isShowClick = false;
                moveCursor(null, mRDPView.getCursorPoint());
            }
        }, 500);
	}

	public void onLongPress(Point position) {
		// The view is inflated once and reused. Example: a 80 px dimension gives diameter 40 and
		// an 80 × 80 view, so the point (100, 60) at scale 1.5 gets margins (110, 50).
		int diameter = getResources().getDimensionPixelSize(R.dimen.long_press_radius) / 2;
		if (longPressView == null) {
			longPressView = View.inflate(mContext, R.layout.longpress, null);
			longPressViewOut = (ImageView) longPressView
					.findViewById(R.id.long_press_out);
			addView(longPressView, new FrameLayout.LayoutParams(diameter * 2, diameter * 2));
		}
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) longPressView
				.getLayoutParams();
		lp.leftMargin = (int) (position.x * getCurrentScale() - diameter);
		lp.topMargin = (int) (position.y * getCurrentScale() - diameter);
		longPressView.setLayoutParams(lp);
		viewScale(longPressViewOut, 0.7f, 1f, 0.7f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
	}

	public void viewScale(final View v, float fromX, float toX, float fromY, float toY,
			int pivotXType, float pivotXValue, int pivotYType,
			float pivotYValue) {
		// Grows the view from 70% to full size over 200 ms; setAnimation starts it the next time
		// the view draws.
		final Animation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY,
				pivotXType, pivotXValue, pivotYType, pivotYValue);
		scaleAnimation.setDuration(200L);
		scaleAnimation.setInterpolator(new DecelerateInterpolator());

		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// After growing, the drawable must be an AnimationDrawable; its frames run for 450
				// ms and the ring is then hidden.
				final AnimationDrawable ani = (AnimationDrawable) longPressViewOut.getDrawable();
				ani.start();
				longPressView.postDelayed(new Runnable() {
					public void run() {
						ani.stop();
						longPressViewOut.clearAnimation();
						longPressViewOut.setVisibility(View.INVISIBLE);
					}
				}, 450 );
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});
		v.setAnimation(scaleAnimation);
	}

    //发送签名（CloudPad-CAB）
    public void ICABSendSign(String sign)
    {
    	// Nothing is sent without a valid session.
    	if (isInvalidConnect())
    	{
    		return;
    	}
    	
    	nativeICABSendSign(mConnected.instance, sign);
    }
 
/**
 * 调用底层连接
 * @param resID 资源ID
 * @param width 视窗宽度
 * @param height 视窗高度
 * @param fullScreen 是否全屏
 *
 */
    private native int[] nativeICABConnect(int session, int resID, int width,
			int height, int screenwidth, int screenheight, int fullScreen, int useDynamic,
			String path, int rdpSound, int imageQuality);
    
    /**
     * Asks the server to log off the current session; nothing is sent without a valid session.
     */
    public void ICABChannelRequestSessionLogoff()
    {
    	if (isInvalidConnect())
    	{
    		return;
    	}
    	
    	NativeFunction.nativeICABChannelRequestSessionLogoff(mConnected.instance);
    }

    //登陆初始界面界面加载
    private native int  nativeICABProcess(int instance);
    
    private native int  nativeICABTryLockScreen(int instance);
    private native int  nativeICABUnlockScreen(int instance);
    private native void  nativeICABSendMouse(int instance,int flags, int x, int y);
    private native void  nativeICABSendKeyboard(int instance,int flags, int scanCode);
    private native void  nativeICABHScroll(int instance,int x, int y, int distance);
    private native void  nativeICABSendUnicode(int instance,short param);
    //Ascii码对应扫描码
    private native int[]  nativeICABScancodeForAscii(char asciiData);
    private native void  nativeICABSendSupressOutput(int instance);
    private native void  nativeICABSendResumeOutput(int instance);
    private native void  nativeICABSendRefreshRequest(int instance);
    private static native void  nativeICABDisconnect(int instance);
    private static native void  nativeCHandleClose(int instance);
    //销毁RDP 资源
    private static native void  nativeRdpDestory(int instance);
    private native int  nativeICABGetErrorCode(int instance);
    private native String  nativeICABGetErrorString(int param);
    private native int  nativeICABCouldLaunchResource(int instance, int resid);
    //查询资源
    private native int  nativeICABLaunchResourceQuery(int instance, int appid, int scrwidth, int scrheight, int bpp, int styleflag);
    private native int  nativeICABChannelRequestLaunch(int instance, short launchID, int launchNo);
    private native int  nativeICABActiveWnd(int instance, int appParhandle, int apphandle);
    public int ICABCloseAllWnd()
    {    	
    	
    	// Returns 0 without a valid session.
    	if(isInvalidConnect())
		{
			return 0;
		}
    	return nativeICABCloseAllWnd(mConnected.instance);
    }
    private native int  nativeICABCloseWnd(int instance, int appParhandle, int apphandle);
    private native int  nativeICABCloseAllWnd(int instance);
    private native int  nativeICABRequestWinList(int instance, int resId);
    private native int  nativeICABOpenIbox(int instance, String iboxPath);
    private native int  nativeSetIboxPath(int instance, String iboxPath);
    private native int[]  nativeICABConnectIBOX(int session, int width, 
    		int height,int screenWidth,int screenHeight, int fullScreen, int dynamic, String path);
    //download file mkdir path: filename
    private static native int  nativeSGADownloadFile(String saveName, String localPath,String fileName);
    //Set Canvas For CAB Draw
    private native void  nativeICABSetScreenBuffer(int instance,Bitmap bitmap);
    //多程序启动
    public native int  nativeICABChannelRequestLaunchTo(int instance,short launchid, int resID,
    		String workingdir0,String program0, String workingdir1,String program1,
    		String workingdir2,String program2, String workingdir3,String program3);
    //最小化全部窗口
    private native void nativeICABChannelRequestMinimalAll(int instance);
    
    //无域单点登陆
    private native void nativeICABChannelRequestSingleSignOn(int instance, int i);
    
    /**
     * 恢复当前会话
     */
    private native int  nativeICABChannelRequestSwitch(int instance, int resId);
    private native void nativeICABChannelRequestForegroundWinClose(int instance);
    
    private native void nativeICABChannelCloseCurDesk(int instance);
    
    //find the iBox resourceID by ip
    private native int  nativeICABFindResourceIDbyHostIP(int instance, int port, String ip);
    
    //pixel mapped
    private native void nativeICABCopyPixels(int instance,Bitmap bitmap, int x, int y, int width, int height);
    
  //CloudPad-CAB签名生成
    public static native void nativeICABSendSign(int instance,String signData);
    
    // Callback
    public interface OnConnectListener
    {
        /**
         * Invoked from onCancelConnect for user cancels, memory failures and the no-window
         * notification.
         */
        void onCancel();
    	/**
    	 * 连接成功回调
    	 * @param firstConnect true:第一次连接;
    	 * 					   false:第n次连接
    	 */
    	void onConnected(boolean firstConnect);

        /**
         * “登陆”资源打开成功
         */
        void onLaunch();
        
    	// 无法打开指定资源
		void onOpenError();
        
        void onSingleLogin();

		void onReqCloseWnd(int Rid);
		
		void onFinishContainer();
    }
    
    /**
     * Receives lock changes from sendLockStateChanged, always as locked while cursor mode is on.
     */
    public interface OnLockScreenListener
    {
    	/**
    	 * 锁定状态变化回调
    	 * 	true：锁定
    	 *  false：非锁定
    	 */
    	void LockStatusChanged(boolean islock);
    }
    
    /**
     * Called with true from onShow and with false when the keyboard hides.
     */
    public interface OnKeyboardListener
    {
    	/**
    	 * 键盘状态变化回调
    	 * 	true：打开
    	 *  false：关闭
    	 */
    	void KeyboardStatusChanged(boolean bShow);
    }
    
    public interface LoadBitmapCallBack{
		void load(Bitmap bmp, ImageView imageview);
	}
    
	/**
	 * Events for the window list: onStart and onFinish surround the list, callBack delivers each
	 * window, and onClose and onActive follow the user's choice.
	 */
	public interface OnIcabAppListener
	{
		void onStart();

		void callBack(IcabAppInfo appInfo);

		void onFinish();

		void onClose(IcabAppInfo appInfo);

		void onActive(IcabAppInfo appInfo);
	}
	
	public static final String CREATE_BITMAP_CALLBACK_ERROR = "jniCallbackOnCreateScreen fail";
	// 视图状态
	public int ViewStatus = 0;
	/**
	 * When ViewStatus equals this, launch callbacks close the server's foreground window and
	 * opened resources are announced as closed.
	 */
	public static int ST_USER_CANCELED = 1;
	public static int ST_NORMAL = 0;
	
	// 连接模式
	enum Status
	{
		// 连接、连接中、断开
		CONNECTING, CONNECTED, DISCONNECTED;
	}
	/**
	 * One session: the native instance, the frame buffer shape used for rebuilding, the launch
	 * permission, the resources it opened and its mode.
	 */
	class Connected
    {
		Context context;
        // Instance 标志
    	int instance = 0;
        /**
         * Buffer shape recorded by jniOncreateBitmap so onViewResume can recreate the bitmap.
         */
        Bitmap.Config bitmapConfig;
        int bitmapWidth;   
        int bitmapHeight;
        // 是否可以启动资源
        boolean launchable = false;
        // 打开程序进程列表
    	List<Integer> openResList = new ArrayList<Integer>();
    	
    	/**
    	 * 是否为ibox模式连接
    	 * 	true：ibox
    	 * 	false：非ibox
    	 * */
    	boolean is4Ibox = false;
    	
    	/**
    	 * New sessions start as CONNECTING; onConnectOK moves them to CONNECTED, and disconnect or
    	 * onDestory moves them to DISCONNECTED.
    	 */
    	Status status =  Status.CONNECTING;
		
		/**
		 * Equality compares toString, which is the instance number, so sConnectedList.remove
		 * matches any entry with the same instance.
		 */
		public boolean equals(Object obj) 
		{			
			return this.toString().equals(obj.toString());
		}
		@Override
		public String toString() {
			return ("icab instance " + instance);
		}
    	
    }

    //*************************************************************************************************
	private static final int MSG_THUMB_START = 1;
	/**
	 * Message codes handled by mHandler; the thumbnail ones keep a window list's callbacks and
	 * finish in posting order.
	 */
	private static final int MSG_THUMB_CALLBACK = 2;
	private static final int MSG_THUMB_FINISH = 3;
	private static final int MSG_THUMB_CLOSE = 4;
	private static final int MSG_THUMB_ACTIVE = 5;
	private static final int MSG_LAUNCH = 6;
	private static final int MSG_DESTROY = 7;
	private static final int MSG_CHECK_PROCESS = 8;
	private static final int MSG_SHOW_KEYBOARD = 9;
	private static final int CURSOR_FRAME = 20;
	
	// 窗口任务列表视图
	public View WndListView;
	public OnIcabAppListener onIcabAppListener;
	public int thumbHeight = 0;
	public int thumbWidth = 0;
	
	 //MSG_THUMB_FINISH 与MSG_THUMB_CALLBACK相对  用于缓存程序区域快照
    private Handler mHandler = new Handler()
	{
		// The handler is bound to the looper of the thread that constructs the view; all posted UI
		// work and teardown run there.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_THUMB_FINISH:
				if (onIcabAppListener != null)
				{
					onIcabAppListener.onFinish();
				}
				break;
			case MSG_THUMB_START:
				onShowThumb(); 
				if (onIcabAppListener != null)
				{
					onIcabAppListener.onStart();
				}
				break;
			case MSG_THUMB_CALLBACK:
				IcabAppInfo appInfo = (IcabAppInfo) msg.obj;	    					    	
				// 异步查询
				getAppBitmapBackground(appInfo, 0, thumbWidth, thumbHeight, R.drawable.bg_icab_app);
				
	         	// 异步查询2	
				if (onIcabAppListener != null)
				{
				 	onIcabAppListener.callBack(appInfo);
				}
				break;
			case MSG_THUMB_CLOSE:
				if (onIcabAppListener != null){
					onIcabAppListener.onClose((IcabAppInfo)msg.obj);
				}
				break;
			case MSG_THUMB_ACTIVE:
				if (onIcabAppListener != null){
					onIcabAppListener.onActive((IcabAppInfo)msg.obj);
				}
				break;
			// 连接成功后延时触发启动回调
			case MSG_LAUNCH:			
				jniConnected((msg.arg1 == 0),0);
				break;
			case MSG_DESTROY:			
				onDestory();			
				break;			
			case MSG_SHOW_KEYBOARD:
				if(null != mKeyboardEngine)
					mKeyboardEngine.KeyboardHandler(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
    /**
     * Passed as the dynamic argument of both native connect calls.
     */
    public int enableRemoteFX = 1;
    public static Object sConnectedListLOCK = new Object();
    /**
     * Guards sIboxConnected in onDestory and disconnectAll.
     */
    public static Object sIboxConnectedLock = new Object();

    //****键盘****
    MyKeyboardChangeListener onKeyboardChangeListener;
    /**
     * Coordinates are set by openKeyboard; 65535 for both means no remote point.
     */
    class MyKeyboardChangeListener implements CyKeyboardEngine.OnKeyboardChangeListener
	{
    	int keyboardOffset;
    	int x;
    	int y;
		/**
		 * Records the scroll offset when the keyboard opens, so onHide can return to it; if the
		 * window list is showing, the keyboard is closed instead.
		 */
		@Override
		public void onShow()
		{
			// 显示窗口时关闭键盘
			if (WndListView != null && WndListView.isShown())
			{
				closeKeyboard();
				return;
			}
			
			// 记录偏移量
			keyboardOffset = getScrollY();
			
			// 键盘输入后移动键盘
			if(mConfig.autoMoveScreen)
			{
				// A remote point is converted to local coordinates, stored as the last click and
				// panned into view; without one, the stored last click is used.
				if(x != 65535 || y != 65535){
					Point point = mRDPView.remote2local(x, y);
					mRDPView.setLastCliPoint(point);
					mRDPView.panForKbd(point);
				}else{
					moveScreenToLastClick();
				}
			}
			//键盘事件
			sendKeyboardStatusChanged(true);
		}

		/**
		 * Scrolls by the difference back to the recorded offset and notifies the keyboard
		 * listener.
		 */
		@Override
		public void onHide()
		{
			onKeyboradHide(0, keyboardOffset - getScrollY());
		}
	};
	//****键盘****

	// 滚动手势：图像到达边缘时转换为鼠标滚轮
	private class RemoteGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// The arguments are swapped so the differences are current minus down position, which
			// makes SCROLL_DOWN mean the finger moved down.
			int scrollMode = detectmScrollModeX(e2, e1);
			if (mRDPView != null)
			{
				// With the image pinned at an edge, a swipe that can no longer move it becomes a
				// wheel event at the touched image point, the view's scroll added as RDPView's
				// events have it. Returning false leaves the event unconsumed.
				MotionEvent e = MotionEvent.obtain(e2);
				// The copy is shifted by the view scroll, and converted to an image point only
				// when the image sits at an edge.
				e.offsetLocation(getScrollX(), getScrollY());
				// At the bottom edge an upward swipe sends wheel-down; at the top edge a downward
				// swipe sends wheel-up.
				if ((mRDPView.DetectImagePosition() & RDPView.IMAGE_ON_BOTTOM) != 0)
				{
					Point point = mRDPView.touch2Image(e);
					if (scrollMode == SCROLL_UP)
						ICABSendMouse(ICAB_MOUSE_WHEEL_DOWN, point.x, point.y);
				}
				if ((mRDPView.DetectImagePosition() & RDPView.IMAGE_ON_TOP) != 0)
				{
					Point point = mRDPView.touch2Image(e);
					if (scrollMode == SCROLL_DOWN)
						ICABSendMouse(ICAB_MOUSE_WHEEL_UP, point.x, point.y);
				}
				e.recycle();
			}
			return false;
		}
	}
	
	// 进程打开/关闭广播
	public static final String ACT_PROCESS_OPEN = "com.talririo.icab.openprocess";
	/**
	 * Broadcast actions used by sendBroadcastOnProcessChange; the resource id travels under
	 * PROCESS_KEY.
	 */
	public static final String ACT_PROCESS_CLOSE = "com.talririo.icab.closeprocess";
	public static final String PROCESS_KEY = "resId";
}
