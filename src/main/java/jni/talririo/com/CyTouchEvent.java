/*
 * Turns touch gestures on the remote-screen view into mouse and keyboard events sent through
 * CyRemoteView, and into zooming and panning of the shown image through CyMatrixEngine. touchPan
 * receives raw MotionEvents, keeps per-touch state (reference point, second finger, long press,
 * drag) and sends each move to touchAction tagged as zoom, drag or pointer move. SingleClick,
 * DoubleClick and LongPress are separate entry points. LongPress must come before the moves and
 * release it affects: it sets longPressed, so later moves become a left-button drag and ACTION_UP
 * either releases the button or sends a right click. With lockScreen on and cursor off, one-finger
 * moves become wheel or key events instead of panning.
 */
package jni.talririo.com;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import cloud.talririo.com.R;

public class CyTouchEvent  {
	
	public static interface ClickAniListener {
		public abstract void OnFinish();
	}

	/**
	 * A press is sent as ICAB_MOUSE_PRESS OR'd with a button bit, and a release as the button bit
	 * alone, because ICAB_MOUSE_RELEASE is zero: a left press is 0x8000|0x1000 = 0x9000 and its
	 * release is 0x1000. Wheel and move codes are sent on their own.
	 */
	static final int ICAB_MOUSE_RELEASE		= 0x0000;
	static final int ICAB_MOUSE_PRESS		= 0x8000;	// down
	static final int ICAB_MOUSE_LBUTTON	= 0x1000;
	static final int ICAB_MOUSE_RBUTTON	= 0x2000;
	static final int ICAB_MOUSE_MBUTTON	= 0x4000;
	static final int ICAB_MOUSE_WHEEL_UP	= 0x0280;
	static final int ICAB_MOUSE_WHEEL_DOWN	= 0x0380;
	static final int ICAB_MOUSE_MOVE		= 0x0800;
	
	private CyRemoteView mRemoteView = null;
	private CyMatrixEngine mMatrixEngine = null; 
	private Context mContext;

	/**
	 * Gesture kinds that touchPan passes to touchAction; touchAction's default branch ignores any
	 * other value.
	 */
	private static final int TA_ZOOM = 1;
	private static final int TA_MOVEPOINT = 2; 
	private static final int TA_LOGNPRESSED = 3; 
	private static final int TA_DRAG = 4;   

	/**
	 * Reference point for one-finger moves, in view pixels. ACTION_DOWN and LongPress set it, and
	 * touchAction moves it forward, so each offset is measured from the last move that was acted
	 * on.
	 */
	private float startTouchX;				//Touch Start X
	private float startTouchY;				//Touch Start Y
	/**
	 * oldDst is the finger spacing at the last applied zoom step; the zoom factor is newDst /
	 * oldDst.
	 */
	private float oldDst;					//Old Finger Distance
	private float newDst;					//New Finger Distance
	/**
	 * Pivot for zooming: the midpoint of the two fingers when the second one touched down.
	 */
	private Point mid = new Point();		//Finger Center

	/**
	 * Set from the second finger's down until its up; while set, moves are sent as TA_ZOOM.
	 */
	private boolean fingers2OnDown = false;	//if 2 fingers down
	/**
	 * zooming records that a zoom step ran, so the second finger's up can call moveToLeftTop.
	 * longPressed is set by LongPress and cleared on ACTION_UP.
	 */
	private boolean zooming = false;
	private boolean longPressed = false;
	private Configuration Options = null;	//Reference to Global Op

	/**
	 * True once a long-press drag has sent its left-button press, so ACTION_UP sends the matching
	 * release exactly once.
	 */
	private boolean dragging = false;
	
	/**
	 * View coordinates (not image coordinates) of the last ACTION_DOWN. getLastClickPoint returns
	 * this same instance, so callers see later updates.
	 */
	private Point lastClickPoint = new Point(0,0);
	/**
	 * Click-sound player. It is made in the constructor when clickSound is on, or on the first
	 * touch if it is still null.
	 */
	private MediaPlayer mp=null;
	
