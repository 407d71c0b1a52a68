/*
 * Fetches bitmaps by URL on short-lived background threads and keeps them in a map keyed by the
 * request string. Results come back through ImageCallback on the requesting thread, by way of a
 * Handler created there. A request string may carry ';width;height;radius' suffixes;
 * loadImageFromUrl parses them to cut the image into a circle and can round it again. The static
 * helpers decode with a sample size taken from a pixel budget, scale or crop, round corners, write
 * JPEG files, and rotate a file on disk to match its EXIF orientation. setImgSavepath names the
 * file that the isSave variants write.
 */
package com.zenvonex.bmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**@类标签： android
 * @类描述： 图片load工具
  */
public class AsyncImageLoader {
    private static final String tag = "AsyncImageLoader";
    /**
     * Entries stay until clearBitmap or clearFaceBitmap removes them. Every read and write in this
     * class locks the map itself, because loader threads put results into it while callers read
     * it.
     */
    private HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

    private String mSaveDir;
    private String mSaveFileName;

    /**
     * The two values are joined by plain concatenation, so saveDir must end with a separator, e.g.
     * '/sdcard/pics/' + 'head.jpg'. Until they are set, getImgSavepath returns 'nullnull'.
     */
    public void setImgSavepath(String saveDir, String saveFileName) {
        mSaveDir = saveDir;
        mSaveFileName = saveFileName;
    }

    public String getImgSavepath() {
        return mSaveDir + mSaveFileName;
    }

    /**
     * Drops only the cache's reference; the bitmap is not recycled here. Returns 0 when a non-null
     * bitmap was removed, and -1 for a null URL, a missing entry or a cached null.
     */
    public int clearBitmap(String imageUrl) {
        int ret = -1;
        if (null != imageUrl) {
            Bitmap bm;
            synchronized (imageCache) {
                bm = imageCache.remove(imageUrl);
            }
            System.gc();
            if (null != bm) {
                ret = 0;
            }
        }
        return ret;
    }

    public interface ImageCallback {

        public void imageLoaded(Bitmap imageDrawable, String imageUrl);
    }

