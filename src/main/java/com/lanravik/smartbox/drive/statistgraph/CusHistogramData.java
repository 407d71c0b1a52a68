package com.lanravik.smartbox.drive.statistgraph;

/**
 * One bar pair. Index ABOVE holds the upper bar's value and BELOW the lower bar's; mXText is the
 * axis caption.
 */
public class CusHistogramData {
	public static final int ABOVE=0;
	public static final int BELOW=1;
	int[] mCylinderData= new int[2];
	String[] mCylinderText= { "", "" };
	String mXText= "";
	String mYText= "";

	/**
	 * Copies the two values and texts into this object's own arrays, so this copy can be zeroed
	 * without touching the source. Both arrays need at least two entries, and the source's mXText
	 * and mYText must not be null.
	 */
	public void  Copy(CusHistogramData data)
	{
		this.mCylinderData[ABOVE]= data.mCylinderData[ABOVE];
		this.mCylinderData[BELOW]= data.mCylinderData[BELOW];
		
		this.mCylinderText[ABOVE]= data.mCylinderText[ABOVE];
		this.mCylinderText[BELOW]= data.mCylinderText[BELOW];
		
		this.mXText= new String(data.mXText);
		this.mYText= new String(data.mYText);
	}
	/**
	 * @return the mCylinderData
	 */
	public int[] getCylinderData() {
		return mCylinderData;
	}

	/**
	 * @param cylinderData the mCylinderData to set
	 */
	public void setCylinderData(int[] cylinderData) {
		// Stores the caller's array itself. Later changes by the caller show up here.
		this.mCylinderData = cylinderData;
	}

	/**
	 * @return the mCylinderText
	 */
	public String[] getCylinderText() {
		return mCylinderText;
	}

	/**
	 * @param cylinderText the mCylinderText to set
	 */
	public void setCylinderText(String[] cylinderText) {
		this.mCylinderText = cylinderText;
	}

	/**
	 * @return the mXText
	 */
	public String getXText() {
		return mXText;
	}

	/**
	 * @param xText the mXText to set
	 */
	public void setXText(String xText) {
		this.mXText = xText;
	}

	/**
	 * @return the mYText
	 */
	public String getYText() {
		return mYText;
	}

	/**
	 * @param yText the mYText to set
	 */
	public void setYText(String yText) {
		this.mYText = yText;
	}

	/**
	 * Zeroes only the bar values; the texts stay.
	 */
	public void clearData()
	{
		if(this.mCylinderData!= null)
		{
			for(int i= 0; i< mCylinderData.length; ++i)
			{
				mCylinderData[i]= 0;
			}
		}
	}
}
