/*
 * Shows a list of image urls, passed as a serializable ArrayList extra under
 * com.android.contacts.action.LIST_ALL_CONTACTS, in a Gallery. PicAdapter tags each ImageView with
 * its url and asks AsyncImageLoader for the image: a cached one is set at once, otherwise the icon
 * shows until the loader's main-thread callback finds the view by that tag.
 */
package com.zenrono;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenvolio.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the lawyer's pictures, whose urls LawerDetail hands on, in a gallery.
 */
public class Pics extends Activity {
	Gallery gallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pics);
		findViewById(R.id.pic_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Pics.this.onBackPressed();
			}
		});
		gallery = (Gallery) findViewById(R.id.pic_gallery);
		@SuppressWarnings("unchecked")
		ArrayList<String> pics = (ArrayList<String>) getIntent().getSerializableExtra(
				"com.android.contacts.action.LIST_ALL_CONTACTS");
		// Without the extra the gallery gets no adapter and stays empty.
		if (pics != null) {
			gallery.setAdapter(new PicAdapter(pics));
		}
	}

	class PicAdapter extends ArrayAdapter<String> {
		private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

		public PicAdapter(List<String> pics) {
			super(Pics.this, 0, pics);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is an ImageView this method returned before, and findViewById
			// also matches a view's own id, so a recycled row resolves to that same ImageView.
			ImageView imageView = (ImageView) (convertView == null
					? getLayoutInflater().inflate(R.layout.pic_item, null)
					: convertView).findViewById(R.id.pic_imageitem);
			String imageUrl = getItem(position);
			// The tag lets a late image find the view that still shows its url.
			imageView.setTag(imageUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							// Looked up by tag rather than through the captured view, because that
							// view may by now show another url; with no match the image is not
							// set, though it stays in the loader's cache.
							ImageView imageViewByTag = (ImageView) gallery.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage == null) {
				imageView.setImageResource(R.drawable.icon);
			} else {
				imageView.setImageDrawable(cachedImage);
			}
			return imageView;
		}
	}
}
