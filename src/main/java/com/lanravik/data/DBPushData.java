/*
 * Maps a stored push message to the PushData table, one column per field, holding PushData's
 * title, description and read status and its nested CustomContent in one flat row, with messageId
 * in place of id.
 */
package com.lanravik.data;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.zenvonex.db.EntityBase;

import java.io.Serializable;

@Table(name="PushData")
public class DBPushData extends EntityBase implements Serializable{
	@Column(column="messageId")
	public String messageId;
	@Column(column="messageType")
	public String messageType;
	@Column(column="mt")
	public String mt;
	@Column(column="address")
	public String address;
	@Column(column="friendName")
	public String friendName;
	@Column(column="friendPhone")
	public String friendPhone;
	@Column(column="haveMainten")
	public boolean haveMainten;
	/**
	 * lat and lon are primitive doubles, so a row with no position reads as 0.0, not null.
	 */
	@Column(column="lat")
	public double lat;
	@Column(column="lon")
	public double lon;
	@Column(column="sysTime")
	public String sysTime;
	@Column(column="url")
	public String url;
	@Column(column="title")
	public String title;
	@Column(column="description")
	public String description;
	@Column(column="readStatus")
	public String readStatus;
}
