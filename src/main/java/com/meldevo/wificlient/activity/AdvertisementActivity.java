/*
 * Shows a full-screen ad stored as JSON under the cache key "F1". Tapping the image opens the ad
 * page, clears "F1" and closes the screen. The close view only closes it, which leaves the ad
 * cached for next time.
 */
package com.meldevo.wificlient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldevo.owificlient.Config;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.DisplayImageOptionsFactroy;
import com.meldevo.wificlient.app.core.cache.CacheManager;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.AdInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementActivity extends BaseActivity implements View.OnClickListener{
	@FindViewById(R.id.ad_Img)
	private ImageView ad_Img;
	@FindViewById(R.id.finishView)
	private TextView finishView;
	private ImageLoader imageLoader;
	private CacheManager cacheManager;
	AdInfo adInfo=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);
		cacheManager=getMyApplication().getManager(CacheManager.class);
		imageLoader=ImageLoader.getInstance();
		ad_Img.setOnClickListener(this);
		finishView.setOnClickListener(this);
		getAddData();
	}	
	private void getAddData(){
		String imgUrl="";
		// With the empty default, new JSONObject("") throws, so imgUrl stays "".
		String adJson=cacheManager.get("F1", "");
		// Created before parsing so the click handlers never see a null adInfo.
		adInfo=new AdInfo();
		 try {
			 adInfo.onCreate(new JSONObject(adJson));
			 imgUrl=Config.getImageURL(adInfo.getImageName());
		 } catch (JSONException e) {
				e.printStackTrace();
		 }
		 imageLoader.cancelDisplayTask(ad_Img);
		 imageLoader.displayImage(imgUrl, ad_Img,DisplayImageOptionsFactroy.createDisplayImageOptions(R.drawable.default_image_large_loading, R.drawable.default_image_large_fialed));
		 // Replaces the listener set in onCreate; both open the ad, clear "F1" and finish.
		 ad_Img.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					IdWebViewActivity.startThisActivity(getActivity(), adInfo.getUrl(), "", adInfo.getId());
					// Clearing the entry makes the next parse fail, so the same ad is not shown
					// again.
					cacheManager.put("F1", "");
					finish();
				}
		   });
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ad_Img:
			IdWebViewActivity.startThisActivity(getActivity(), adInfo.getUrl(), "", adInfo.getId());
			cacheManager.put("F1", "");
			this.finish();
			break;
		case R.id.finishView:
			// Does not clear "F1", so the ad appears again on the next visit.
			this.finish();
			break;
		default:
			break;
		}	
	}
}
