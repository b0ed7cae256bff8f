package com.braritro.aom.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the progress image of the progress dialog.
 */
public class GifImageView extends ImageView {

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImageResource(int resId) {
		setImageResource(resId);
	}
}
