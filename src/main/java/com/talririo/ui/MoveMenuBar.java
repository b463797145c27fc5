/*
 * Keeps a menu bar's layout parameters for landscape and portrait. The params objects live in
 * static fields, so they last only as long as the process. Each orientation's left margin is also
 * saved to SharedPreferences named after the package. getMLayoutParamsWidth returns -1 when no
 * margin was saved for that orientation.
 */
package com.talririo.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

public class MoveMenuBar
{
	private Context mContext;
    private String TAG;
    int width;
    int height;
  
	private  SharedPreferences.Editor ed;
	
	public MoveMenuBar(Context context)
	{
		mContext = context;
	    TAG = mContext.getPackageName();
	}

	private static RelativeLayout.LayoutParams layoutlandparams = null;
	private static RelativeLayout.LayoutParams layoutportparams = null;

	public void saveLayoutParams(RelativeLayout.LayoutParams layout,boolean mLandscape)
	{
       SharedPreferences settings =  mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    
       if(mLandscape)
       {
    	   layoutlandparams = layout;
    	   width = layout.leftMargin;
       }
       else
       {
    	   layoutportparams = layout;
    	   width = layout.leftMargin;
       }
       // The key is "width_true" for landscape and "width_false" for portrait, built by
       // concatenating the boolean.
       String mWidth = "width_" + mLandscape;
       ed =settings.edit();
       ed.putInt(mWidth, width);
	   ed.commit();
	}
	
	public RelativeLayout.LayoutParams getLayoutParams(boolean mLandscape)
	{
		if(mLandscape)
			return layoutlandparams;
		else
			return layoutportparams;
	}

	public int getMLayoutParamsWidth(boolean mLandscape)
	{
		SharedPreferences settings =  mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		String mWidth = "width_" + mLandscape;
		width = settings.getInt(mWidth, -1);
		return width;
	}
}
