/*
 * Draws a list of AMap POI results as markers that all share one icon, loaded from an image file
 * or, failing that, from a drawable resource. addMyStyleToMap empties the map and adds one marker
 * per PoiItem, then zooms to fit them. Each marker's snippet is the POI snippet and phone joined
 * by "##", the form SnippetTel4S splits. The icon bitmap is kept in the public bitmap field and
 * reused by every later getBitmapDescriptor call.
 */
package com.lanravik.data.amap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.lanravik.smartboxhost.ProxyApplication;

import java.io.File;
import java.util.List;

/**
 * 处理PoiItem图片
 */
public class MyPoiOverlay extends PoiOverlay{
	private AMap mAMap;
	
	private List<PoiItem> mDatas;
	/**
	 * Once set, this cached bitmap is used for every marker and every later call, whatever path or
	 * ResId is passed; set it to null to load a different image.
	 */
	public Bitmap bitmap;
	public MyPoiOverlay(AMap aMap, List<PoiItem> datas) {
		super(aMap, datas);
		mAMap = aMap;
		mDatas = datas;
	}
	
	public BitmapDescriptor getBitmapDescriptor(String path, int ResId) {

		if(bitmap == null && path != null){
			File file = new File(path);
			if (file!=null&&file.exists()) {
				if (file.isFile()) {

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					// The sample size is options.outWidth / 50. For example, a 400-pixel-wide file
					// gives 8 and decodes to about 50 pixels wide, while files narrower than 100
					// pixels give 0 or 1, which BitmapFactory treats as no downsampling.
					int width = 50;
					// get scale
					int radio = options.outWidth / width;// 缩放比。
					options.inJustDecodeBounds = false;
					options.inSampleSize = radio;
					// scale bitmap
					bitmap = BitmapFactory.decodeFile(path, options);
				}
			}
		}
		// Reached when no path was given, the file is missing or is a directory, or decoding
		// returned null.
		if (bitmap ==null) {
			BitmapDrawable bd=(BitmapDrawable) ProxyApplication.getAppContext().getResources().getDrawable(ResId);
			bitmap =bd.getBitmap();
		}
		
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
	
	public void addMyStyleToMap(String path, int ResId) {
		mAMap.clear();
		removeFromMap();
		// With a null or empty list no marker is added, but the map is still cleared and
		// zoomToSpan still runs.
		if (mAMap != null && mDatas != null && mDatas.size() > 0) {
			for (int i = 0; i < mDatas.size(); i++) {
				mAMap.addMarker(new MarkerOptions()
						.icon(getBitmapDescriptor(path, ResId))
						.title(mDatas.get(i).getTitle())
						.snippet(mDatas.get(i).getSnippet() + "##" +mDatas.get(i).getTel() )
						.draggable(false)
						.position(
								new LatLng(mDatas.get(i)
										.getLatLonPoint().getLatitude(),
										mDatas.get(i).getLatLonPoint()
												.getLongitude())));
			}
		}
		zoomToSpan();
	}

	public AMap getmAMap() {
		return mAMap;
	}

	public void setmAMap(AMap mAMap) {
		this.mAMap = mAMap;
	}

	public List<PoiItem> getmDatas() {
		return mDatas;
	}

	public void setmDatas(List<PoiItem> mDatas) {
		this.mDatas = mDatas;
	}

}
