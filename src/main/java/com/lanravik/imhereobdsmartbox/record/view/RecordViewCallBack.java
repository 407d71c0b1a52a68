/*
 * Lets a view receive an integer action code together with two payload objects.
 */
package com.lanravik.imhereobdsmartbox.record.view;

public interface RecordViewCallBack {
	 void UpdateViews(int action ,Object object, Object object2);
}
