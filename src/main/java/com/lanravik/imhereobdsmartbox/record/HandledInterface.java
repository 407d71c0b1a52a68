package com.lanravik.imhereobdsmartbox.record;

/**
 * 宿主 Activity 需实现的接口，用于记录当前选中的 Fragment
 */
public interface HandledInterface {
	/**
	 * The selected fragment receives the edit button clicks and state queries.
	 */
	void setSelectedFragment(HandledFragment selectedFragment);
}
