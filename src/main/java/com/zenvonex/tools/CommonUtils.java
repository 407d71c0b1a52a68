/*
 * Stateless static helpers. They cover a pinyin-based sort key for Chinese text, format checks for
 * plate and mobile numbers, a yyyy-MM-dd expiry test and hiding the soft keyboard. Only the sort
 * key needs a Context, which it passes to PinyinUtil.
 */
package com.zenvonex.tools;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.pinyin4android.PinyinUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用的工具类，包括匹配等方法
 *
 */
public class CommonUtils {
	
	/**
	 * @Description 通过中文生成排序关键词
	 * @param src 中文关键字符串
	 */
	public static String createSortKey(Context con, String src) {
	    // Null or empty input gives an empty string.
	    if (src == null || src.length() <= 0)
	        return new String("");
	    int nAscii;
	    StringBuffer sortKey = new StringBuffer();
	    String pingyin;
	    char[] pingyins = src.toCharArray();
	    for (int i = 0; i < pingyins.length; i++) {
	    	// Each char is looked up on its own. A multi-letter pinyin adds the pinyin and then
	    	// the char, each followed by a space. For example, if "中" maps to "ZHONG" and "国" to
	    	// "GUO", the key is "ZHONG 中  GUO 国 ". The doubled space comes from the separator
	    	// added before any later entry.
	    	pingyin = PinyinUtil.toPinyin(con, pingyins[i]);
	        if (pingyin != null) {
	            pingyin = pingyin.toUpperCase();
	            char[] c = pingyin.toCharArray();
	            // A one-letter result counts only if it is A–Z after uppercasing (codes 65–90).
	            // The first such letter also opens the key with itself and a space. For example,
	            // results "A" then "B" give "A AB".
	            if (c.length == 1) {
	                char first = c[0];
	                nAscii = (int) first;
	                if (nAscii >= 65 && nAscii <= 90) {
	                    if (sortKey.length() == 0) {
	                        sortKey.append(pingyin);
	                        sortKey.append(" ");
	                    }
	                    sortKey.append(first);
	                }
	            } else {
	                if (c.length > 1) {
	                    if (sortKey.length() > 0)
	                        sortKey.append(" ");
	                    sortKey.append(pingyin);
	                    sortKey.append(" ");
	                    sortKey.append(pingyins[i]);
	                    sortKey.append(" ");
	                }
	            }
	        } else if (pingyin != null && !pingyin.equals(" ")) {
	        } else {
	            // Chars with no pinyin are kept as they are. When one comes first, the key starts
	            // with "# ", so "1" alone gives "# 1".
	            if (sortKey.length() == 0) {
	                sortKey.append("#");
	                sortKey.append(" ");
	            }
	            sortKey.append(pingyins[i]);
	        }
	    }
	    return sortKey.toString();
	}
	
	/**
	 * @Description 车牌号判断的方法
	 * @param carId 车牌号
	 * @return
	 */
	public static boolean isCarId(String carId) {
		Pattern p = Pattern.compile("^[\u4e00-\u9fa5][a-zA-Z][A-Za-z0-9]{5}$");
		Matcher m = p.matcher(carId);
		return m.matches();
	}
	/**
	 * @Description 比较当前时间和过期时间的方法
	 * @param localDate 过期时间，格式yyyy-MM-dd
	 * @return
	 */
	public static boolean compareDate(String localDate) {
		// Starts as true, so a date that fails to parse counts as already passed.
		boolean flag = true;
		try {
			Date nowDate = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			Date oldDate = format.parse(localDate);
			// The parsed date is midnight at the start of that day in the default zone. So on the
			// stated day itself the result is already true.
			flag = oldDate.before(nowDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * @Description 隐藏软键盘的方法
	 * @param activity 当前界面
	 * @return
	 */
	public static void hideImputMethode(Activity activity) {
		((InputMethodManager) activity.getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				activity.getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * @Description    验证手机格式   11位手机号     
	 */
	public static boolean isMobile(String mobiles) {
		// Matches exactly 11 digits starting with 13, 14, 15 or 18. Other prefixes fail, and
		// mobiles must not be null.
		String telRegex = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[0-9]))\\d{8}$";
 
	    Pattern p = Pattern.compile(telRegex);
	    Matcher m = p.matcher(mobiles);
	    return m.matches();
	}
}
