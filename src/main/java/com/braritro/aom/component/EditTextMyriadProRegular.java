/*
 * EditText that draws its text in regular Myriad Pro from the app assets when built from a layout,
 * meaning through either constructor with attributes; one built with just a Context keeps the
 * platform typeface.
 */
package com.braritro.aom.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class EditTextMyriadProRegular  extends EditText {
	
	private static final String TAG = "TextView";
	private Typeface typeface;

	public EditTextMyriadProRegular(Context context) {
		super(context);
	}

	public EditTextMyriadProRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context);
	}

	public EditTextMyriadProRegular(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context);
	}

	private boolean setCustomFont(Context context) {
		try {
			if(null == typeface) {
				typeface = Typeface.createFromAsset(context.getAssets(), "fonts/MyriadPro-Regular.otf");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Could not get typeface: " + e.getMessage());
			return false;
		}

		setTypeface(typeface);
		return true;
	}
}
