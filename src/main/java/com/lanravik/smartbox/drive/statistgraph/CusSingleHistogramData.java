/*
 * Holds one histogram bar: its height, the text for its value, X and Y labels and a paint color,
 * each with plain accessors.
 */
package com.lanravik.smartbox.drive.statistgraph;

public class CusSingleHistogramData {
    float mCylinderData = 0; // 具体柱形图高度
    String mCylinderText = ""; // 对应的数值的字符串标识
    String mXText = ""; // X轴标识
    String mYText = ""; // Y轴标识
    int mColor = 0; //画笔颜色

    /**
     * Copies every field from data. The X and Y labels become new String objects, while
     * mCylinderText shares the same reference; a null X or Y label in data throws here.
     */
    public void Copy(CusSingleHistogramData data) {
        mCylinderData = data.mCylinderData; //柱形图高度
        mCylinderText = data.mCylinderText; //对应的数值的字符串标识
        mXText = new String(data.mXText); //X轴标识
        mYText = new String(data.mYText); //Y轴标识
        mColor = data.mColor; //画笔颜色
    }

    public float getCylinderData() {
        return mCylinderData;
    }

    /**
     * Returns the value just stored.
     */
    public float setCylinderData(float data) {
        mCylinderData = data;
        return mCylinderData;
    }

    public String getCylinderText() {
        return mCylinderText;
    }

    public void setCylinderText(String text) {
        mCylinderText = text;
    }

    public String getXText() {
        return mXText;
    }

    public void setXText(String text) {
        mXText = text;
    }

    public String getYText() {
        return mYText;
    }

    public void setYText(String text) {
        mYText = text;
    }

    public void setColor(int iColor) {
        mColor = iColor;
    }

    /**
     * Resets only the height; texts and color stay as they are.
     */
    public void clearData() {
        mCylinderData = 0;
    }
}
