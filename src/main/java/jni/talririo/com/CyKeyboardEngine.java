/*
 * Turns soft keyboard input on a focusable view into keyboard events of a CyRemoteView session.
 * initEditText binds the view and the input method manager; without it, KeyboardHandler does
 * nothing and every send is dropped. Committed text goes through typeText: plain characters as
 * unicode, or as scancodes while Ctrl, Alt or Win is held. Enter and Backspace go through sendKey.
 * sendKey wraps each key in down and up events of the held modifiers. Copy, cut and paste hold
 * Ctrl for a single key. onDestory hides the keyboard and drops the view, after which all input is
 * ignored.
 */
package jni.talririo.com;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard of a remote view. What is typed goes to the session: text as unicode, Enter
 * and Backspace as their keys, and while Ctrl, Alt or Win is held each key is sent as its
 * scancode between the held keys' down and up.
 */
public class CyKeyboardEngine extends View {

	public interface OnKeyboardChangeListener {
		void onShow();

		void onHide();
	}

	// Keyboard flags and scancodes of the session, as ICABSendCtrlAltS uses them.
	static final int KEY_DOWN = 0x4000;
	static final int KEY_UP = 0x8000;
	static final int KEY_EXTENDED = 0x0100;
	static final int SCAN_CTRL = 29;
	static final int SCAN_ALT = 56;
	static final int SCAN_WIN = 0x5B;
	static final int SCAN_ENTER = 28;
	static final int SCAN_BACKSPACE = 14;

	/**
	 * Told on each change that KeyboardHandler makes, whether shown or hidden.
	 */
	public OnKeyboardChangeListener onKeyboardChangeListener;
	private CyRemoteView mRemoteView;
	private InputMethodManager mInputMethodManager;
	/**
	 * What KeyboardHandler last set, not a reading of the input method's state.
	 */
	private boolean mShown = false;
	/**
	 * The modifiers stay set until pressCtrl, pressAlt or pressWin clears them, so every key typed
	 * in between carries them.
	 */
	private boolean mCtrl = false;
	private boolean mAlt = false;
	private boolean mWin = false;

	public CyKeyboardEngine(Context context) {
		super(context);
	}

	public void initEditText(Context context, CyRemoteView remoteView) {
		mRemoteView = remoteView;
		mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Opens or closes the keyboard. Returns false when it was already so.
	 */
	public boolean KeyboardHandler(boolean show) {
		// Before initEditText, or when the asked state is already the current one, this returns
		// false and calls nothing.
		if (mInputMethodManager == null || show == mShown)
			return false;
		mShown = show;
		if (show) {
			// Focus comes first so that the input method attaches to this view.
			requestFocus();
			mInputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
			if (onKeyboardChangeListener != null)
				onKeyboardChangeListener.onShow();
		} else {
			mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
			if (onKeyboardChangeListener != null)
				onKeyboardChangeListener.onHide();
		}
		return true;
	}

	public void copy() {
		sendWithCtrl('c');
	}

	public void cut() {
		sendWithCtrl('x');
	}

	public void paste() {
		sendWithCtrl('v');
	}

	public void pressCtrl(boolean flag) {
		mCtrl = flag;
	}

	public void pressAlt(boolean flag) {
		mAlt = flag;
	}

	public void pressWin(boolean flag) {
		mWin = flag;
	}

	public void onDestory() {
		KeyboardHandler(false);
		// With mRemoteView null, each send path returns at its first check.
		onKeyboardChangeListener = null;
		mRemoteView = null;
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// No suggestions, and no full-screen extract editor. Text reaches the session only through
		// the overridden calls below.
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE;
		return new BaseInputConnection(this, false) {
			@Override
			public boolean commitText(CharSequence text, int newCursorPosition) {
				typeText(text);
				return true;
			}

			@Override
			public boolean deleteSurroundingText(int beforeLength, int afterLength) {
				// Each character deleted before the cursor becomes one Backspace; afterLength is
				// ignored.
				for (int i = 0; i < beforeLength; i++)
					sendKey(SCAN_BACKSPACE);
				return true;
			}

			@Override
			public boolean sendKeyEvent(KeyEvent event) {
				// Key events from the input method take the normal dispatch path and so reach
				// onKeyDown.
				return dispatchKeyEvent(event);
			}
		};
	}

	// Back closing the open keyboard is taken here, so that mShown and the remote view follow.
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK || !mShown)
			return super.onKeyPreIme(keyCode, event);
		// Both down and up are used up here so that nothing else acts on Back. The keyboard is
		// hidden on up.
		if (event.getAction() == KeyEvent.ACTION_UP)
			KeyboardHandler(false);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			sendKey(SCAN_ENTER);
			return true;
		case KeyEvent.KEYCODE_DEL:
			sendKey(SCAN_BACKSPACE);
			return true;
		default:
			int c = event.getUnicodeChar();
			// A key with no character (getUnicodeChar 0) is left to the View.
			if (c == 0)
				return super.onKeyDown(keyCode, event);
			typeText(String.valueOf((char) c));
			return true;
		}
	}

	void typeText(CharSequence text) {
		if (mRemoteView == null)
			return;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A newline is sent as the Enter key, even while modifiers are held.
			if (c == '\n') {
				sendKey(SCAN_ENTER);
			} else if (mCtrl || mAlt || mWin) {
				int[] code = mRemoteView.ICABScancodeForAscii(c);
				if (code != null)
					sendKey(code[0]);
			} else {
				// One UTF-16 unit per call, so a character outside the BMP goes as two calls.
				mRemoteView.ICABSendUnicode((short) c);
			}
		}
	}

	private void sendWithCtrl(char c) {
		if (mRemoteView == null)
			return;
		int[] code = mRemoteView.ICABScancodeForAscii(c);
		if (code == null)
			return;
		// The user's own Ctrl state is put back afterwards. A held Alt or Win is sent along too.
		boolean held = mCtrl;
		mCtrl = true;
		sendKey(code[0]);
		mCtrl = held;
	}

	// The key between the held modifiers: theirs down, the key down and up, theirs up.
	private void sendKey(int scanCode) {
		if (mRemoteView == null)
			return;
		// Modifiers go down in the order Ctrl, Alt, Win, and come up in the reverse order.
		if (mCtrl)
			mRemoteView.ICABSendKeyboard(KEY_DOWN, SCAN_CTRL);
		if (mAlt)
			mRemoteView.ICABSendKeyboard(KEY_DOWN, SCAN_ALT);
		if (mWin)
			mRemoteView.ICABSendKeyboard(KEY_DOWN | KEY_EXTENDED, SCAN_WIN);
		mRemoteView.ICABSendKeyboard(KEY_DOWN, scanCode);
		mRemoteView.ICABSendKeyboard(KEY_UP, scanCode);
		if (mWin)
			mRemoteView.ICABSendKeyboard(KEY_UP | KEY_EXTENDED, SCAN_WIN);
		if (mAlt)
			mRemoteView.ICABSendKeyboard(KEY_UP, SCAN_ALT);
		if (mCtrl)
			mRemoteView.ICABSendKeyboard(KEY_UP, SCAN_CTRL);
	}
}
