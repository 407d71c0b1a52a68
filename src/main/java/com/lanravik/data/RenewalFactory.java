/*
 * Builds and prices a fixed list of nine insurance line items from shared static selection fields,
 * and reprices them after a selection changes. createRenewalDatas fills the datas field in a fixed
 * order, and each create method sets the title, option labels and has flag before calling its
 * matching set...Money method. updateRenewal routes a bean back to that same method by its title.
 * The CSBJ price is summed from the items already in datas, so datas must be filled first, and
 * getTotal adds up the items whose has flag is set.
 */
package com.lanravik.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RenewalFactory {

	public static final int GLASS_CHINA = 0;
	public static final int GLASS_OTHER = 1;
	public static final int MONEY_10000 = 2;
	public static final int MONEY_2000 = 0;
	public static final int MONEY_20000 = 3;
	public static final int MONEY_5000 = 1;
	public static final int MONEY_TOP_10 = 1;
	public static final int MONEY_TOP_100 = 4;
	public static final int MONEY_TOP_20 = 2;
	public static final int MONEY_TOP_5 = 0;
	public static final int MONEY_TOP_50 = 3;
	public static final int SET_LESS_6 = 0;
	public static final int SET_MORE_6 = 1;
	public static final int TIME_INCLUDE_1_2 = 1;
	public static final int TIME_INCLUDE_2_6 = 2;
	public static final int TIME_LESS_1 = 0;
	public static final int TIME_MORE_6 = 3;

	/**
	 * Titles double as dispatch keys: updateRenewal and setCSBJMoney compare a bean's mainInfo
	 * against them, so a bean whose title was changed to anything else is skipped by updateRenewal
	 * and left out of the CSBJ sum.
	 */
	public static final String TITLE_JQX = "交强险";
	public static final String TITLE_DSZ = "第三者责任险";
	public static final String TITLE_BLDD = "玻璃单独破碎险";
	public static final String TITLE_CSHH = "车身划痕损失险";
	public static final String TITLE_CSRY = "车上人员责任险";
	public static final String TITLE_CLSS = "车辆损失险";
	public static final String TITLE_JDCD = "机动车盗抢险";
	public static final String TITLE_ZR = "自燃险";
	public static final String TITLE_CSBJ = "车损不计免赔";// 有关的等于 （车辆损失险+第三者责任险）*20%

	/**
	 * Selections are static, so every factory instance and every later pricing call reads the same
	 * values; each index field must stay within the length of the arrays it indexes, or pricing
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static int carType = 0;// 座位类型 查下标
	public static int carTime = 0;// 车龄 查下标
	public static int carMoneyTop = 0;// 第三者责任额度 查下标
	/**
	 * getTotal does not write this field, because its local variable of the same name shadows it.
	 */
	public static long  total;
	
	public static int carGlass = 0;// 0国产1进口 查下标
	public static int carMoneyHH = 0;// 划痕额度 查下标
	/**
	 * Unlike the others, carMoney is a multiplier in the CLSS, JDCD, ZR and BLDD formulas, not an
	 * index, so 0 leaves CLSS and JDCD at their base part and makes BLDD and ZR 0.
	 */
	public static int carMoney = 0;// 车辆价值
	
	public static long carCSRYMoney = RenewalBean.CSRY_MOENY[0];//车上乘客险 价值
	public static long carCSRYSet = RenewalBean.CSRY_SET[0];//车上乘客险 设置
	
	public List<RenewalBean> datas;

	/**
	 * Each call replaces datas with a fresh list, and setCSBJMoney reads only that field, so the
	 * CSBJ price follows the beans from the latest call.
	 */
	public List<RenewalBean> createRenewalDatas() {
		datas = new ArrayList<RenewalBean>();
		datas.add(createJQXRenewalBean());
		datas.add(createDSZRenewalBean());
		datas.add(createCSHHRenewalBean());
		datas.add(createBLDDRenewalBean());
		datas.add(createCSRYRenewalBean());

		datas.add(createCLSSRenewalBean());
		datas.add(createJDCDRenewalBean());
		datas.add(createZRRenewalBean());
		// 依赖前面已加入的车辆损失险和第三者责任险
		datas.add(createCSBJRenewalBean());

		return datas;
	}
	
	/**
	 * setCSBJMoney sums the datas field, not this argument, so passing the list from
	 * createRenewalDatas reprices CSBJ from fresh values in one pass, because there CSBJ comes
	 * after CLSS and DSZ.
	 */
	public void update(List<RenewalBean> datas){
		for (RenewalBean renewalBean : datas) {
			updateRenewal(renewalBean);
		}
	}

	/**
	 * Titles are matched with TextUtils.equals, so a null or unrecognised mainInfo falls through
	 * every branch and the bean keeps its old price.
	 */
	public void updateRenewal(RenewalBean renewalBean) {
		String title = renewalBean.getMainInfo();
		if(TextUtils.equals(title, TITLE_BLDD)){
			setBlDDMoney(renewalBean);
		}
		else if(TextUtils.equals(title, TITLE_CLSS)){
			setCLSSMoney(renewalBean);
		}
		else if(TextUtils.equals(title, TITLE_CSBJ)){
			setCSBJMoney(renewalBean);
		}
		else if(TextUtils.equals(title, TITLE_CSHH)){
			setCSHHMoney(renewalBean);
		}
		else if(TextUtils.equals(title, TITLE_CSRY)){
			setCSRYMoney(renewalBean);
		}
		else if(TextUtils.equals(title, TITLE_DSZ)){
			setDSZMoney(renewalBean);
		}
		else if(TextUtils.equals(title, TITLE_JDCD)){
			setJDCDMoney(renewalBean);
		}
		else if(TextUtils.equals(title, TITLE_JQX)){
			setJQXRMoney(renewalBean);
		}
		else if(TextUtils.equals(title, TITLE_ZR)){
			setZRMoney(renewalBean);
		}
	}
	
	/**
	 * Items whose has flag is false are skipped; an empty list gives 0.
	 */
	public static long getTotal(List<RenewalBean> datas){
		long total = 0;
		for (RenewalBean renewalBean : datas) {
			if(renewalBean.getHas()){
				total += renewalBean.getMoney();
			}
		}
		return total;
	}

	public static RenewalBean createJQXRenewalBean() {
		RenewalBean jqxRenewalBean = new RenewalBean();
		jqxRenewalBean.setMainInfo(TITLE_JQX);
		jqxRenewalBean.setSubInfo(RenewalBean.CAR_SET_TYPE[carType]);
		jqxRenewalBean.setSubInfos(RenewalBean.CAR_SET_TYPE);
		jqxRenewalBean.setHas(true);
		setJQXRMoney(jqxRenewalBean);
		return jqxRenewalBean;
	}
	
	public static RenewalBean createDSZRenewalBean() {
		RenewalBean dszRenewalBean = new RenewalBean();
		dszRenewalBean.setMainInfo(TITLE_DSZ);
		dszRenewalBean.setSubInfo(RenewalBean.CAR_MONEY_TYPE[carMoneyTop]);
		dszRenewalBean.setSubInfos(RenewalBean.CAR_MONEY_TYPE);
		dszRenewalBean.setHas(true);
		setDSZMoney(dszRenewalBean);
		return dszRenewalBean;
	}
	
	public static RenewalBean createCSHHRenewalBean() {
		RenewalBean cshhRenewalBean = new RenewalBean();
		cshhRenewalBean.setMainInfo(TITLE_CSHH);
		cshhRenewalBean.setSubInfo(RenewalBean.CAR_MONEY_HUA[carMoneyHH]);
		cshhRenewalBean.setSubInfos(RenewalBean.CAR_MONEY_HUA);
		cshhRenewalBean.setHas(true);
		setCSHHMoney(cshhRenewalBean);
		return cshhRenewalBean;
	}

	/**
	 * Prices from the bean's own subInfo position rather than from carMoneyHH; an unmatched label
	 * prices as index 0.
	 */
	public static void setCSHHMoney(RenewalBean renewalBean) {
		long money = RenewalBean.CSHH[getItem(renewalBean)];
		renewalBean.setMoney(money);
	}

	public static RenewalBean createCLSSRenewalBean() {
		RenewalBean clssRenewalBean = new RenewalBean();
		clssRenewalBean.setMainInfo(TITLE_CLSS);
		clssRenewalBean.setHas(true);
		setCLSSMoney(clssRenewalBean);
		return clssRenewalBean;
	}

	/**
	 * Any carType other than 0 takes the six-plus base table. Example: carType 0, carTime 0 and
	 * carMoney 0 give CLSS_LESS_SIX_BASE[0] = 6190000.
	 */
	public static void setCLSSMoney(RenewalBean clssRenewalBean) {
		long[] base = carType == 0 ? RenewalBean.CLSS_LESS_SIX_BASE : RenewalBean.CLSS_MORE_SIX_BASE;
		long money = base[carTime] + carMoney * RenewalBean.CLSS_RATE[carTime];
		clssRenewalBean.setMoney(money);
	}

	public static RenewalBean createJDCDRenewalBean() {
		RenewalBean jdcdRenewalBean = new RenewalBean();
		jdcdRenewalBean.setMainInfo(TITLE_JDCD);
		jdcdRenewalBean.setHas(true);
		setJDCDMoney(jdcdRenewalBean);
		return jdcdRenewalBean;
	}

	public static void setJDCDMoney(RenewalBean jdcdRenewalBean) {
		long money = RenewalBean.JDCD_BASE[carType] + carMoney * RenewalBean.JDCD_RATE[carType] ;
		jdcdRenewalBean.setMoney(money);
	}

	public static RenewalBean createZRRenewalBean() {
		RenewalBean zrRenewalBean = new RenewalBean();
		zrRenewalBean.setMainInfo(TITLE_ZR);
		zrRenewalBean.setHas(true);
		setZRMoney(zrRenewalBean);
		return zrRenewalBean;
	}

	public static void setZRMoney(RenewalBean zrRenewalBean) {
		long money = carMoney * RenewalBean.ZR_RATE[carTime];
		zrRenewalBean.setMoney(money);
	}

	public static RenewalBean createBLDDRenewalBean() {
		RenewalBean bldd = new RenewalBean();
		bldd.setMainInfo(TITLE_BLDD);
		bldd.setSubInfo(RenewalBean.CAR_GLASS_TYPE[carGlass]);
		bldd.setSubInfos(RenewalBean.CAR_GLASS_TYPE);
		bldd.setHas(true);
		setBlDDMoney(bldd);
		return bldd;
	}

	
	
	
	public static void setJQXRMoney(RenewalBean renewalBean){
		renewalBean.setMoney(RenewalBean.JQX[carType]);
	}

	/**
	 * These read only the static selection, not the bean's subInfo, so a different option chosen
	 * in the bean leaves these prices unchanged until carType or carMoneyTop is set to match.
	 */
	public static void setDSZMoney(RenewalBean renewalBean){
		renewalBean.setMoney(RenewalBean.DSZ[carMoneyTop]);
	}
	
	/**
	 * Glass type comes from the bean's subInfo: with subInfo equal to CAR_GLASS_TYPE[1], getItem
	 * returns 1 and the price is BLDD_RATE[1] times carMoney.
	 */
	public static void setBlDDMoney(RenewalBean renewalBean) {
		int item = getItem(renewalBean);
		long money = RenewalBean.BLDD_RATE[item] * carMoney;
		renewalBean.setMoney(money);
	}
	
	public static RenewalBean createCSRYRenewalBean() {
		RenewalBean csryBean = new RenewalBean();
		csryBean.setMainInfo(TITLE_CSRY);
		csryBean.setSubInfos(RenewalBean.CAR_MONEY_CSRY);
		csryBean.setSubInfo(RenewalBean.CAR_MONEY_CSRY[0]);
		csryBean.setHas(true);
		setCSRYMoney(csryBean);
		return csryBean;
	}

	/**
	 * Uses the static carCSRYMoney and carCSRYSet, not the bean's subInfo; with the defaults the
	 * seat count is 0, so only the first term, 10000 times CSRY_RATE[0], remains.
	 */
	public static void setCSRYMoney(RenewalBean csryBean) {
		long money = carCSRYMoney * RenewalBean.CSRY_RATE[0] + carCSRYMoney * carCSRYSet * RenewalBean.CSRY_RATE[1];
		csryBean.setMoney(money);
	}
	
	/**
	 * Instance method because pricing reads datas; calling it before createRenewalDatas has
	 * assigned that field throws NullPointerException.
	 */
	public RenewalBean createCSBJRenewalBean() {
		RenewalBean csbjBean = new RenewalBean();
		csbjBean.setMainInfo(TITLE_CSBJ);
		csbjBean.setHas(true);
		setCSBJMoney(csbjBean);
		return csbjBean;
	}

	public void setCSBJMoney(RenewalBean csbjBean) {
		long money = 0;
		
		for (RenewalBean renewalBean : datas) {
			String title = renewalBean.getMainInfo();
			
			if(TextUtils.equals(title, TITLE_CLSS) || TextUtils.equals(title, TITLE_DSZ)){
				money += renewalBean.getMoney();
			}
		}
		
		// The compound assignment multiplies as double and casts back to long, dropping any
		// fraction: with DSZ[0] 8010000 and a CLSS price of 6190000, the sum 14200000 becomes
		// 2840000.
		money *= 0.2;
		
		csbjBean.setMoney(money);
	}
	
	
	/**
	 * Returns the position of the last option equal to subInfo, or 0 when none matches, so
	 * duplicate labels resolve to the later one; subInfos must be non-null or the loop throws
	 * NullPointerException.
	 */
	public static int getItem(RenewalBean bldd) {
		int index = 0;
		for (int i = 0; i < bldd.getSubInfos().length; i++) {
			String school = bldd.getSubInfo();
			if (TextUtils.equals(school, bldd.getSubInfos()[i])) {
				index = i;
			}
		}
		return index;
	}

}
