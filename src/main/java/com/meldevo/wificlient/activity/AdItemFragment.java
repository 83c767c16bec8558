/*
 * Shows one ad slot as a tappable image inside a pager page. onCreate reads its arguments, loads
 * any cached AdInfo and then requests fresh data. onCreateView binds the ImageView and draws
 * whatever adInfo holds at that moment. The callback replaces adInfo only when the data changed,
 * writes it to the cache and redraws. adInfo and imageView are shared between these steps, and
 * imageView is null whenever no view exists.
 */
package com.meldevo.wificlient.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldevo.owificlient.Config;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseFragment;
import com.meldevo.wificlient.app.core.CommunityManager;
import com.meldevo.wificlient.app.core.DisplayImageOptionsFactroy;
import com.meldevo.wificlient.app.core.OnGetDataCallback;
import com.meldevo.wificlient.app.core.cache.CacheManager;
import com.meldevo.wificlient.app.core.property.PropertyServicesManager;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.util.StringUtils;
import com.meldevo.wificlient.entity.AdInfo;
import com.meldevo.wificlient.entity.CommunityInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItemFragment extends BaseFragment{
	private AdInfo adInfo;
	@FindViewById(R.id.fragment_ad_image)
	private ImageView imageView;
	private ImageLoader imageLoader;
	private CacheManager cacheManager;
	private String adValue;
	private int defaultBackground=R.drawable.default_image_large_loading;
	private int defaultBackgroundFailed=R.drawable.default_image_large_fialed;
	private String defaultCommunityId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set, as ViewPagerAdAdapter does, because getArguments() returns null
		// otherwise.
		adValue=getArguments().getString("adValue");
		defaultBackground=getArguments().getInt("default_background",R.drawable.default_image_large_loading);
		defaultBackgroundFailed=getArguments().getInt("default_background_failed", R.drawable.default_image_large_fialed);
		imageLoader=ImageLoader.getInstance();
		cacheManager=getMyApplication().getManager(CacheManager.class);
		// Runs before the request so a cached ad can be drawn by onCreateView. It also sets
		// defaultCommunityId, which getKey needs.
		initCache();
		PropertyServicesManager propertyServicesManager=getMyApplication().getManager(PropertyServicesManager.class);
		propertyServicesManager.getPropertyServicesAD(adValue, onGetDataCallback);
	}
	public void initCache(){
		CommunityManager communityManager=getMyApplication().getManager(CommunityManager.class);
		CommunityInfo communityInfo=communityManager.getDefautCommunity();
		// With no default community the id is empty, so the key becomes "adValue__" followed by
		// the ad value.
		defaultCommunityId=communityInfo==null?"":communityInfo.getId();
		String json=cacheManager.get(getKey(adValue), "");
		// An empty cached string means no ad was stored, so adInfo stays null.
		if(!StringUtils.isEmpty(json)){
			adInfo=new AdInfo();
			try {
				adInfo.onCreate(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
				// A corrupt cache entry is dropped, so showData shows the failure image.
				adInfo=null;
			}
		}
	}
	private String getKey(String adValue){
		// For example, community "12" and ad value "A3" give the key "adValue_12_A3".
		return "adValue_"+defaultCommunityId+"_"+adValue;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_ad_item, container, false);
		AnnotationHelper.findView(this, rootView);
		showData();
		return rootView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulled so that a late callback skips drawing while no view exists.
		imageView=null;
	}
	private void showData(){
		if(imageView!=null){
			// Cancels any pending load so an older image cannot land after this one.
			imageLoader.cancelDisplayTask(imageView);
			if(adInfo!=null){
				String url;
				// An empty name is kept as an empty URL instead of becoming a host-only address.
				if(adInfo.getImageName().equals("")){
					url="";
				}else{
					url=Config.getImageURL(adInfo.getImageName());
				}
				imageLoader.displayImage(url, imageView,DisplayImageOptionsFactroy.createDisplayImageOptions(defaultBackground, defaultBackgroundFailed));
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// adInfo is read at click time, so the listener opens the latest ad.
						IdWebViewActivity.startThisActivity(getActivity(), adInfo.getUrl(), "", adInfo.getId());
					}
				});
			}else{
				imageView.setImageResource(defaultBackgroundFailed);
				// Removes the click handler so a previously shown ad can no longer be opened.
				imageView.setOnClickListener(null);
			}
		}
	}
	private OnGetDataCallback<AdInfo> onGetDataCallback=new OnGetDataCallback<AdInfo>() {

		@Override
		public void onGetDataCallback(int status, AdInfo data) {
			// Only status 1 or 0 is handled; any other status leaves the current ad in place.
			if((status==1 ||status==0) ){
				if(adInfo==null || !adInfo.equals(data)){
					adInfo=data;
					try {
						if(adInfo!=null){
							cacheManager.put(getKey(adValue), adInfo.toJSON());
						}else{
							// Stores an empty string, which initCache later reads as no ad.
							cacheManager.put(getKey(adValue),"");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// If the view is gone this call does nothing, and onCreateView draws the new
					// adInfo later.
					showData();
				}
			}
			
		}
	};
}
