/*
 * Sends property-service requests: fetching an ad, submitting feedback and submitting a repair
 * report. Feedback and repair submissions first upload each attachment that has no server file
 * name, one at a time, by calling themselves again after every successful upload, then post the
 * form with those names as img1, img2 and so on. Results are passed back as state codes, with -100
 * for a request exception.
 */
package com.meldevo.wificlient.app.core.property;

import com.meldevo.wificlient.app.BaseManager;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.core.OnGetDataCallback;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.MeldevoAsyncHttpClient;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.common.util.StringUtils;
import com.meldevo.wificlient.entity.AdInfo;
import com.meldevo.wificlient.entity.Attachment;
import com.meldevo.wificlient.entity.Feedback;
import com.meldevo.wificlient.entity.RepairInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PropertyServicesManager extends BaseManager {

	public PropertyServicesManager(MyApplication myApplication) {
		super(myApplication);
	}

	/**
	 * 获取物业服务广告
	 * 
	 * @param adType	广告位类型
	 * @param onGetDataCallback	数据返回后的回调接口
	 */
	public void getPropertyServicesAD(final String adType, final OnGetDataCallback<AdInfo> onGetDataCallback) {
		// State 1 builds an AdInfo from the whole response object; any other state passes null
		// with that state, and an exception passes -100 and null.
		MeldevoHttpAsyncRequest meldevoHttpAsyncRequest = new MeldevoHttpAsyncRequest(false) {

			@Override
			public void onHandlerResult(JSONObject result) throws Exception {
				int state = result.getInt("state");
				AdInfo adInfo = null;
				if (state == 1) {
					adInfo = new AdInfo();
					adInfo.onCreate(result);
				}
				onGetDataCallback.onGetDataCallback(state, adInfo);
			}

			@Override
			public void onException(Exception ex) {
				ex.printStackTrace();
				onGetDataCallback.onGetDataCallback(-100, null);
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				params.put("ad", adType);
				return params;
			}

			@Override
			public String getMethod() {
				return "adGet";
			}
		};
		meldevoHttpAsyncRequest.execute();
	}
	
	/**
	 * 提交反馈
	 */
	public void commitFeedback(final Feedback feedback, final OnResultListener onResultListener){
		
		// Example with three attachments, none uploaded: index 0 is uploaded and named, the method
		// runs again and finds index 1, then 2, then -1 and posts the form. An upload failure
		// stops the chain and reports the upload's state; names already set are kept, so a retry
		// resumes at the first missing one.
		final int index = getUnUploadAttachmentIndx(feedback.getAttachments());
		
		if(index != -1){
			Attachment attachment = feedback.getAttachments().get(index);
			File file = new File(attachment.getLocalFileName());
			MeldevoAsyncHttpClient.uploadFile(file, new OnGetDataCallback<String>() {
				
				@Override
				public void onGetDataCallback(int state, String data) {
					if(state == 1){
						feedback.getAttachments().get(index).setServerFileName(data);
						commitFeedback(feedback, onResultListener);
					}else{
						onResultListener.onResult(state);
					}
				}
			});
		}else{
			uploadFeedback(feedback, onResultListener);
		}
	}
	
	private void uploadFeedback(final Feedback feedback, final OnResultListener onResultListener){
		MeldevoHttpAsyncRequest meldevoHttpAsyncRequest = new MeldevoHttpAsyncRequest(true) {
			
			@Override
			public void onHandlerResult(JSONObject result) throws Exception {
				int state = result.getInt("state");
				onResultListener.onResult(state);
			}
			
			@Override
			public void onException(Exception ex) {
				ex.printStackTrace();
				onResultListener.onResult(-100);
			}
			
			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				// The contact goes out as name, the address as tel, and title is always empty.
				params.put("name", feedback.getContact());
				params.put("tel", feedback.getAddress());
				params.put("title", "");
				params.put("content", feedback.getContent());
				List<Attachment> attachments = feedback.getAttachments();
				for (int i = 0; i < attachments.size(); i++) {
					// Keys are numbered from 1 in list order, e.g. two attachments become img1 and
					// img2; by now each has a server name.
					params.put("img" + (i + 1), attachments.get(i).getServerFileName());
				}
				params.put("c_id", feedback.getCommunityId());
				return params;
			}
			
			@Override
			public String getMethod() {
				return "gbookSet";
			}
		};
		meldevoHttpAsyncRequest.execute();
	}
	
	/**
	 * 提交报修信息
	 */
	public void commitRepairInfo(final RepairInfo repairInfo, final OnResultListener onResultListener) {

		final int index = getUnUploadAttachmentIndx(repairInfo.getAttachments());
		
		if(index != -1){
			final Attachment attachment = repairInfo.getAttachments().get(index);
			File file = new File(attachment.getLocalFileName());
			MeldevoAsyncHttpClient.uploadFile(file, new OnGetDataCallback<String>() {
				
				@Override
				public void onGetDataCallback(int state, String data) {
					if(state == 1){
						repairInfo.getAttachments().get(index).setServerFileName(data);
						commitRepairInfo(repairInfo, onResultListener);
					}else{
						onResultListener.onResult(state);
					}
				}
			});
		}else{
			uploadRepairInfo(repairInfo, onResultListener);
		}
	}
	
	/**
	 * Returns the index of the first attachment whose server name is empty per
	 * StringUtils.isEmpty, or -1 when all have one or the list is empty; the list must be
	 * non-null.
	 */
	private int getUnUploadAttachmentIndx(List<Attachment> attachments){
		int index = -1;
		for (int i=0; i<attachments.size(); i++) {
			Attachment attachment = attachments.get(i);
			if(StringUtils.isEmpty(attachment.getServerFileName())){
				index = i;
				break;
			}
		}
		return index;
	}
	
	private void uploadRepairInfo(final RepairInfo repairInfo, final OnResultListener onResultListener){
		MeldevoHttpAsyncRequest meldevoHttpAsyncRequest = new MeldevoHttpAsyncRequest(false){
			
			@Override
			public void onHandlerResult(JSONObject result) throws Exception {
				int state = result.getInt("state");
				onResultListener.onResult(state);
			}
			
			@Override
			public void onException(Exception ex) {
				// The exception is not printed here; callers see only -100.
				onResultListener.onResult(-100);
			}
			
			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				params.put("name", repairInfo.getRepairName());
				params.put("tel", repairInfo.getPhoneNumber());
				params.put("address", repairInfo.getAddress());
				params.put("title", repairInfo.getTitle());
				params.put("content", repairInfo.getContent());
				
				List<Attachment> attachments = repairInfo.getAttachments();
				for (int i = 0; i < attachments.size(); i++) {
					params.put("img" + (i + 1), attachments.get(i).getServerFileName());
				}
				// The repair type is sent as its decimal text.
				params.put("type", repairInfo.getType() + "");
				params.put("c_id", repairInfo.getCommunityId());
				return params;
			}
			
			@Override
			public String getMethod() {
				return "repairsSet";
			}
		};
		meldevoHttpAsyncRequest.execute();
	}
}
