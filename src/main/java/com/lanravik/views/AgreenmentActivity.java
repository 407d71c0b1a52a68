/*
 * Shows the service-terms text. On creation it binds the annotated views and asks
 * HttpProtocolFactory for the terms, passing the installed version name. The answer comes back
 * through the BaseViewCallBack method UpdateViews, which either fills the TextView or shows a
 * toast.
 */
package com.lanravik.views;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;

@ContentView(R.layout.activity_agreement)
public class AgreenmentActivity extends Activity implements BaseViewCallBack {
    @ViewInject(R.id.tv_protocol_text)
    private TextView mTvProtocolText;
    @ViewInject(R.id.img_back)
    private ImageView imgBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The activity is passed as the callback, so the terms arrive later in UpdateViews;
		// injection must come first so mTvProtocolText is bound before any result is shown.
		HttpProtocolFactory.getIns(this).getServiceTerms(getVersion(), this);
	}
	
	public String getVersion(){
		// This fallback is returned when the package lookup throws.
		String version = "3.5.3";
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returning true for every key marks all key events as handled here; only the back key
        // closes the screen.
        return true;
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		// 67: service terms response
		if(szCmd == ViewMgr.GETSERVICETERMS_RESULT){
			// wParam is a status code. Zero means lParam carries the terms text; any other value
			// shows a short toast instead.
			if((Integer)wParam == 0){
				mTvProtocolText.setText(lParam.toString());
			}else{
				Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@OnClick({ R.id.img_back })
	private void onClickBack(View v) {
		finish();
	}

}
