/*
 * Parses each successful kjframe HTTP response as JSON and copies res.resultCode, res.msg and the
 * top-level data string into protected fields that subclasses can read after calling super. It
 * shows the server's msg as a toast when the code is 9002, and shows a fixed error toast when the
 * body cannot be parsed.
 */
package com.lanravik.http_protocol;

import com.lanravik.smartboxhost.ProxyApplication;
import com.lanravik.utils.L;
import com.lanravik.utils.ToastUtil;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;

public class HttpBaseCallBack extends HttpCallBack{
	protected String msg = "";
	protected int resultCode = -10086;
	protected String mateInfo;
    public static final int CODE_OK=0;

	@Override
	public void onPreStart() {
		super.onPreStart();
	}

	@Override
	public void onFailure(int errorNo, String strMsg) {
		L.d(strMsg+"  ---"+errorNo);
		super.onFailure(errorNo, strMsg);
	}

	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);
        L.d(t);
		if(t!=null){
            L.d("HttpBaseCallBack:"+t);
            try {
                JSONObject jObject = new JSONObject(t);
                JSONObject jRes = jObject.optJSONObject("res");
                // When the body has no res object, optJSONObject gives null and this line throws,
                // so control goes to the catch block and the generic error toast.
                resultCode = jRes.getInt("resultCode");
                msg = jRes.getString("msg");
                mateInfo = jObject.optString("data");
                L.d(resultCode+"");
                if (resultCode==9002){
                    ToastUtil.show(ProxyApplication.getAppContext(),msg);
                }
            }catch (Exception e){
                e.printStackTrace();
                ToastUtil.show(ProxyApplication.getAppContext(),"服务器返回错误信息");
            }

		}
		optHelper(resultCode, msg);
	}

	private void optHelper(int resultCode, String msg) {
	}

}
