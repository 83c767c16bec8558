/*
 * Shows one banner image on the home pager. onCreate loads the last banner from the cache and asks
 * the server for the newest one. showData draws whichever banner is current, once both the image
 * view and the data exist. It runs from onCreateView and again when a banner with a different id
 * arrives. Tapping the image opens the banner's link in a web view for type 2, or the category
 * list otherwise.
 */
package com.meldevo.wificlient.activity.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldevo.owificlient.Config;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.WebViewActivity;
import com.meldevo.wificlient.activity.lohas.LohasListActivity;
import com.meldevo.wificlient.app.BaseFragment;
import com.meldevo.wificlient.app.core.DisplayImageOptionsFactroy;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.app.core.cache.CacheManager;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.CategoryInfo;

import java.util.Map;

import org.json.JSONObject;

public class MainImageFragment extends BaseFragment{
	@FindViewById(R.id.main_imageView)
	ImageView imageView;
	CacheManager cacheManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheManager = getMyApplication().getManager(CacheManager.class);
		// The cached banner lets the image appear as soon as the view is created, before the
		// network answers. If it is null, showData simply waits.
		categoryInfo=cacheManager.get("key_main_page", CategoryInfo.class);
		getNewestCategoryInfo();
	}
	
	
	private CategoryInfo categoryInfo;
	private void showData()
	{
		// Two paths call this method. The view may exist before any data, or a network result may
		// arrive before the view exists or after it is destroyed, so both values are checked.
		if (imageView != null && categoryInfo != null) {
			String url = Config.getImageURL(categoryInfo.getImageName());
			ImageLoader
					.getInstance()
					.displayImage(
							url,
							imageView,
							DisplayImageOptionsFactroy
									.createDisplayImageOptions(R.drawable.main_default_image));
			// The listener reads the categoryInfo field at tap time, so it always follows the
			// latest replacement.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (categoryInfo.getType() == 2)// 2 是外链
					{
						// jumpUrl 外链地址
						WebViewActivity.startThisActivity(getActivity(),
								categoryInfo.getJumpUrl(),
								categoryInfo.getName());
					} else {
						Intent intent = new Intent(getActivity(),
								LohasListActivity.class);
						intent.putExtra("id", categoryInfo.getId());
						intent.putExtra("title", categoryInfo.getName());
						getActivity().startActivity(intent);
					}
				}
			});
		}
	}
	
	private void getNewestCategoryInfo() {
		MeldevoHttpAsyncRequest meldevoHttpAsyncRequest = new MeldevoHttpAsyncRequest(
				false) {

			@Override
			public void onHandlerResult(JSONObject jsonObject) throws Exception {
				if (jsonObject.getInt("state") == 1) {

					CategoryInfo categoryInfoNew = new CategoryInfo();
					categoryInfoNew.onCreate(jsonObject);
					// The banner is replaced only when its id differs. For example, with cached id
					// 5, a server id of 5 changes nothing even if other fields differ, while an id
					// of 7 is cached, stored and redrawn.
					if (categoryInfo == null
							|| categoryInfo.getId() != categoryInfoNew.getId()) {
						cacheManager.put("key_main_page", categoryInfoNew);
						categoryInfo = categoryInfoNew;
						showData();
					}
				}
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
			}

			@Override
			public Map<String, String> getParams(Map<String, String> params) {
				// No extra parameters; the incoming map is returned unchanged.
				return params;
			}

			@Override
			public String getMethod() {
				return "bannerLink";
			}

		};
		meldevoHttpAsyncRequest.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView =inflater.inflate(R.layout.fragment_main_image, container, false);
		// Fields are bound before showData so that a cached banner can draw immediately.
		AnnotationHelper.findView(this, rootView);
		showData();
		return rootView;
	}
	@Override 
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared with the view so a late network result does not draw into a released view.
		imageView=null;
	}

}
