/*
 * Holds one insurance line item (a title, the chosen option label out of its option list, a price,
 * and a flag for whether it counts toward a total) along with shared lookup tables of option
 * labels and price figures that the factory reads by index.
 */
package com.lanravik.data;

import java.util.Arrays;

public class RenewalBean {
	
	/**
	 * Each label array lines up by index with a price table below: CAR_SET_TYPE with JQX and the
	 * JDCD tables, CAR_MONEY_TYPE with DSZ, CAR_TIME_TYPE with the CLSS tables and ZR_RATE,
	 * CAR_GLASS_TYPE with BLDD_RATE, and CAR_MONEY_HUA with CSHH.
	 */
	public static final String[] CAR_SET_TYPE = {"家用6座及以下","家用6座及以上"};
	public static final String[] CAR_MONEY_TYPE = {"5万","10万","20万","50万","100万"};
	public static final String[] CAR_TIME_TYPE = {"1年以下","1-2年","2-6年","6年以上"};
	public static final String[] CAR_GLASS_TYPE = {"国产玻璃","进口玻璃"};
	public static final String[] CAR_MONEY_HUA = {"2000","5000","10000","20000"};
	public static final String[] CAR_MONEY_CSRY = {"1万","2万","5万","10万"};
	public static final String[] CAR_PEOPLE_CSRY = {"仅驾驶员","1座","2座","3座","4座","5座","6座","7座"};

	public static final long[] JQX = {9500000,11000000};//交强险定价
	
	public static final long[] DSZ = {8010000,9710000,11200000,12930000,14120000};//第三者责任定价
	public static final long[] BLDD_RATE = {20,33};//玻璃单独破碎定价 系数
	public static final long[] CSHH = {4000000,5700000,7600000,11400000};//车身划痕定价
	public static final long[] CLSS_RATE = {0x93,0x8c,0x8b,0x8f};//车辆损失险 定价 系数
	public static final long[] CLSS_LESS_SIX_BASE = {6190000,5900000,5840000,6020000};//车辆损失险 六座一下 定价基数
	public static final long[] CLSS_MORE_SIX_BASE = {7430000,7080000,7010000,7220000};//车辆损失险 六座以上 定价基数
	public static final long[] JDCD_RATE = {52,48};//机动车盗抢 定价系数
	public static final long[] JDCD_BASE = {1200000,1400000};//机动车盗抢 定价基数
	public static final long[] ZR_RATE = {0x0F,0x12,0x14,0x17};//自燃险定价系数
	
	public static final long[] CSRY_RATE = {0x15,0x0A};//车上人员赔偿 定价系数 （保险额度 / 座位数）
	public static final long[] CSRY_MOENY = {10000,20000,50000,100000};//车上人员责任险 保险额度基数
	public static final long[] CSRY_SET = {0,1,2,3,4,5,6,7};//乘客座位数基数
	
	
	/**
	 * Price in the same units as the tables, written by the factory's pricing methods.
	 */
	private long money;
	
	/**
	 * Only items with has set are summed by RenewalFactory.getTotal.
	 */
	private boolean has;
	/**
	 * Title, which is also the key the factory uses to choose a pricing method.
	 */
	private String mainInfo;
	private String subInfo;
	/**
	 * Options for subInfo; the factory looks up subInfo's position here to index a price table.
	 */
	private String[] subInfos;
	
	public RenewalBean(double buyCarMoney) {
	}
	
	public boolean getHas() {
		return has;
	}

	public void setHas(boolean has) {
		this.has = has;
	}

	public String getMainInfo() {
		return mainInfo;
	}

	public void setMainInfo(String mainInfo) {
		this.mainInfo = mainInfo;
	}

	public String getSubInfo() {
		return subInfo;
	}

	public void setSubInfo(String subInfo) {
		this.subInfo = subInfo;
	}

	public String[] getSubInfos() {
		return subInfos;
	}

	public void setSubInfos(String[] subInfos) {
		this.subInfos = subInfos;
	}

	
	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public RenewalBean() {
	}

	@Override
	public String toString() {
		return "RenewalBean [has=" + has + ", mainInfo=" + mainInfo + ", subInfo=" + subInfo + ", subInfos=" + Arrays.toString(subInfos) + ", money=" + money + "]";
	}

}