    /**
     * Returns a cached bitmap at once. Otherwise it returns null and delivers the result later
     * through imageCallback. The Handler below binds to the calling thread's Looper, so this must
     * run on a thread that has one, such as the UI thread. If loading throws, only a log line is
     * written and the callback never runs.
     */
    public Bitmap loadBitmap(final String imageUrl, final ImageCallback imageCallback) {
        if (null == imageUrl) {
            return null;
        }
        synchronized (imageCache) {
            if (imageCache.containsKey(imageUrl)) {
                Bitmap cacheImage = imageCache.get(imageUrl);
                if (cacheImage != null) {
                    return cacheImage;
                }
            }
        }
        final Handler handler = new Handler() {

            public void handleMessage(Message message) {

                imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
            }
        };
        new Thread() {

            public void run() {

                Bitmap image = null;
                try {
                    // A null result from data that does not decode is stored too, but the lookup
                    // above treats a null value as a miss, so the next call fetches again.
                    image = loadImageFromUrl(imageUrl);
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, image);
                    }

                    Message message = handler.obtainMessage(0, image);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Log.e(tag, "loadImageFromUri:" + imageUrl + "failed");
                }
            }
        }.start();
        return null;
    }

    /**
     * Follows the two-argument overload. In addition, when isSave is set and a directory was
     * given, it writes a JPEG copy fitted into 100x100 to getImgSavepath(). A failed save is only
     * printed, and the callback still runs.
     */
    public Bitmap loadBitmap(final String imageUrl, final boolean isSave, final ImageCallback imageCallback) {
        if (null == imageUrl) {
            return null;
        }
        synchronized (imageCache) {
            if (imageCache.containsKey(imageUrl)) {
                Bitmap cacheImage = imageCache.get(imageUrl);
                if (cacheImage != null) {
                    return cacheImage;
                }
            }
        }
        final Handler handler = new Handler() {

            public void handleMessage(Message message) {

                imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
            }
        };
        new Thread() {

            public void run() {

                Bitmap image = null;
                try {
                    image = loadImageFromUrl(imageUrl);
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, image);
                    }
                    if (isSave && (null != mSaveDir)) {
                        String m_cache_picture_path = mSaveDir + mSaveFileName;
                        try {
                            comprassImageToFile(image, m_cache_picture_path, 100, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Message message = handler.obtainMessage(0, image);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Log.e(tag, "loadImageFromUri:" + imageUrl + "failed");
                }
            }
        }.start();
        return null;
    }

    public Bitmap loadBitmapNoComprass(final String imageUrl, final boolean isSave, final ImageCallback imageCallback) {
        if (null == imageUrl) {
            return null;
        }
        synchronized (imageCache) {
            if (imageCache.containsKey(imageUrl)) {
                Bitmap cacheImage = imageCache.get(imageUrl);
                if (cacheImage != null) {
                    return cacheImage;
                }
            }
        }
        final Handler handler = new Handler() {

            public void handleMessage(Message message) {

                imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
            }
        };
        new Thread() {

            public void run() {

                Bitmap image = null;
                try {
                    image = loadImageFromUrl(imageUrl);
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, image);
                    }
                    if (isSave && (null != mSaveDir)) {
                        String m_cache_picture_path = mSaveDir + mSaveFileName;
                        try {
                            // Passes width minus 4 and the full height as bounds, so
                            // comprassImageToFile always scales. A landscape 404x200 image is
                            // written at 400x198. For a portrait or square image both scale
                            // factors come out as 1, so the size is kept.
                            comprassImageToFile(image, m_cache_picture_path, image.getWidth() - 4, image.getHeight());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Message message = handler.obtainMessage(0, image);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Log.e(tag, "loadImageFromUri:" + imageUrl + "failed");
                }
            }
        }.start();
        return null;
    }


    /**
     * Answers through imageCallback for a null URL, a cache hit, a loaded image and a failed load
     * alike, each time by posting to this thread's Looper, so the callback never runs inside this
     * call. A null bitmap is replaced by the resource resId, and each result goes through
     * PhotoFile.toRoundBitmap before delivery.
     */
    public void loadBitmap(final Context context, final String imageUrl, final ImageCallback imageCallback, final int resId) {
        Bitmap image = null;
        final Handler handler = new Handler() {

            public void handleMessage(Message message) {
                if (message.obj == null) {
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
                    message.obj = bmp;
                }
                Bitmap mBmp = (Bitmap) message.obj;

                mBmp = PhotoFile.toRoundBitmap(mBmp);

                imageCallback.imageLoaded(mBmp, imageUrl);
            }
        };
        if (null == imageUrl) {
            Message message = handler.obtainMessage(0, image);
            handler.sendMessage(message);
            return;
        }
        synchronized (imageCache) {
            if (imageCache.containsKey(imageUrl)) {
                Bitmap cacheImage = imageCache.get(imageUrl);
                if (cacheImage != null) {
                    Message message = handler.obtainMessage(0, cacheImage);
                    handler.sendMessage(message);
                    return;
                }
            }
        }

        new Thread() {

            public void run() {

                Bitmap image = null;
                try {
                    image = loadImageFromUrl(imageUrl);
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, image);
                    }
                } catch (Exception e) {
                    image = null;
                    Log.e(tag, "loadImageFromUri:" + imageUrl + "failed");
                }
                Message message = handler.obtainMessage(0, image);
                handler.sendMessage(message);
            }
        }.start();
    }


    public static final String URI_DEVIDE = ";";

    /**
     * Accepts 'uri;width;height' or 'uri;width;height;radius', split on URI_DEVIDE; with fewer
     * than three parts the whole string is the URI. A bad number throws NumberFormatException to
     * the caller, and data that does not decode gives null.
     */
    public static Bitmap loadImageFromUrl(String url) throws Exception {
        if (null == url) {
            return null;
        }
        String[] strs = url.split(URI_DEVIDE);
        String imgUri = url;
        float roundPX = 0;
        int width = 0;
        int height = 0;
        if (strs.length >= 3) {
            imgUri = strs[0];
            width = Integer.parseInt(strs[1]);
            height = Integer.parseInt(strs[2]);
        }
        if (strs.length >= 4) {
            roundPX = Float.parseFloat(strs[3]);
        }

        Bitmap bitmap = null;
        URL aURL = new URL(imgUri);
        // The content is fetched twice. The bounds-only pass (inJustDecodeBounds) consumes the
        // first stream, so a fresh one is opened for the real decode.
        Object c = aURL.getContent();
        InputStream input = (InputStream) c;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(input, null, opts);
        input.close();
        c = aURL.getContent();
        input = (InputStream) c;
        // Keeps the decode near 512x512 = 262144 pixels. A 2048x1536 source gives ceil(sqrt(12)) =
        // 4, which is already a power of two, so it decodes at 512x384.
        opts.inSampleSize = computeSampleSize(opts, -1, 512 * 512);
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeStream(input, null, opts);
        input.close();

        if (bitmap == null) {
            return null;
        }
        Bitmap tempBitmap;
        // Reshapes only when both sizes are non-zero. scaleBitmap then returns a circular crop
        // whose side is the source's shorter edge, and a positive radius rounds that again through
        // getRCB. Each replaced bitmap was created in this method, so it is recycled here.
        if (width != 0 && height != 0) {
            tempBitmap = scaleBitmap(bitmap, width, height);
            bitmap.recycle();
            bitmap = tempBitmap;
            if (roundPX > 0) {
                tempBitmap = getRCB(bitmap, roundPX);
                bitmap.recycle();
                bitmap = tempBitmap;
            }
        }
        return bitmap;
    }

    /**
     * 根据图片的实际像素面积得到缩略图的采样率
     *
     * @param minSideLength 缩略图的最小边长，值为-1时表示不限制
     * @param maxNumOfPixels 缩略图的最大像素面积
     *
     * @return minSideLength和maxNumOfPixels最终取值的较大值
     */
    public static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        // Rounds the estimate up to a power of two when it is 8 or less (3 becomes 4, 5 becomes
        // 8), and up to a multiple of 8 above that (9 and 13 become 16, 17 becomes 24).
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * 根据图片的实际像素面积得到缩略图的采样率
     *
     * @param minSideLength 缩略图的最小边长，值为-1时表示不限制
     * @param maxNumOfPixels 缩略图的最大像素面积
     *
     * @return minSideLength和maxNumOfPixels最终取值的较大值
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {

        // lowerBound is the smallest factor that brings width times height within maxNumOfPixels.
        // upperBound is the largest factor that keeps both sides at least minSideLength, or 128
        // when that is -1. Every caller in this class passes -1, and then each branch returns
        // lowerBound, e.g. 4000x3000 with a 1000000 budget gives ceil(sqrt(12)) = 4.
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {

            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Returns false for a null bitmap or path, a bound of zero or less, or a file that cannot be
     * opened. Otherwise it writes a quality-100 JPEG and returns true; flush and close errors are
     * only printed. It scales through getscaleBitmap only when a side exceeds its bound, e.g.
     * 800x600 into 100x100 is written at 100x75.
     */
    public static boolean comprassImageToFile(Bitmap src, String desFilePath, int maxWidth, int maxHeight) {
        if ((null == src) || (null == desFilePath) || maxWidth <= 0 || maxHeight <= 0) {
            return false;
        }
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        Bitmap bitmap = src;
        if (src.getWidth() > maxWidth || src.getHeight() > maxHeight) {
            bitmap = getscaleBitmap(src, maxWidth, maxHeight);
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(desFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // the caller still owns src, only the scaled copy is released here
        if (bitmap != src && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return true;
    }

    /**
     * Decodes the file with a sample size aimed at maxWidth*maxHeight pixels, then lets the Bitmap
     * overload fit and write it. This method created the decoded bitmap, so it recycles it here.
     * Any exception gives false. For example, 4000x3000 with 1000x1000 bounds decodes at sample 4
     * to 1000x750, which fits and is written unscaled.
     */
    public static boolean comprassImageToFile(String srcFilePath, String desFilePath,
            int maxWidth, int maxHeight) {

        try {
            URL aURL = new URL("file://" + srcFilePath);
            Object c = aURL.getContent();
            InputStream input = (InputStream) c;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(input, null, opts);
            input.close();
            c = aURL.getContent();
            input = (InputStream) c;
            opts.inSampleSize = computeSampleSize(opts, -1, maxWidth * maxHeight);
            opts.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeStream(input, null, opts);
            input.close();
            boolean result = comprassImageToFile(bitmap, desFilePath, maxWidth, maxHeight);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
	
	
	/**
	 * 把图片制作成圆角的图片
	 * @param bitmap 需要修改的图片 
	 * @param roundPX 使圆角的度
	 * @return 圆角图片
	 */
	public static Bitmap getRCB(Bitmap bitmap, float roundPX){
		
		// Draws into a new ARGB_8888 bitmap of the same size and leaves the source untouched, so
		// the caller still owns and recycles it.
		Bitmap dstbmp = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstbmp);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPX, roundPX, paint);

		// The opaque rounded rectangle is a mask. With SRC_IN, source pixels are kept only where
		// the mask was drawn, the corners stay transparent, and the mask colour itself never
		// shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return dstbmp;
	}
	

    /**
     * 按比例缩放图片
     *
     * @param srcBitmap 原图
     * @param width 横图的目标宽度
     * @param height 竖图的目标高度
     * @return 新的bitmap
     */
    public static Bitmap getscaleBitmap(Bitmap srcBitmap, int width, int height) {
        // Fits only the longer side. A landscape source takes the given width, a portrait or
        // square one takes the given height, and the other side follows the aspect ratio, e.g.
        // 800x600 with width 100 gives 100x75. The source may be enlarged as well as shrunk.
        float bitmapWidth = srcBitmap.getWidth();
        float bitmapHeight = srcBitmap.getHeight();

        float scaleWidth = 0.0f;
        float scaleHeight = 0.0f;
        if (bitmapWidth > bitmapHeight) {
            scaleWidth = width;
            scaleHeight = ((float) width * bitmapHeight) / bitmapWidth;
        } else {
            scaleHeight = height;
            scaleWidth = ((float) height * bitmapWidth) / bitmapHeight;
        }

        float widthRate = scaleWidth / bitmapWidth;
        float heightRate = scaleHeight / bitmapHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(widthRate, heightRate);

        Bitmap bitmapNew = Bitmap.createBitmap(srcBitmap, 0, 0, (int) bitmapWidth, (int) bitmapHeight, matrix, true);

        return bitmapNew;
    }

    public static Bitmap scaleBitmap(Bitmap srcBitmap, int width, int height) {
        return scaleBitmap(srcBitmap, width, height, true);
    }

    /**
     * Produces a square the size of the source's shorter edge, with a corner radius of half that
     * edge, so the image comes out as a circle on a transparent background. A landscape source is
     * cropped around its horizontal centre, e.g. 300x200 takes columns 50 to 250. A portrait
     * source takes the top square.
     */
    public static Bitmap scaleBitmap(Bitmap srcBitmap, int width, int height, boolean bClipCenter) {
        final int srcWidth = srcBitmap.getWidth();
        final int srcHeight = srcBitmap.getHeight();
        int roundPx;

        float dst_left, dst_top, dst_right, dst_bottom, src_left, src_top, src_right, src_bottom;
        if (srcWidth <= srcHeight) {
            roundPx = srcWidth / 2;

            src_left = 0;
            src_top = 0;
            src_right = srcWidth;
            src_bottom = srcWidth;

            dst_left = 0;
            dst_top = 0;
            dst_right = srcWidth;
            dst_bottom = srcWidth;
        } else {
            roundPx = srcHeight / 2;
            float clip = (srcWidth - srcHeight) / 2;

            src_left = clip;
            src_right = srcWidth - clip;
            src_top = 0;
            src_bottom = srcHeight;

            dst_left = 0;
            dst_top = 0;
            dst_right = srcHeight;
            dst_bottom = srcHeight;
        }

        Bitmap output = Bitmap.createBitmap((int) dst_right, (int) dst_bottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) src_left, (int) src_top, (int) src_right, (int) src_bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcBitmap, src, dst, paint);

        return output;
    }

    /**
     * 去除缓存中键包含指定字符串的图片
     */
    public void clearFaceBitmap(String uri) {
        // Removes every entry whose key contains uri. A removal invalidates the iterator, so the
        // method restarts through a recursive call, one level per removed entry; that call
        // re-enters the lock it already holds. A null uri throws as soon as any entry exists.
        synchronized (imageCache) {
            Iterator iter = imageCache.entrySet().iterator(); // 获得map的Iterator
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                if (key.contains(uri)) {
                    imageCache.remove(key);
                    clearFaceBitmap(uri);
                    return;
                }
            }
        }
    }

    /**
     * Rewrites the file in place, rotated by its EXIF angle. It rewrites even at 0 degrees, and
     * because the decode uses a sample size of 2, the saved image has about half the width and
     * height.
     */
    public static void rotateImage(String path) {
        int degree = 0;
        degree = readPictureDegree(path);
        rotaingImageAndSaveToFile(degree, path);
    }
	
	/*
	 * 读取图片的旋转的角度
	 *
	 * @param path 图片绝对路径
	 * @return 图片的旋转角度
	 */
    private static int readPictureDegree(String path) {
        // Only the 90, 180 and 270 orientation tags map to an angle. Normal, missing and mirrored
        // values, and read errors, give 0.
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    private static void rotaingImageAndSaveToFile(int angle, String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only decode returns null and just fills outWidth and outHeight. The real
        // decode then uses sample size 2, so 4000x3000 loads as 2000x1500. A null decode makes
        // bm.getWidth throw; that is printed, and with bm null nothing is written.
        Bitmap bm = BitmapFactory.decodeFile(pathName, options);

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        try {

            bm = BitmapFactory.decodeFile(pathName, options);
            int width = bm.getWidth();
            int height = bm.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
                bm = null;
            }
            System.gc();
            System.gc();
            System.gc();
            e.printStackTrace();
            return;
        }

        if (bm != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle);
            Bitmap resizedBitmap = null;
            try {
                // Rotates with filtering, so at 90 degrees a 2000x1500 bitmap becomes 1500x2000.
                // saveImageToFile recycles resizedBitmap itself, so the check after it finds that
                // bitmap already recycled.
                resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                int width = resizedBitmap.getWidth();
                int height = resizedBitmap.getHeight();
                saveImageToFile(pathName, resizedBitmap);
                if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                    resizedBitmap.recycle();
                    resizedBitmap = null;
                }
                boolean isRecycled = bm.isRecycled();
                if (bm != null && !isRecycled) {
                    bm.recycle();
                    bm = null;
                }
            } catch (OutOfMemoryError e) {
                // If the rotated copy cannot be allocated, both bitmaps are released and the file
                // is not rewritten.
                if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                    resizedBitmap.recycle();
                }
                boolean isRecycled = bm.isRecycled();
                if (bm != null && !isRecycled) {
                    bm.recycle();
                    bm = null;
                }
                System.gc();
                System.gc();
                System.gc();
                e.printStackTrace();
            }
        }

    }

    /**
     * Overwrites imagePath with a quality-100 JPEG and then recycles bm whether or not the write
     * succeeded, so callers must not use bm afterwards. Errors are only printed.
     */
    private static void saveImageToFile(String imagePath, Bitmap bm) {
        if (null == bm) {
            return;
        }
        try {
            File file = new File(imagePath);
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
            bm = null;
            System.gc();
            System.gc();
            System.gc();
        }
    }
}
