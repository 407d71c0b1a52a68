/*
 * Holds a parsed driving-log reply: summary totals for the query plus a list of individual trips.
 */
package com.lanravik.http_protocol;

import java.util.ArrayList;
import java.util.List;

public class DrivingLogAck {
	
	/**
	 * A non-static inner class, so code outside DrivingLogAck needs an enclosing instance to
	 * create one; createSingleDriveLogInstance supplies it.
	 */
	public class SingleDriveLog {
		public double latFrom;
		public double lngFrom;
		public double latTo;
		public double lngTo;
		public String startTime;
		public String endTime;
		
		public int averageSpeed;
		public int maxSpeed;
		public int minSpeed;
		public int score;
		public float mileage;
		
		public int type;
		public int duration;
		public int isRescue;
		
		public String createTime;
		public int recordID;
	 
	}
	
	/**
	 * isvalid starts false and rows starts at -1 rather than 0; nothing here changes them, so
	 * whatever fills the object must set both.
	 */
	public boolean isvalid = false;
	public int rows = -1;//查询结果总记录数
	public int total;//总形成次数
	
	public float mileage;//总里程
	public int totalTime;//有效驾驶时间

	public int maxSpeed;//最高速度
	public List<SingleDriveLog> driveLogList = new ArrayList<DrivingLogAck.SingleDriveLog>();
	public SingleDriveLog createSingleDriveLogInstance(){
		return new SingleDriveLog();
	}
}
