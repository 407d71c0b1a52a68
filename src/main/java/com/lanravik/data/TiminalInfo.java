/*
 * Plain public-field holder for one terminal bound to the user, read from each entry of the login
 * reply's terminal list.
 */
package com.lanravik.data;

import java.util.ArrayList;

/**
 * One terminal bound to the user, as listed in the login reply's timinalInfo.
 */
public class TiminalInfo {
	public String timinalUserId;
	public String timinalType;
	public String timinalNO;
	public String timinalSN;
	public ArrayList<String> service;
}
