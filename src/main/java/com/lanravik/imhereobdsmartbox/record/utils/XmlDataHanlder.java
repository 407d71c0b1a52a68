/*
 * Builds a list of FileInfoVo records from a SAX-parsed XML file listing. Each "file" element
 * starts a new record. The text of each child element is collected in textBuf, and when the child
 * closes, handleText maps its name, format, size, attr or time into the record. The record is
 * appended to the list when the "file" element closes. getDatas returns null until the parser has
 * run startDocument.
 */
package com.lanravik.imhereobdsmartbox.record.utils;

import com.lanravik.imhereobdsmartbox.FileInfoVo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlDataHanlder extends DefaultHandler {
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
		// Clearing preTag makes characters ignore whitespace between elements. Without it, the
		// closing "file" tag would run handleText again on the last child's text, because
		// startElement is not called on a close.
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
				infoVo.setFilePath(data);
				// For "/DCIM/R/0001.MOV" this gives the name "0001.MOV" and, because of "/R/", the
				// side "rear". A path with no slash keeps its whole text as the name, since
				// lastIndexOf returns -1.
				infoVo.setFileName(data.substring(data.lastIndexOf("/")+1));
				if(data.contains("/R/")) {
					infoVo.setDataThree("rear");
				}else{
					infoVo.setDataThree("front");
				}
			}

			if ("format".equals(preTag)) {
                if ("jpg".equalsIgnoreCase(data)) {
                    infoVo.setFileType(1);
					infoVo.setDataTwo(data);
                }else if ("MOV".equalsIgnoreCase(data)) {
					infoVo.setFileType(2);
					infoVo.setDataTwo(data);
				}
			}
			if ("size".equals(preTag)) {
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
