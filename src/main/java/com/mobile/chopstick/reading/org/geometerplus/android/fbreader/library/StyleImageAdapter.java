/*
 * Feeds a grid with the five bundled wallpaper assets, one square cell per asset path. getItem
 * returns that path and getItemId the position; getView reuses the ImageView it is handed or
 * builds a new one, then decodes the picture from the assets on every call, with no caching, and
 * leaves the cell empty when the asset cannot be opened.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The wallpaper grid of the background popup: the five wallpaper images in the order
 * ChangeBgStyleAction indexes its values and names by.
 */
public class StyleImageAdapter extends BaseAdapter {
	private static final String[] WALLPAPERS = {
			"wallpapers/leather.jpg", "wallpapers/sepia.jpg", "wallpapers/wood.jpg",
			"wallpapers/style01.jpg", "wallpapers/style02.jpg" };

	private final Context mContext;

	public StyleImageAdapter(Context context) {
		mContext = context;
	}

	public int getCount() {
		return WALLPAPERS.length;
	}

	public Object getItem(int position) {
		return WALLPAPERS[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			// The cell edge is 48 density-independent pixels turned into real pixels, so a density
			// of 2.0 gives 96 by 96 px.
			final int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		try {
			final InputStream stream = mContext.getAssets().open(WALLPAPERS[position]);
			imageView.setImageBitmap(BitmapFactory.decodeStream(stream));
			stream.close();
		} catch (IOException e) {
			// Clearing the image matters for a reused view, which would otherwise keep showing the
			// wallpaper of the row it last held.
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
