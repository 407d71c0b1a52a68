// Stand-in for Umeng social 4.x (com.umeng.socialize) UMVideo: a video page to share, with its thumbnail.
package com.umeng.socialize.media;

public class UMVideo extends UMediaObject {
    private UMImage thumb;

    public UMVideo(String url) {
        super(url);
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public UMImage getThumbImage() {
        return thumb;
    }
}