	public CyTouchEvent(CyRemoteView screen,Context context,CyMatrixEngine matrixEngine,Configuration options) {
        mRemoteView = screen;
        mMatrixEngine = matrixEngine;
        Options = options;
		mContext = context;
		if(Options.clickSound){
			mp = MediaPlayer.create(mContext, R.raw.click);
		}
        
    }
	
	/**
	 * Acts on one move for the given gesture kind. A false result means the move was under a
	 * threshold; the reference point is then left unchanged, so small moves add up until they pass
	 * it.
	 */
	public boolean touchAction(MotionEvent event, int type) {
		/* get current point on the display-image, not real screen */
		Point tp = mMatrixEngine.touch2Image(event);

		float newX = event.getX();
		float newY = event.getY();
		float offsx = newX-startTouchX;
		float offsy = newY-startTouchY;
		
		// The casts truncate toward zero, so a 9.8 px move counts as 9.
		int offx = (int)offsx;
		int offy = (int)offsy;

		switch (type) {
		
		// ZOOM
		case TA_ZOOM: 
			newDst = spacing(event);
			float spacingChange = 0;
			if (newDst > oldDst) {
				spacingChange = newDst - oldDst;
			} else {
				spacingChange = oldDst - newDst;
			}
			// Changes in spacing under 10 px are ignored. For example, with oldDst 200, a spacing
			// of 208 does nothing, while 215 zooms by a factor of 1.075.
			if (spacingChange < 10)
				return false;
			// When zoom returns false, the result is saved as the new base and oldDst moves
			// forward, so the next factor is relative to this step. When it returns true, both are
			// kept and the next factor is still measured from the older spacing.
			if (mMatrixEngine.zoom(newDst / oldDst, mid, false) == false) {
				mMatrixEngine.saveMatrix();
				oldDst = newDst;
			}
			zooming = true;
			break;
		// DRAG
		case TA_DRAG:
			if (!dragging) {
				// A drag starts only once the finger is at least 10 px from the long-press point
				// on either axis: (6,4) is ignored, (12,3) starts it. The left press is then sent
				// once at the current point.
				if (Math.abs(offx)<10 && Math.abs(offy)<10) {
					return false;
				}
				dragging = true;
				mRemoteView.ICABSendMouse(ICAB_MOUSE_PRESS | ICAB_MOUSE_LBUTTON, tp.x, tp.y);
			}
			// In cursor mode the view pans with the finger, and the reference point follows it so
			// each pan uses only the latest step.
			if (Options.cursor) {
				mMatrixEngine.moveScreen(offx, offy, false);
				startTouchX = event.getX();
				startTouchY = event.getY();
			}
			if (dragging)
				mRemoteView.ICABSendMouse(ICAB_MOUSE_MOVE, tp.x, tp.y);
			break;
		// RightClick
		case TA_LOGNPRESSED:
			// A long press released without a drag becomes a right-button press and release at the
			// touch point.
			mRemoteView.ICABSendMouse(ICAB_MOUSE_PRESS | ICAB_MOUSE_RBUTTON, tp.x, tp.y);
			mRemoteView.ICABSendMouse(ICAB_MOUSE_RBUTTON, tp.x, tp.y);
			break;
		case TA_MOVEPOINT:
			// There are three behaviours. Cursor mode moves the remote pointer and pans the view.
			// lockScreen turns the gesture into scrolling. Otherwise the move only pans the view.
			if (Options.cursor) {
				mRemoteView.ICABSendMouse(ICAB_MOUSE_MOVE, tp.x, tp.y);
				mMatrixEngine.moveScreen(offx, offy, false);
			} else if (Options.lockScreen) {
				// The first wheel event of a touch is preceded by a pointer move to the touch
				// point; firstScroll is reset on ACTION_DOWN. A horizontal swipe sends a key
				// down/up pair instead of a wheel event.
				switch (detectScrollMode(newX, newY, startTouchX, startTouchY)) {

				case SCROLL_UP:
					if (firstScroll) {
						firstScroll = false;
						mRemoteView.ICABSendMouse(ICAB_MOUSE_MOVE,tp.x,tp.y);
					}
					mRemoteView.ICABSendMouse(ICAB_MOUSE_WHEEL_UP,tp.x,tp.y);
					break;
				case SCROLL_DOWN:
					if (firstScroll) {
						firstScroll = false;
						mRemoteView.ICABSendMouse(ICAB_MOUSE_MOVE,tp.x,tp.y);
					}
					mRemoteView.ICABSendMouse(ICAB_MOUSE_WHEEL_DOWN,tp.x,tp.y);
					break;
				case SCROLL_LEFT:
					mRemoteView.ICABSendKeyboard(CyKeyboardEngine.KEY_DOWN, 0xCB);
					mRemoteView.ICABSendKeyboard(CyKeyboardEngine.KEY_UP, 0xCB);
					break;
				case SCROLL_RIGHT:
					mRemoteView.ICABSendKeyboard(CyKeyboardEngine.KEY_DOWN, 0xCD);
					mRemoteView.ICABSendKeyboard(CyKeyboardEngine.KEY_UP, 0xCD);
					break;
				default:
					// With no direction yet, the reference point stays put, so the movement keeps
					// adding up toward the 10 px axis lock and the 20 px step.
					newX = startTouchX;
					newY = startTouchY;
					break;
				}
			} else {
				mMatrixEngine.moveScreen(offx, offy, false);
			}
			// After a scroll step the reference moves to this event, so the next step needs
			// another 20 px along the locked axis.
			startTouchX = newX;
			startTouchY = newY;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Entry point for raw touch events. It returns touchAction's result for ACTION_MOVE and true
	 * in every other case, including when an exception is caught and printed.
	 */
	public boolean touchPan(MotionEvent event) {
		try {
			int eventType=-1;
			Point touchpoint = mMatrixEngine.touch2Image(event);
			
			// The mask removes the pointer-index bits, so any extra finger going down or up
			// matches the POINTER_1 cases, whose values equal the plain pointer down and up codes.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// When first finger touches screen
			case MotionEvent.ACTION_DOWN:
				// Each new touch resets the reference point, the click point, the scroll axis lock
				// and firstScroll, so every gesture detects its own direction.
				startTouchX = event.getX();
				startTouchY = event.getY();
				lastClickPoint.x = (int)startTouchX;
				lastClickPoint.y = (int)startTouchY;
				scrollMode = SCROLL_NONE;
				firstScroll = true;
				if(Options.clickSound){
					if(mp == null)
						mp = MediaPlayer.create(mContext, R.raw.click);	
					mp.start();
				}
				break;
			// When multi-finger touches screen
			case MotionEvent.ACTION_POINTER_1_DOWN:
				fingers2OnDown = true;
				// The current matrix becomes the zoom base, and the spacing and midpoint are taken
				// from pointers 0 and 1.
				mMatrixEngine.saveMatrix();
				oldDst = spacing(event);
				mid.set((int)(event.getX(0) + event.getX(1)) / 2, (int)(event.getY(0) + event.getY(1)) / 2);
				break;
			case MotionEvent.ACTION_MOVE:
				if (fingers2OnDown) {
					// Change the scale size
					eventType = TA_ZOOM;
				} else {
					if (longPressed) {
						// Mouse Drag&Drop
						eventType = TA_DRAG;
					}else {
						// Mouse Move
						eventType = TA_MOVEPOINT;						
					}
				}
				return touchAction(event,eventType);
			case MotionEvent.ACTION_POINTER_1_UP:
				// After this, the remaining finger's moves go to TA_MOVEPOINT. moveToLeftTop runs
				// only if a zoom step actually happened.
				fingers2OnDown = false;
				if (zooming) {
					mMatrixEngine.moveToLeftTop();
					zooming = false;
				}
				break;
			// When last finger left the screen
			case MotionEvent.ACTION_UP:
				// Only long-press touches act on release. A drag ends with the left release that
				// pairs with the press sent when the drag began.
				if (longPressed) {
					if (dragging) {
						// Up the Mouse after Drag
						mRemoteView.ICABSendMouse(ICAB_MOUSE_LBUTTON,touchpoint.x,touchpoint.y);
						dragging = false;
					} else {
						// If longpressed a long time window will popup( so
						// event.MOVE) or ACTION UP will be triggered at the end
						touchAction(event,TA_LOGNPRESSED);
					}
					longPressed = false;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}


	/** Search SINGLE click
	 * 
	 */
	public void SingleClick(MotionEvent event) {
		try {
			// Sends a left press (0x9000) and then its release (0x1000) at the touch's image
			// point.
			Point tp = mMatrixEngine.touch2Image(event);

			if (!Options.cursor) {
				mRemoteView.ICABSendMouse(ICAB_MOUSE_PRESS | ICAB_MOUSE_LBUTTON, tp.x, tp.y);
				mRemoteView.ICABSendMouse(ICAB_MOUSE_LBUTTON, tp.x, tp.y);
			} else {
				mRemoteView.ICABSendMouse(ICAB_MOUSE_PRESS | ICAB_MOUSE_LBUTTON, tp.x, tp.y);
				mRemoteView.ICABSendMouse(ICAB_MOUSE_LBUTTON, tp.x, tp.y);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Search DOUBLE click
	 */
	public void DoubleClick(MotionEvent event) {
		try {
			// Sends two left press/release pairs back to back at the same image point.
			Point tp = mMatrixEngine.touch2Image(event);

			if (!Options.cursor) {
				// Do NOT Move Mouse before click

				mRemoteView.ICABSendMouse(ICAB_MOUSE_PRESS | ICAB_MOUSE_LBUTTON, tp.x, tp.y);
				mRemoteView.ICABSendMouse(ICAB_MOUSE_LBUTTON, tp.x, tp.y);

				mRemoteView.ICABSendMouse(ICAB_MOUSE_PRESS | ICAB_MOUSE_LBUTTON, tp.x, tp.y);
				mRemoteView.ICABSendMouse(ICAB_MOUSE_LBUTTON, tp.x, tp.y);
			} else {
				mRemoteView.ICABSendMouse(ICAB_MOUSE_PRESS | ICAB_MOUSE_LBUTTON, tp.x, tp.y);
				mRemoteView.ICABSendMouse(ICAB_MOUSE_LBUTTON, tp.x, tp.y);

				mRemoteView.ICABSendMouse(ICAB_MOUSE_PRESS | ICAB_MOUSE_LBUTTON, tp.x, tp.y);
				mRemoteView.ICABSendMouse(ICAB_MOUSE_LBUTTON, tp.x, tp.y);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Search LONG PRESSED
	 * @param event
	 */
	public void LongPress(MotionEvent event) {
		try {
			// Moves the reference point to the long-press position, so the 10 px drag threshold in
			// touchAction is measured from here.
			startTouchX = event.getX();
			startTouchY = event.getY();
			longPressed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Euclidean distance between pointers 0 and 1, so the event must hold at least two pointers.
	 * For example, (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public void setLastCliPoint(Point point){
		// Copies the coordinates into the held Point instead of keeping the caller's object.
		lastClickPoint.set(point.x, point.y);
	}
	public Point getLastClickPoint(){
		return lastClickPoint;
	}
	
	/**
	 * Direction codes shared by detectScrollMode, direction and scroll. In scrollMode, SCROLL_NONE
	 * means no axis is locked yet.
	 */
	private static final int SCROLL_NONE = -1; 
	private static final int SCROLL_UP = 0;
	private static final int SCROLL_DOWN = 1;
	private static final int SCROLL_LEFT = 2;
	private static final int SCROLL_RIGHT = 3;
	
	private static final int SCROLL_HORIZONTAL = 0;
	private static final int SCROLL_VERTICAL = 1; 
	/**
	 * Holds SCROLL_HORIZONTAL or SCROLL_VERTICAL once detectScrollMode locks an axis; ACTION_DOWN
	 * resets it to SCROLL_NONE.
	 */
	private int scrollMode;  //HORIZONTAL  or VERTICAL
	/**
	 * True from ACTION_DOWN until the first wheel event is sent.
	 */
	private boolean firstScroll = false;
	
	/**
	 * The axis is locked on the first movement over 10 px, taken from the larger component. After
	 * that only that axis reports, once it passes 20 px. A move of (15,5) locks horizontal but
	 * still returns SCROLL_NONE.
	 */
	private int detectScrollMode(float sx, float sy, float ex, float ey) {
		int direction = SCROLL_NONE;
		switch (scrollMode) {
		case SCROLL_HORIZONTAL:
			// In touchAction's call, sx and sy are the new point and ex and ey the reference. So a
			// finger moving right by more than 20 px gives SCROLL_LEFT, and one moving down gives
			// SCROLL_UP.
			if (sx - ex > 20) {
				direction = SCROLL_LEFT;
			} else if (ex - sx > 20) {
				direction = SCROLL_RIGHT;
			}
			break;
		case SCROLL_VERTICAL:
			if (sy - ey > 20) {
				direction = SCROLL_UP;
			} else if (ey - sy > 20) {
				direction = SCROLL_DOWN;
			}
			break;
		default:
			float x = Math.abs(sx - ex);
			float y = Math.abs(sy - ey);
			// When the two components are equal, the vertical axis is locked. The recursive call
			// then runs once in the locked mode, because scrollMode is now set.
			if ((float) Math.sqrt(x * x + y * y) > 10) {
				if (x > y) {
					scrollMode = SCROLL_HORIZONTAL;
				} else {
					scrollMode = SCROLL_VERTICAL;
				}
				direction = detectScrollMode(sx,sy,ex,ey);
			}
			break;
		} 
		return direction;
	}
	
	/**
	 * Picks the dominant axis and returns SCROLL_NONE when both components are equal.
	 */
	public int direction(float sx, float sy, float ex, float ey){
		float x = Math.abs(sx - ex);
		float y = Math.abs(sy - ey);
		// For example, (0,0) to (3,-8): y dominates and sy > ey, so the result is SCROLL_UP.
		if (Math.abs(y) > Math.abs(x)) {
			if (sy > ey) {
				return SCROLL_UP;
			} else if (sy < ey) {
				return SCROLL_DOWN;
			}
		} else if (x > y) {
			if (sx > ex) {
				return SCROLL_LEFT;
			} else if (sx < ex) {
				return SCROLL_RIGHT;
			}
		}
		return SCROLL_NONE;
	}
	
	
	public void scroll(MotionEvent event, float sx, float sy, float ex,
			float ey, float scale) {
		Point mPoint = mMatrixEngine.touch2Image(event);

		// The arguments are swapped, so the end point is treated as the start. A finger moving
		// from sy=100 to ey=40 gives direction(ex,40,sx,100), which is SCROLL_DOWN.
		int direction = direction(ex, ey, sx, sy);
		// The target is the raw screen x plus the image x, and the image y multiplied by scale.
		// Unlike detectScrollMode there is no threshold here, so any dominant axis produces an
		// event.
		mPoint.set((int) event.getRawX() + mPoint.x, (int) (mPoint.y * scale));

		switch (direction) {
		case SCROLL_UP:
			if (firstScroll) {
				firstScroll = false;
				mRemoteView.ICABSendMouse(ICAB_MOUSE_MOVE, mPoint.x, mPoint.y);
			}
			mRemoteView.ICABSendMouse(ICAB_MOUSE_WHEEL_UP,mPoint.x, mPoint.y);
			break;
		case SCROLL_DOWN:
			if (firstScroll) {
				firstScroll = false;
				mRemoteView.ICABSendMouse(ICAB_MOUSE_MOVE, mPoint.x, mPoint.y);
			}
			mRemoteView.ICABSendMouse(ICAB_MOUSE_WHEEL_DOWN, mPoint.x, mPoint.y);
			break;
		case SCROLL_LEFT:
			// Each horizontal call sends two key down/up pairs.
			for (int i = 0; i < 2; i++) {
				mRemoteView.ICABSendKeyboard(CyKeyboardEngine.KEY_DOWN, 0xCB);
				mRemoteView.ICABSendKeyboard(CyKeyboardEngine.KEY_UP, 0xCB);
			}
			break;
		case SCROLL_RIGHT:
			for (int i = 0; i < 2; i++) {
				mRemoteView.ICABSendKeyboard(CyKeyboardEngine.KEY_DOWN, 0xCD);
				mRemoteView.ICABSendKeyboard(CyKeyboardEngine.KEY_UP, 0xCD);
			}
			break;
		}
	
	}
	
}
