/*
 * Plain mutable bean holding four strings of a push message: channel id, source id, phone type and
 * content. The fields are public and also exposed through getters and setters, so both paths read
 * and write the same values. Nothing is validated or defaulted, so every field starts null.
 */
package com.lanravik.imhereobdsmartbox.record.magicbox.bean;

public class MagicPushMesage {
    public String channelid;
    public String sourceid;
    public String phonetype;
    public String content;


    public String getChannelid() {
        return channelid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public String getSourceid() {
        return sourceid;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public String getPhonetype() {
        return phonetype;
    }

    public void setPhonetype(String phonetype) {
        this.phonetype = phonetype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
