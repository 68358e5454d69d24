package com.mobile.chopstick.portal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.LruCache;

import com.mobile.chopstick.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmaps: the shared defaults, loading from the network or from the picture folder, covers and
 * the portrait written to that folder. Nothing here throws; a bitmap that cannot be had is null.
 */
public final class ImageUtil {

	/** getBitmap mode: src is a URL. */
	public static final int IMG_URL = 0;
	/** getBitmap mode: src is a file name in the picture folder (a cover hash). */
	public static final int IMG_SD = 1;

	/** The portrait shown until the real one is loaded. */
	public static Bitmap mDefaultPortaitBitmap = null;
	/** The cover shown until the real one is loaded. */
	public static Bitmap mDefaultBookBitmap = null;

	private static final int TIMEOUT = 15000;

	// Path of the picture folder (R.string.pic_store_path); init replaces it with the resource.
	private static String sPicStorePath = "/sdcard/chopstick/pic/";

	// Downloaded bitmaps by URL, so a second request for the same URL needs no network.
	private static final LruCache<String, Bitmap> sUrlCache = new LruCache<String, Bitmap>(
			4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// The cache limit is in bytes. A 200×300 ARGB_8888 bitmap is 240,000 bytes, so about
			// 17 of them fit.
			return value.getByteCount();
		}
	};

	private ImageUtil() {
	}

	/**
	 * Reads the picture folder and the default bitmaps from the app's resources. Called once when
	 * the app starts.
	 */
	public static void init(Context context) {
		try {
			// On any failure the path keeps its default and the default bitmaps may stay null, so
			// callers must handle null.
			sPicStorePath = context.getString(R.string.pic_store_path);
			mDefaultPortaitBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.portrait);
			mDefaultBookBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_list_library_book);
		} catch (Exception e) {
			DebugLog.e("ImageUtil: resources not loaded " + e);
		}
	}

	/**
	 * The bitmap at src: downloaded (IMG_URL, cached by URL) or read from the picture folder
	 * (IMG_SD). null when src is empty or the bitmap cannot be had.
	 */
	public static Bitmap getBitmap(String src, int mode) {
		if (src == null || src.length() == 0) {
			return null;
		}
		try {
			if (mode == IMG_SD) {
				// src is appended to the folder path as it is.
				File file = new File(sPicStorePath + src);
				return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
			}
			// Only URL bitmaps are cached; folder files are decoded on every call.
			Bitmap cached = sUrlCache.get(src);
			if (cached != null) {
				return cached;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(src).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// A failed decode is not cached, so the next call tries the network again.
				if (bitmap != null) {
					sUrlCache.put(src, bitmap);
				}
				// The same Bitmap object is handed to every caller of this URL while it stays
				// cached.
				return bitmap;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			DebugLog.d("ImageUtil.getBitmap failed: " + src + " " + e);
			return null;
		}
	}

	/**
	 * A copy of bitmap with rounded corners; null for null.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Clears to transparent, so the corners outside the round rect stay transparent.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps the bitmap's pixels only where the round rect was painted.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Creates the folder and its parents if missing.
	 */
	public static void newFolder(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Writes bitmap as PNG to the picture folder under name (no extension). false when bitmap is
	 * null or the file cannot be written.
	 */
	public static boolean writeBitmap(String name, Bitmap bitmap) {
		if (bitmap == null || name == null) {
			return false;
		}
		newFolder(sPicStorePath);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(sPicStorePath + name);
			// PNG is lossless, so the quality value has no effect. name has no extension, so the
			// file has none.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			DebugLog.d("ImageUtil.writeBitmap failed: " + name + " " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Writes the user's portrait to the picture folder as "head".
	 */
	public static boolean writeHeadBitmap(Bitmap bitmap) {
		return writeBitmap("head", bitmap);
	}

	/**
	 * The image at uri scaled down so that its longer side is at most maxSize; null when it
	 * cannot be read.
	 */
	public static Bitmap createThumbnailBitmap(Context context, Uri uri, int maxSize) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// The first decode reads only the size and uses up the stream, so the stream is opened
			// again for the real decode.
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();
			int longer = Math.max(bounds.outWidth, bounds.outHeight);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			// Picks the largest power of two that keeps the decoded longer side at least maxSize.
			// Longer 3000 and maxSize 500 give 4, about 750 px, which is then scaled to 500 below.
			while (longer / (opts.inSampleSize * 2) >= maxSize) {
				opts.inSampleSize *= 2;
			}
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (bitmap == null) {
				return null;
			}
			longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
			// A bitmap already small enough is returned as decoded and is never scaled up.
			if (longer <= maxSize) {
				return bitmap;
			}
			float scale = (float) maxSize / longer;
			// Keeps the aspect ratio; Math.max keeps each side at least 1 pixel.
			return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		} catch (Exception e) {
			DebugLog.d("ImageUtil.createThumbnailBitmap failed: " + uri + " " + e);
			return null;
		}
	}
}
