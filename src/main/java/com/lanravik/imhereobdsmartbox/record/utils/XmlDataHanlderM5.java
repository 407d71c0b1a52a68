/*
 * Uses the same SAX parsing as XmlDataHanlder, building one FileInfoVo per "file" element. Each
 * relative name is turned into an HTTP URL on the host taken from the record_m5_camera_host string
 * resource, and "jpeg" rather than "jpg" is taken as the photo format. Text is buffered across
 * characters calls and applied in handleText when each child element ends. getDatas returns null
 * until startDocument has run.
 */
package com.lanravik.imhereobdsmartbox.record.utils;

import com.lanravik.imhereobdsmartbox.FileInfoVo;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.smartboxhost.ProxyApplication;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlDataHanlderM5 extends DefaultHandler {
    private ArrayList<FileInfoVo> fileList;
    private FileInfoVo infoVo;
    private String preTag = null;// 作用是记录解析时的上一个节点名称
    private StringBuilder textBuf = new StringBuilder();

    public ArrayList<FileInfoVo> getDatas() {
        return fileList;
    }

    @Override
    public void startDocument() throws SAXException {
        fileList = new ArrayList<FileInfoVo>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        preTag = qName;
        // Resetting the buffer at every opening tag stops one child's text from leaking into the
        // next, since characters may deliver text in several chunks.
        textBuf.setLength(0);

        if ("file".equals(qName)) {
            infoVo = new FileInfoVo();
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        handleText();
        if ("file".equals(qName)) {
            fileList.add(infoVo);
            infoVo = null;
        }
        preTag = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (preTag != null) {
            textBuf.append(ch, start, length);
        }
    }

    private void handleText() throws SAXException {
        if (preTag != null && textBuf.length() > 0) {

            String data = textBuf.toString();

            if ("name".equals(preTag)) {
                infoVo.setFilePath("http://" + ProxyApplication.getAppContext().getString(R.string.record_m5_camera_host) + data);
                infoVo.setFileName(data.substring(data.lastIndexOf("/")+1));
                if(data.contains("/R/")) {
                    infoVo.setDataThree("rear");
                }else{
                    infoVo.setDataThree("front");
                }
            }

            if ("format".equals(preTag)) {
                // A format other than jpeg or MOV leaves fileType and dataTwo unset.
                if ("jpeg".equalsIgnoreCase(data)) {
                    infoVo.setFileType(1);
                    infoVo.setDataTwo(data);
                }else if ("MOV".equalsIgnoreCase(data)) {
                    infoVo.setFileType(2);
                    infoVo.setDataTwo(data);
                }
            }
            if ("size".equals(preTag)) {
                // A non-numeric size throws NumberFormatException out of the parse.
                infoVo.setFileSize(Long.valueOf(data));
            }
            if ("attr".equals(preTag)) {
                infoVo.setDataOne(data);
            }
            if ("time".equals(preTag)) {
                long l = DateTimeUtil.strToLong(data);
                String time = DateTimeUtil.parseSecondsToChineseDate1(l);
                infoVo.setAddTime(time);
            }

        }
    }

}
