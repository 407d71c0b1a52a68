/*
 * Shape of a push message: title, description and read status, with location, contact, time and
 * link details nested in custom_content.
 */
package com.lanravik.data;

public class PushData{
	public String title;
	public String description;	
	public CustomContent custom_content;
	public String readStatus;

	public static class CustomContent{
		public String id;
		public String messageType;
		public String mt;
		public String address;
		public String friendName;
		public String friendPhone;
		public double lat;
		public double lon;
		public String sysTime;
		public String url;	
	}
}
