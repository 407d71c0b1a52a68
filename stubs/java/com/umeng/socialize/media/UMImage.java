// Stand-in for Umeng social 4.x (com.umeng.socialize) UMImage: a picture to share, from a local file or a web address.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage extends UMediaObject {

    public UMImage(Context context, String url) {
        super(url);
    }

    public UMImage(Context context, File file) {
        super(file.getAbsolutePath());
    }
}
