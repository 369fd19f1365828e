package com.zenrono;

import android.view.View;
import android.widget.ImageView;

/**
 * Row holder for the detail gallery: keeps the row's ImageView lookup.
 */
public class DetailImageViewCache {

	private View baseView;
	private ImageView imageView;

	public DetailImageViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.detail_pic_imageitem);
		}
		return imageView;
	}
}
