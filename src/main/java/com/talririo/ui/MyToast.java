/*
 * Toast with a custom layout, chosen by bPadMode between a phone and a pad variant, whose text
 * view is kept in mText so the setContent and show overloads can change its message.
 */
package com.talririo.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cloud.talririo.com.R;

public class MyToast  extends Toast{

	private boolean bPadMode = false;
	public MyToast(Context context, boolean bPadMode) {
		super(context);
		// Must be set before init, which reads it to pick the layout.
		this.bPadMode = bPadMode;
        init(context);
    }

    private TextView mText;

    private void init(Context context) {
        setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        setDuration(LENGTH_SHORT);

        View view;
		if(this.bPadMode == false){
			view = View.inflate(context, R.layout.mytoast, null);
		}else{
			view = View.inflate(context, R.layout.mytoastpad, null);
		}

		// Both layouts need a TextView with id toast_content.
		mText = (TextView) view.findViewById(R.id.toast_content);
        setView(view);
    }

    public void setContent(String string) {
        mText.setText(string);
    }

    public void setContent(int resId) {
        mText.setText(resId);
    }

    public void show(int resId) {
        mText.setText(resId);
        this.show();
    }

    public void show(String s) {
        mText.setText(s);
        this.show();
    }
}
