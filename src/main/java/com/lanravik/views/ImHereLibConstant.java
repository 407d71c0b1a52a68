/*
 * String keys for the per-car maps, such as those built in CompleteCarInfoActivity.insertSortKey,
 * where the value under KEY_CAR_PINYIN orders the list.
 */
package com.lanravik.views;

/**
 * constant
 *
 */
public class ImHereLibConstant {
	public static final String KEY_CAR_IMAGE = "car_image";// 图片
	public static final String KEY_CAR_TITLE = "car_title";// 子车型
	public static final String KEY_CAR_DETAIL = "car_detail";// 子车型
	public static final String KEY_CAR_DETAIL_VALUE = "car_detail_value";// 子车型（黄色）
	public static final String KEY_CAR_GRADE = "car_grade";// 车级别
	public static final String KEY_CAR_NAME = "car_name";// 车品牌
	public static final String KEY_CAR_PINYIN = "car_pinyin";// 车品牌的拼音（排序用）
	public static final String KEY_CAR_FACTORY="car_factroy";// 厂商
	public static final String KEY_CAR_BRAND="car_brand";// 车系id（不是品牌id）
	public static final String KEY_CAR_ICON_URL="car_icon_uri";// 车厂icon的uri路径
}
