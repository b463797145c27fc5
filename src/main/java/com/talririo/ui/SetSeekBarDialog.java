/*
 * Dialog holding one seek bar whose progress is forwarded to a SeekBarProgressChanged callback
 * while the title shows the current value. SetDefault must be called before the dialog is first
 * shown, because onCreate wires up the bar only when a title is set.
 */
package com.talririo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import cloud.talririo.com.R;

public class SetSeekBarDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

	public int mProgress = 0;
	public String mTitle;
	public SeekBarProgressChanged mCallback;
	public interface SeekBarProgressChanged{
		public void onProgressChanged(int progress);
	}
	public SetSeekBarDialog(Context context) {
		super(context);
	}

	protected SetSeekBarDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SetSeekBarDialog(Context context, int theme) {
		super(context, theme);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setseekbar);
		if (mTitle != null) {
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(mTitle);
			final SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar_def);
			seekBar.setOnSeekBarChangeListener(this);
			// Set after the listener is attached, so a starting value other than the bar's current
			// one is also reported to the callback.
			seekBar.setProgress(mProgress);
			title.setText(mTitle);
		}
	}
	public void SetDefault(String title,int defProgress,SeekBarProgressChanged callback) {
		mTitle = title;
		mProgress = defProgress;
		mCallback = callback;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Exceptions from the callback or the view lookup are logged rather than thrown back into
		// the seek bar.
		try {
			if (mCallback!=null) {
				mCallback.onProgressChanged(progress);
			}
			if (mTitle!=null) {
				((TextView) findViewById(R.id.title)).setText("Fast<---"+progress+"--->Slow");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
}
