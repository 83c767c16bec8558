/*
 * Lists the user's prizes: after setting activity_luckresult, onCreate adds a header row to the
 * ListView, attaches a LuckInfoAdapter and starts a LuckGetRequest. Its callback hides the loading
 * text and then either fills the adapter or shows the empty view with a failure toast.
 */
package com.meldevo.wificlient.activity.luckydetail;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.OnGetListDataCallback;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.LuckListRestlt;

import java.util.List;

public class LuckRestltActivity extends BaseActivity{

	@FindViewById(R.id.loadingView)
    private TextView loadingView;
    @FindViewById(R.id.listview_empty_view)
    private TextView listview_empty_view;
    @FindViewById(R.id.luckresult_listview)
    private ListView listView;
    private LuckInfoAdapter luckInfoAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_luckresult);
	    // The header is inflated with the list as parent, for its layout params, but not attached;
	    // it is added before setAdapter, which older Android versions require.
	    View header  = 	getLayoutInflater().inflate(R.layout.item_luck_header, listView, false);
        listView.addHeaderView(header);
        luckInfoAdapter = new LuckInfoAdapter(this);
        listView.setAdapter(luckInfoAdapter);
        getLuckData(); 
	} 
	
	 
   private void getLuckData() {
        OnGetListDataCallback<LuckListRestlt> onGetListDataCallback = new OnGetListDataCallback<LuckListRestlt>() {

            @Override
            public void onGetDataCallback(int result, boolean isFinish, List<LuckListRestlt> data) {
                loadingView.setVisibility(View.GONE);
                if (result == 1) { 
                   // An empty success still calls setData, which clears any old rows while the
                   // empty view shows.
                   if(data.size()==0){
                	   listview_empty_view.setVisibility(View.VISIBLE);
                   }
                   // The isFinish flag is ignored; a single request fills the whole list.
                   luckInfoAdapter.setData(data);
                } else  {
                	// Any result other than 1, including -100 from a failed request, shows the
                	// empty view and a toast.
                	listview_empty_view.setVisibility(View.VISIBLE);
                 	showToast(R.string.data_get_fialed);
                }
            }
        };
        LuckGetRequest luckGetRequest = new LuckGetRequest(onGetListDataCallback);
        luckGetRequest.setDelay(1000);
        luckGetRequest.execute();		
	}

}
