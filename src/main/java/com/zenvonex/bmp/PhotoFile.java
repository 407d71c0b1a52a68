/*
 * Crops a bitmap to its centered square and passes it to AsyncImageLoader.getRCB with a radius of
 * half the side.
 */
package com.zenvonex.bmp;

import android.graphics.Bitmap;

/**@类标签： android
 * @类描述： 图片形状处理
  */
public class PhotoFile {

	/**
	 * 把图片制作成圆形的图片：取中间的正方形，再按半边长做圆角
	 * @param bitmap 原图
	 * @return 圆形图片
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		Bitmap square = bitmap;
		if (width != height) {
			// Example: a 300x200 bitmap gives side 200 and crop origin (50, 0), trimming 50px from
			// the left and from the right.
			square = Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
		}
		return AsyncImageLoader.getRCB(square, side / 2f);
	}
}
