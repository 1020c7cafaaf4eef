/*
 * Bitmap helpers for scaling, decoding from resources or files, mirroring, and computing a
 * screen-relative font size. Each transform builds a new Bitmap through Bitmap.createBitmap and a
 * Matrix rather than changing its input.
 */
package com.jalnerex.readtxt.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.jalnerex.readtxt.initconst.Const;

import java.io.File;

public class ImageUitl {

	public static int getFontSize(int baseSize) {
		// Scales against an 800-pixel reference height in float and truncates the result: base 30
		// on a 1280-high screen gives 48.
		int rate = (int) ((float) baseSize * Const.ScreenHight / 800.0F);
		return rate;
	}

	public static Bitmap getScaleImage(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postScale(scale, scale);// 设置比例
		Bitmap transBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return transBitmap;
	}

	public static Bitmap getScaleImage(Bitmap bitmap, float wight, float hight) {
		Bitmap transBitmap = null;
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.reset();
			// Per-axis factors reach the target size: scaling 200x100 to 100x100 uses 0.5 and 1.0.
			// A null bitmap returns null.
			matrix.postScale(wight / bitmap.getWidth(), hight / bitmap.getHeight());
			transBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}
		return transBitmap;
	}

	public static Bitmap getBitmapFromDrawable(Context context, int id) {
		Resources res = context.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res, id);
		return bmp;
	}

	public static Bitmap getBitmapFSD(String picPath) {
		File mFile = new File(picPath);
		// A missing file returns null, and decodeFile also returns null for data it cannot decode.
		if (mFile.exists()) {
			return BitmapFactory.decodeFile(picPath);
		} else
			return null;
	}

	/**
	 * Transform codes that setRegion switches on.
	 */
	static class Sprite {
		public static final int TRANS_NONE = 0;
		public static final int TRANS_MIRROR_ROT180 = 1;
		public static final int TRANS_MIRROR = 2;
		public static final int TRANS_ROT180 = 3;
		public static final int TRANS_MIRROR_ROT270 = 4;
		public static final int TRANS_ROT90 = 5;
		public static final int TRANS_ROT270 = 6;
		public static final int TRANS_MIRROR_ROT90 = 7;
	}

	public static Bitmap getMirror(Bitmap img) {
		return  setRegion(img, 0, 0, img.getWidth(), img.getHeight(),
				Sprite.TRANS_MIRROR);
	}

	private static Bitmap setRegion(Bitmap img, int x_src, int y_src, int width,
			int height, int transform) {
		Matrix matrix = new Matrix();
		Matrix mirror = new Matrix();
		Bitmap img1 = null;
		Rect src = new Rect();
		src.left = x_src;
		src.right = x_src + width;
		src.top = y_src;
		src.bottom = y_src + height;
		// Negating x flips the image from left to right.
		mirror.setValues(new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 });// 镜像矩阵
		// A code outside 0 to 7 matches no case and returns null.
		switch (transform) {
		case Sprite.TRANS_NONE:
			img1 = Bitmap.createBitmap(img, src.left, src.top, width, height,
					matrix, true);
			break;
		case Sprite.TRANS_MIRROR_ROT180:
			// postConcat followed by preRotate means points are rotated first and mirrored
			// afterwards, here and in the other mirrored rotations.
			matrix.postConcat(mirror);
			matrix.preRotate(180);
			img1 = Bitmap.createBitmap(img, src.left, src.top, width, height,
					matrix, true);
			break;
		case Sprite.TRANS_MIRROR:
			matrix.postConcat(mirror);
			img1 = Bitmap.createBitmap(img, src.left, src.top, width, height,
					matrix, true);
			break;
		case Sprite.TRANS_ROT180:
			matrix.preRotate(180);
			img1 = Bitmap.createBitmap(img, src.left, src.top, width, height,
					matrix, true);
			break;
		case Sprite.TRANS_MIRROR_ROT270:
			matrix.postConcat(mirror);
			matrix.preRotate(270);
			img1 = Bitmap.createBitmap(img, src.left, src.top, width, height,
					matrix, true);
			break;
		case Sprite.TRANS_ROT90:
			// Bitmap.createBitmap sizes the output to the transformed bounds, so 90 and 270
			// rotations swap width and height.
			matrix.preRotate(90);
			img1 = Bitmap.createBitmap(img, src.left, src.top, width, height,
					matrix, true);
			break;
		case Sprite.TRANS_ROT270:
			matrix.preRotate(270);
			img1 = Bitmap.createBitmap(img, src.left, src.top, width, height,
					matrix, true);
			break;
		case Sprite.TRANS_MIRROR_ROT90:
			matrix.postConcat(mirror);
			matrix.preRotate(90);
			img1 = Bitmap.createBitmap(img, src.left, src.top, width, height,
					matrix, true);
			break;
		}
		return img1;
	}
}
