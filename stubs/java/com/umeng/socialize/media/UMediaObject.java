// Stand-in for Umeng social 4.x (com.umeng.socialize) UMediaObject: the picture or video a share carries.
package com.umeng.socialize.media;

public abstract class UMediaObject {
    private final String url;

    protected UMediaObject(String url) {
        this.url = url;
    }

    /** The file path or web address of the media. */
    public String toUrl() {
        return url;
    }
}
