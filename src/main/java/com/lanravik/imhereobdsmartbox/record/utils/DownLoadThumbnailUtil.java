/*
 * Builds a PNG thumbnail for a local image or video and saves it under the media-thumbnail
 * directory. createThumbnail chooses the decoder by type: images are downsampled with
 * BitmapFactory, and videos go through MediaMetadataRetriever, called by reflection. It then
 * writes the bitmap to a freshly named file and returns its absolute path. It returns null when
 * the path is null, the type is unknown, decoding yields nothing or writing fails.
 */
package com.lanravik.imhereobdsmartbox.record.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 生成本地图片、视频的缩略图并保存.
 */
public class DownLoadThumbnailUtil {
    private static final String TAG = DownLoadThumbnailUtil.class.getSimpleName();

    /**
     * 根据视频文件的路径获取本地视频截图.
     *
     * @param filePath            文件的路径
     * @return the bitmap bitmap类成员
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        // 获得视频截图
        Bitmap bitmap = null;
        // mediaMetadataRetriever是android中定义好的一个类，提供了统一
        // 的接口，用于从输入的媒体文件中取得帧和元数据
        Class<?> clazz = null;
        // Declared outside the try so the finally block can release the retriever whenever
        // construction succeeded, even if setDataSource or a frame grab throws.
        Object instance = null;
        // Any failure here, including a bad path or an unreadable file, is swallowed, and the
        // method then returns null or whatever bitmap was already obtained.
        try {
            clazz = Class.forName("android.media.MediaMetadataRetriever");
            instance = clazz.newInstance();

            Method method = clazz.getMethod("setDataSource", String.class);
            method.invoke(instance, filePath);

            // API 9 及以下使用 captureFrame
            if (Build.VERSION.SDK_INT <= 9) {
                // Up to API 9 only captureFrame is tried. Later versions prefer the embedded
                // picture and fall back to the no-argument getFrameAtTime when there is none or it
                // fails to decode.
                bitmap = (Bitmap) clazz.getMethod("captureFrame").invoke(instance);
            } else {
                byte[] data = (byte[]) clazz.getMethod("getEmbeddedPicture").invoke(instance);
                if (data != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                if (bitmap == null) {
                    bitmap = (Bitmap) clazz.getMethod("getFrameAtTime").invoke(instance);
                }
            }
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        } catch (InstantiationException e) {
        } catch (InvocationTargetException e) {
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } finally {
            // Release errors are ignored, so they never replace the bitmap already obtained.
            try {
                if (instance != null) {
                    clazz.getMethod("release").invoke(instance);
                }
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * 根据图片的路径获取本地图片截图
     *
     * @param filePath 文件的路径    图片的路径
     * @return the bitmap bitmap类成员
     */
    private static Bitmap createPictureThumbnail(String filePath) {
        // Samples by height only. The first decode just fills the bounds, then inSampleSize is
        // outHeight / 200, truncated. For example, a 1080-pixel-tall image gives 5, and anything
        // under 200 pixels gives 0, which is clamped to 1.
        int size = 200;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;

        options.inSampleSize = (int) (options.outHeight / (float) size);

        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }
        Bitmap bm = BitmapFactory.decodeFile(filePath, options);
        return bm;
    }

    /**
     * 创建缩略图并保存.
     *
     * @param filePath 文件的路径
     * @param type     文件类型 1 图片, 2 视频
     * @return the string 缩略图存储路径
     */
    public static String createThumbnail(String filePath, int type) {
        String filename = null;
        // A null path returns null without touching storage. Any other path creates the thumbnail
        // directory first, even when the type turns out to be unknown.
        if (filePath != null) {
            Bitmap bitmap = null;
            // 创建缩略图的根目录
            File thumbDir = new File(KeyConstants.STORAGE_LOCATION_MEDIA_THUMB);
            if (!thumbDir.exists()) {
                thumbDir.mkdirs();
            }
            // 根据请求的类型来执行指定的动作
            switch (type) {
                case 1:// 图片
                    bitmap = createPictureThumbnail(filePath);
                    break;
                case 2:// 视频
                    bitmap = createVideoThumbnail(filePath);
                    break;
                default:
                    break;
            }
            if (bitmap != null) {
                // The name is the current millisecond time, an underscore and a random number from
                // 0 to 9999, for example <millis>_4821.png. Two thumbnails made in the same
                // millisecond collide only if the random parts match.
                String header = System.currentTimeMillis() + "_" + (int) (Math.random() * 10000);
                File f = new File(thumbDir + "/" + header + ".png");
                FileOutputStream fOut = null;
                try {
                    try {
                        f.createNewFile();
                        fOut = new FileOutputStream(f);
                        // PNG is lossless, so the 90 does not change the output. filename is set
                        // only after compress and flush finish, so an IOException leaves the
                        // result null.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                        fOut.flush();
                        filename = f.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } finally {
                    try {
                        if (fOut != null) {
                            fOut.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return filename;
    }
}
