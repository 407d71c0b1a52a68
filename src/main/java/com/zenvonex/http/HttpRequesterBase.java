/*
 * Base class for request classes. It owns one HttpAdapter and passes its timeout, retry count and
 * cancel calls straight through. It turns JSON replies into objects with Gson, either as one
 * object, through the lite handler, or as a list read from a named array. It also builds outgoing
 * parameters as name-value lists, either by reflecting over a request object's fields or from a
 * user id alone. Most builders append a sign made from the id, a key and the current time in
 * milliseconds, followed by that same timestamp.
 */
package com.zenvonex.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvonex.encryption.SimpleMD5;
import com.zenvonex.tools.NotHttpParam;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequesterBase {
    
    /**
     * Each instance holds one adapter. cancel() and the timeout and retry setters all act on it,
     * and so does any caller that reaches it through getHttpAdapter().
     */
    private HttpAdapter		m_httpClient = new HttpAdapter() ;
    
    //获取请求接口
    public HttpAdapter getHttpAdapter() {
    	return m_httpClient ;
    }
    
    //设置超时时间,毫秒为单位
    public void setTimeoutMilli(int timeMillis) {
    	m_httpClient.setTimeoutMilli(timeMillis) ;
    }
    
    //设置请求失败后重新请求的次数
    public void setRetryTimes(int value) {
    	m_httpClient.setRetryTimes(value) ;
    }
    
    //中断请求
    public void cancel() {
    	m_httpClient.cancel() ;
    }

    /** Hands a JSON reply, read as the type, to the lite callback: 0 done, 2 failed, 3 cancelled. */
    protected <T> HttpCallbacks.IHttpResponseJsonHandler liteJsonHandler(final Class<T> type,
            final HttpCallbacks.IHttpServiceResponseLite callback) {
        // Start and progress events are ignored, and headers are dropped. A failure passes the
        // server's code and message on with no object. A cancel reports error code 0 and an empty
        // message. A success converts the body with JsonToPOJO, so a null JSONObject reaches the
        // callback as a null object.
        return new HttpCallbacks.IHttpResponseJsonHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                callback.onResponseLite(HttpCallbacks.CODE_FAILED, null, errorCode, errorMessage);
            }

            @Override
            public void onCancelled() {
                callback.onResponseLite(HttpCallbacks.CODE_CANCELED, null, 0, "");
            }

            @Override
            public void onSuccess(Header[] headers, JSONObject obj) {
                callback.onResponseLite(HttpCallbacks.CODE_SUCCESS, JsonToPOJO(obj, type), 0, "");
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }
        };
    }
    
	
	//请求静态值----------------------------------------------------------------------------------------------------------
	//sign加密用的key
    public static final String TOKENKEY1 = "YOUR_TOKEN_KEY_1";
    //sign加密用的key
    public static final String TOKENKEY2 = "YOUR_TOKEN_KEY_2";
    //用于车辆在线诊断用的key
    public static final String obd_truckTokenKey = "YOUR_OBD_TRUCK_TOKEN_KEY";
    //用于第三方服务key
    public static final String thirdser_TokenKey = "YOUR_THIRDSER_TOKEN_KEY";
    
    
    
	/**
	 * @Description 请求接口的返回值的json字符串通过gson解析返回想要的实体对象
	 * @param jsobj Json对象
	 * @param classOfT 想要转化的实体
	 * @param <T> 想要转化的目标类的name
	 */
	public static <T> T JsonToPOJO(JSONObject jsobj,Class<T> classOfT){
        
		Gson gson = new Gson();
		T t;

		// Null input returns null without touching Gson. Otherwise the org.json object is written
		// out with toString(), and Gson reads that text into classOfT.
		if (jsobj != null)
			t = gson.fromJson(jsobj.toString(), classOfT) ;
		else
			t = null ;
		
		return t;
	}
	
    
    
	/**
	 * @Description 请求接口的实体-通过gson生成json对象
	 * @param obj 请求实体
	 * @param classO 请求实体的类
	 */
	public static JSONObject POJOToJson(Object obj,Class classO) throws JSONException
        {
            Gson gson = new Gson();
            JSONObject json = null;
            // A null obj gives null. Otherwise Gson writes obj using classO's shape, and the text
            // is parsed again as an org.json object. A non-object result, such as a plain String
            // or number, makes the JSONObject constructor throw JSONException.
            if (obj != null)
                json = new JSONObject(gson.toJson(obj, classO));
            return json;
        }
	
	/**
	 * @Description 请求接口的返回值的json字符串通过gson解析返回想要的list
	 * @param jsobj Json对象
	 * @param classOfT 列表元素的实体
	 * @param t 返回的列表值
	 * @param listName json中的列表对象的名称
	 * @param <T> 返回的列表值
	 */
	public static <T> void JsonArrayToPOJOList(JSONObject jsobj,Class<T> classOfT,List<T> t,String listName){
        
        Gson gson = new Gson();
        
        // The org.json object is re-read as text into Gson's tree so that the named array can be
        // walked with Gson's element API.
        JsonParser gParser = new JsonParser();  
        JsonElement gElement = gParser.parse(jsobj.toString());
        
        if(gElement != null){
        	JsonObject gObject = gElement.getAsJsonObject();
        	// If the name is missing or holds anything other than an array, nothing is added and
        	// no error is raised.
        	if(gObject.has(listName) && gObject.get(listName).isJsonArray()){
	        	JsonArray jArray = gObject.getAsJsonArray(listName);
		        // Items are gathered in a temporary list. Elements that Gson reads as null, such
		        // as JSON null, are skipped, so [{...}, null, {...}] adds two items.
		        List<T> t1 = new ArrayList<T>();
		        for(JsonElement elmt : jArray){
		        	T item = gson.fromJson(elmt, classOfT);
		        	if(item != null)
		        		t1.add(item);
		        }
		        // Results reach the caller only through t. With a null t the array is parsed and
		        // then discarded.
		        if(t != null)
		        	t.addAll(t1);
		        
	        }
        }
    }


	/**
	 * @Description 把object对象转化成钥值对对象列表
	 * @param o 对象
	 * @param szUserID 用户ID
	 */
    public List<NameValuePair> object2PairParams(Object o ,String szUserID){
        
        // Only fields declared directly on o's runtime class are read, not inherited ones. Their
        // order is whatever getDeclaredFields returns, which Java does not fix.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String tmp ;
        Class<?> c = o.getClass() ;
        Field[] fields = c.getDeclaredFields();
        if (fields != null && fields.length > 0)
        {
            for (Field field : fields) {
            	
            	// This lets private fields be read.
            	field.setAccessible(true);

            	// Fields marked @NotHttpParam are left out of the parameters.
            	NotHttpParam notHttpParam = field.getAnnotation(NotHttpParam.class);
            	if (notHttpParam != null)
            		continue ;
            	
    			try {
    				
    				Object oo = field.get(o) ;
    				// Null-valued fields are omitted, not sent as empty. Other values are sent as
    				// their toString(), so an Integer 5 becomes "5".
    				if (oo == null)
    					continue ;
    				
					tmp = field.get(o).toString();

					params.add(new BasicNameValuePair(field.getName(), tmp));
					
				} catch (IllegalAccessException e) {
					// A field that cannot be read is printed and skipped, and the rest of the list
					// is still built.
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
            }
        }
        
        //sign = MD5(用户ID + MD5(key) + 时间戳)
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The same timestamp string goes into the sign and is sent as its own parameter, so both
        // sides use one value. String concatenation turns a null szUserID into the text "null".
        String sign = SimpleMD5.encrypt((szUserID + SimpleMD5.encrypt(TOKENKEY2, 0, 32)) + timestamp, 0, 32);
        // sign and timestamp always come last, after the object's fields.
        params.add(new BasicNameValuePair("sign", sign));
 		params.add(new BasicNameValuePair("timestamp", timestamp));
        
        return params;
    }
    /**
     * Uses the same sign as object2PairParams, but the only other parameter is the id, sent under
     * the name szUserID.
     */
    public List<NameValuePair> userid2PairParams(String szUserID){
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("szUserID", szUserID));

        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = SimpleMD5.encrypt((szUserID + SimpleMD5.encrypt(TOKENKEY2, 0, 32)) + timestamp, 0, 32);
 		
        params.add(new BasicNameValuePair("sign", sign));
 		params.add(new BasicNameValuePair("timestamp", timestamp));
        
        return params;
    }
    
    
    /**
     * Matches userid2PairParams except that the id is sent under the name userId.
     */
    public List<NameValuePair> userid2PairParams2(String userId){
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));

        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = SimpleMD5.encrypt((userId + SimpleMD5.encrypt(TOKENKEY2, 0, 32)) + timestamp, 0, 32);
 		
        params.add(new BasicNameValuePair("sign", sign));
 		params.add(new BasicNameValuePair("timestamp", timestamp));
        
        return params;
    }    
    
    /**
     * Returns a ready query string instead of a pair list, and signs with obd_truckTokenKey
     * instead of TOKENKEY2. Values are joined as they are, with no encoding, in the order userId,
     * timestamp, sign.
     */
    public String userid2StringParam(String userId){
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = SimpleMD5.encrypt((userId + SimpleMD5.encrypt(obd_truckTokenKey, 0, 32)) + timestamp, 0, 32);
        String param = "userId="+userId+"&timestamp="+timestamp+"&sign="+sign;
        return param;
    }
    
    
    /**
     * Uses the same timed scheme keyed with TOKENKEY1, with the id under the lowercase name
     * userid.
     */
    public List<NameValuePair> userid2PairParamsBykey1(String userId){
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userId));

        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = SimpleMD5.encrypt((userId + SimpleMD5.encrypt(TOKENKEY1, 0, 32)) + timestamp, 0, 32);
 		
        params.add(new BasicNameValuePair("sign", sign));
 		params.add(new BasicNameValuePair("timestamp", timestamp));
        
        return params;
    }
    
    /**
     * Adds only the id under userid. No sign or timestamp is added, and thirdser_TokenKey is not
     * read here.
     */
    public List<NameValuePair> userid2PairParamsBythirdser(String userId){
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userId));


        return params;
    }
    
    
    //sign = MD5(用户ID + key)，不带时间戳
    public List<NameValuePair> signatureMethod(String userId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		// Here the raw TOKENKEY1 is appended, not its hash as in the timed builders. So one id
		// always gets the same sign.
		String sign = SimpleMD5.encrypt((userId + TOKENKEY1), 0, 32);
		params.add(new BasicNameValuePair("sign", sign));
		return params;
	}
}
