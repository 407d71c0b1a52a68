// Stand-in for Umeng social 4.x (com.umeng.socialize) SocializeEntity: the share service (by descriptor)
// a share result belongs to.
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }
}
