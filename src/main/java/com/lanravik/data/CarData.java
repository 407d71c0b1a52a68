/*
 * Holds a vehicle record and a Res status side by side; CarInfo carries plate number, type,
 * purchase and insurance times and ID, all as strings.
 */
package com.lanravik.data;

import java.io.Serializable;

public class CarData {
	
	public CarInfo data;
	public Res res;
	
	public Res getRes() {
		return res;
	}

	public void setRes(Res res) {
		this.res = res;
	}

	public CarInfo getData() {
		return data;
	}

	public void setData(CarInfo data) {
		this.data = data;
	}


	
	/**
	 * Serializable lets a CarInfo be written out and restored as one object; every field is a
	 * String, so times and IDs are neither parsed nor checked here.
	 */
	public static class CarInfo implements Serializable{
		public String carNumber;
		public String carType;
		public String purchaseTime;
		public String insureTime;
		public String carId;
		
		public String getCarNumber() {
			return carNumber;
		}
		public void setCarNumber(String carNumber) {
			this.carNumber = carNumber;
		}
		public String getCarType() {
			return carType;
		}
		public void setCarType(String carType) {
			this.carType = carType;
		}
		public String getPurchaseTime() {
			return purchaseTime;
		}
		public void setPurchaseTime(String purchaseTime) {
			this.purchaseTime = purchaseTime;
		}
		public String getInsureTime() {
			return insureTime;
		}
		public void setInsureTime(String insureTime) {
			this.insureTime = insureTime;
		}
		public String getCarId() {
			return carId;
		}
		public void setCarId(String carId) {
			this.carId = carId;
		}
		
		/**
		 * Prints all five fields for logging; a null field prints as the text null.
		 */
		@Override
		public String toString() {
			return "CarInfo [carNumber=" + carNumber + ", carType=" + carType
					+ ", purchaseTime=" + purchaseTime + ", insureTime="
					+ insureTime + ", carId=" + carId + "]";
		}

	}
	
	
}
