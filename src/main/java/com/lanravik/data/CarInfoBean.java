/*
 * Describes one vehicle as Gson fills it from JSON, and turns its price text into a non-negative
 * number.
 */
package com.lanravik.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.kymjs.kjframe.utils.FileUtils;

/**
 * 信息中心车辆信息
 */
public class CarInfoBean extends BaseBean{
	public String carId;
	public String brand;
	public String carName;
	public String carNumber;
	public String carType;
	public String insureTime;
	public String purchaseTime;
	public String carImgUrl;
	public String carPrice;
	
	/**
	 * 本地路径
	 */
	public final static String CAR_LOGO=FileUtils.getSDCardPath()+"/img/carlog.jpg";

	/**
	 * Returns null both for null input and for malformed JSON, because the syntax exception is
	 * only printed; fields missing from the JSON stay null.
	 */
	public static CarInfoBean parseJson(String jStr) {
		CarInfoBean carInfoBean=null;
		Gson gson=new Gson();
		if(null!=jStr){
			try {
				carInfoBean=gson.fromJson(jStr, CarInfoBean.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return carInfoBean;
	}
	
	/**
	 * Empty or null text, text that Double.valueOf rejects, and negative values all give 0; for
	 * example "12.5" gives 12.5, "-3" gives 0 and "abc" gives 0.
	 */
	public static double getCarPrice(String carPrice){
	    double price=0;
		if (TextUtils.isEmpty(carPrice)){
		    price=0;
		}else{
		    try{
		        price=Double.valueOf(carPrice);
		        if (price<0){
		            price=0;
		        }
		    }catch(NumberFormatException e){
		        e.printStackTrace();
		        price=0;
		    }
		}
		return price;
	}

    @Override
    public String toString() {
        return "CarInfoBean [carId=" + carId + ", brand=" + brand + ", carName=" + carName + ", carNumber=" + carNumber
                + ", carType=" + carType + ", insureTime=" + insureTime + ", purchaseTime=" + purchaseTime
                + ", carImgUrl=" + carImgUrl + ", carPrice=" + carPrice + "]";
    }
	
	

}
