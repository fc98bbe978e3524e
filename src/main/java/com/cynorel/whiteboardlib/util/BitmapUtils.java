/*
 * Decodes images from files, resources and assets at a reduced size, and scales bitmaps uniformly.
 * A bounds-only first pass reads the source size; computeDecodeOptions then combines a
 * power-of-two inSampleSize with a density ratio so that the decoder outputs roughly the target
 * size in RGB_565.
 */
package com.cynorel.whiteboardlib.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.WindowManager;

import java.io.InputStream;

public class BitmapUtils {

	public static Bitmap decodeScaledFile(Context context, String filePath, float scale) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		// The target is capped at the screen size. Example: scale 0.5 on a 4000x3000 image with a
		// 1080x1920 screen gives a target of min(1080, 2000) x min(1920, 1500) = 1080x1500.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		int scaledWidth = (int)(opts.outWidth * scale);
		int scaledHeight = (int)(opts.outHeight * scale);

		Bitmap bitmap = BitmapFactory.decodeFile(filePath, computeDecodeOptions(context, opts, Math.min(screenWidth, scaledWidth), Math.min(screenHeight, scaledHeight)));
		// null when the file is not a decodable image
		if (bitmap != null) {
			Log.e("xxx",""+bitmap.getByteCount());
		}
		return bitmap;
	}

	/**
	 * The first decode only fills outWidth and outHeight; computeDecodeOptions needs them.
	 */
	public static Bitmap decodeScaledResource(Context context, int id, int destWidth, int destHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), id, opts);

		opts = computeDecodeOptions(context, opts, destWidth, destHeight);

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id, opts);
		Log.e("xxx",""+bitmap.getByteCount());
		return bitmap;
	}

	/**等值缩放*/
	public static Bitmap scaleBitmap(Bitmap origin, boolean shouldRecycleOriginBitmap, int dstDesiredHeight, int dstDesiredWidth) {
		// The arguments are height first, then width. The smaller ratio keeps the aspect: 400x200
		// into 100x100 uses 0.25 and gives 100x50.
		int w = origin.getWidth();
		int h = origin.getHeight();
		float hScale = (float)dstDesiredHeight / h;
		float wScale = (float)dstDesiredWidth / w;
		float scale = Math.min(wScale, hScale);
		
		Matrix matrix =new Matrix();
		matrix.postScale(scale, scale);
		Bitmap result = Bitmap.createBitmap(origin, 0, 0, w, h, matrix, true);
		// The origin is recycled only after result has been created from it, and not when the
		// library returned the origin itself (an immutable bitmap at scale 1).
		if (shouldRecycleOriginBitmap && result != origin) {
			origin.recycle();
			return result;
		}
		return result;
	}

	public static BitmapFactory.Options computeDecodeOptions(Context context, BitmapFactory.Options options, int destWidth, int destHeight) {
		int density = context.getResources().getDisplayMetrics().densityDpi;
		// Example for 4000x3000 into 1000x1000: sample size 2, scale = max(4, 3) = 4, so inDensity
		// = 4/2×densityDpi scales the sampled 2000x1500 to 1000x750.
		options.inSampleSize = calculateInSampleSize(options, destWidth, destHeight);
		
		double scaleW = (double)options.outWidth/destWidth;
		double scaleH = (double)options.outHeight/destHeight;

		double scale = scaleW > scaleH ? scaleW : scaleH;
		
		options.inScaled = true;
		options.inDensity = (int) (density*scale/options.inSampleSize);
		options.inTargetDensity = density;
		
		options.inJustDecodeBounds = false;
		// Two bytes per pixel with no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		return options;
	}

	/**
	 * Returns a power of two and doubles only while both halved sides still exceed the target. For
	 * 4000x3000 into 1000x1000, the halves are 2000 and 1500; at 2 the height becomes 750, so it
	 * returns 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int destWidth, int destHeight){
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if(height > destHeight || width > destWidth){
			int halfH = height / 2;
			int halfW = width / 2;	
			while((halfH / inSampleSize) > destHeight && (halfW/ inSampleSize) > destWidth){
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
	

	public static Bitmap decodeAsset(Context context, String filename) {
		try {
			AssetManager am = context.getAssets();
			InputStream inputStream = am.open(filename);
			// A fresh Options object has outWidth and outHeight of 0, so here the sample size is
			// 1, the scale is 0 and inDensity is 0. Any exception, including a missing asset,
			// returns null.
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, computeDecodeOptions(context, new BitmapFactory.Options(), 10, 10));
			inputStream.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
}
