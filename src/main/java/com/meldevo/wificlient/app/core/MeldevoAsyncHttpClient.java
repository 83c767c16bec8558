/*
 * Sends requests to server endpoints named by a method string, which Config.getWEBUrl turns into a
 * URL. post flattens the parameters into one JSON object, AES-encrypts it and sends it as the
 * single form field "data", while the upload methods send raw bytes or a file without encryption.
 * uploadFile turns an upload response into a state code plus image URL. AESResponseHandler
 * decrypts a response body before passing it on.
 */
package com.meldevo.wificlient.app.core;

import com.meldevo.owificlient.Config;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.core.unlock.UnLockManager;
import com.meldevo.wificlient.common.encryption.AES256Cipher;
import com.meldevo.wificlient.common.http.AsyncHttpClient;
import com.meldevo.wificlient.common.http.IResponseHandler;
import com.meldevo.wificlient.common.http.StringResponseHandler;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeldevoAsyncHttpClient {

	public static void post(String method,Map<String,String> params,IResponseHandler iResponseHandler){
		
		UnLockManager unLockManager = MyApplication.getInstance().getManager(UnLockManager.class);
		
		JSONObject json = new JSONObject();
		try {
			for(Map.Entry<String, String> entry : params.entrySet()){
				json.put(entry.getKey(), entry.getValue());
			}
			String url = Config.getWEBUrl(method);
			params = new HashMap<String, String>();
			// The server receives only this one field; the caller's map is read but not modified,
			// because params now points to a new map.
			params.put("data", AES256Cipher.AES_Encode(json.toString()));
			AsyncHttpClient.post(url, params, iResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure in building the URL or encrypting is reported at once, on the caller's
			// thread, through the same onError used for network errors.
			iResponseHandler.onError(e);
		} 
	}
	
	public static void upload(String method,byte[] data,IResponseHandler iResponseHandler){
		
		AsyncHttpClient.upload(Config.getWEBUrl(method), data, iResponseHandler,null);
	}
	/**
	 * 上传图片
	 * @param file
	 * @param onGetDataCallback
	 */
	public static void uploadFile(final File file,final OnGetDataCallback<String> onGetDataCallback){

		IResponseHandler iResponseHandler = new StringResponseHandler() {
			
			@Override
			public void onResult(int code, String content) {
				
				// Only HTTP 200 is parsed. Any other status, or a JSON error, reports -100 with an
				// empty URL, and a state other than 1 reports that state with an empty URL.
				if( code  == HttpURLConnection.HTTP_OK ){
					try {
						JSONObject jsonObject = new JSONObject(content);
						int result = jsonObject.getInt("state");
						String imgeUrl = "";
						if( result == 1 ){
							imgeUrl = jsonObject.getString("url");
						}
						onGetDataCallback.onGetDataCallback(result, imgeUrl);
					} catch (JSONException e) {
						onError(e);
					}
				}
				else{
					onGetDataCallback.onGetDataCallback(-100, "");
				}
			}
			
			@Override
			public void onError(Exception e) {
				
				onGetDataCallback.onGetDataCallback(-100, "");
				e.printStackTrace();
			}
		};
		upLoad("uploadImg", file, iResponseHandler);
	}
	/**
	 * 文件上传
	 * @param method
	 * @param file
	 * @param iResponseHandler
	 */
	@Deprecated
	public static void upLoad(String method,File file,IResponseHandler iResponseHandler){

		
		AsyncHttpClient.uploadFile(Config.getWEBUrl(method), file, iResponseHandler,null);
	}
	
	/**
	 * 服务器返回信息经过AES加密后的对象
	 */
	public static abstract class AESResponseHandler extends StringResponseHandler {
		
		public abstract void onAESResult(int code, String content);

		@Override
		@Deprecated
		public void onResult(int code, String content) {

			try {
				// Only the body is decrypted and the status code passes through unchanged; a
				// decrypt failure goes to onError instead of onAESResult.
				String aes = AES256Cipher.AES_Decode(content);
				onAESResult(code,aes);
			} catch (Exception e) {
				e.printStackTrace();
				onError(e);
			}
		}
	}
}
