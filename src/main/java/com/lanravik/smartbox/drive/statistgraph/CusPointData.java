/*
 * Holds one chart value: an X label, a Y value, the radius that CusLineChartView animates, and
 * whether the value is real data, which that view checks before raising minimum warnings.
 */
package com.lanravik.smartbox.drive.statistgraph;

public class CusPointData {
	public String xValue = "";// X坐标
	public float yValue;// Y坐标
	int mRadius = 1;// 点半径
	boolean mHasData = false; // 是否有数据

    public CusPointData(String xValue, float yValue, boolean bHasData) {
        this.yValue = yValue;
        this.xValue = new String(xValue);
        mHasData=bHasData;
    }

    public String getXText() {
        return xValue;
    }

    public int getRadius() {
        return mRadius;
    }

    public void setRadius(int iRadius) {
        mRadius = iRadius;
    }
}
