/*
 * Mutable bean for one car model. Every field starts null and changes only through its setter,
 * with no checks, and getCarInfoList's reply holds its data as a list of these.
 */
package com.lanravik.data;

/**
 * One car model entry: brand, factory and logo from the brand list, series and model from the
 * later picks.
 */
public class Carinfo {
	/**
	 * Each getter returns exactly what the matching setter stored, so null or empty values reach
	 * readers unchanged.
	 */
	private String carId;
	private String carName;
	private String carType;
	private String carFactory;
	private String carBrand;
	private String icon;

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getCarFactory() {
		return carFactory;
	}

	public void setCarFactory(String carFactory) {
		this.carFactory = carFactory;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
