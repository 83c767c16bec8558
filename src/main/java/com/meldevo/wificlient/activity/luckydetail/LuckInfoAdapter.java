/*
 * Binds prize records to item_luck rows, showing title, type, win date, code and a claimed or
 * unclaimed icon. setData clears the adapter's own list and then goes through addData, which
 * appends and redraws. Rows are recycled, with each row's ViewHolder kept in its tag. Tapping a
 * row opens LuckLineInfoActivity with the item's fields in a Bundle, under the key names that
 * activity reads back.
 */
package com.meldevo.wificlient.activity.luckydetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.util.SimpleBaseAdapter;
import com.meldevo.wificlient.entity.LuckListRestlt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LuckInfoAdapter extends SimpleBaseAdapter<LuckListRestlt> {
    private Context context;
    /**
     * The adapter's own list: incoming lists are copied in with addAll, so later changes to the
     * caller's list do not reach the rows.
     */
    private List<LuckListRestlt> luckInfos = new ArrayList<LuckListRestlt>();
	private SimpleDateFormat simpleDateFormatYear;

	public LuckInfoAdapter(Context context) {
		super(context);
		this.context = context;
		// Formats win dates as year-month-day in the device's default locale.
		simpleDateFormatYear = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
	}


	@Override
	public void setData(List<LuckListRestlt> luckInfos) {
		// Clearing and then delegating to addData means one replacement triggers just one
		// notifyDataSetChanged.
		this.luckInfos.clear();
		addData(luckInfos);
	}

	@Override
	public void addData(List<LuckListRestlt> luckInfos) {
		// New items go after the existing ones, so calling this repeatedly extends the list.
		this.luckInfos.addAll(luckInfos);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return luckInfos.size();
	}

	@Override
	public LuckListRestlt getItem(int position) {
		return luckInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an id names a different record once the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated without being attached to the parent, its annotated holder fields
		// are filled from it, and the holder is stored in the tag for reuse.
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.item_luck, parent, false);
			AnnotationHelper.findView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final LuckListRestlt listInfo = getItem(position);
       
		viewHolder.title.setText(listInfo.getTitle());
		viewHolder.typename.setText(listInfo.getTypename());
		// add_time is in seconds; multiplying by 1000L keeps the product in long, e.g.
		// 1,500,000,000 s gives 1,500,000,000,000 ms, which is past the int range.
		viewHolder.add_time.setText(getStringDateShort(listInfo.getAdd_time()*1000L));
		viewHolder.remark.setText("验证码:"+listInfo.getId());
		
		// The icon depends on finish_time, as on the detail screen: 0 is not yet claimed.
		if(listInfo.getFinish_time()!=0){
		  viewHolder.luck_state.setBackgroundResource(R.drawable.icon_luck_pressed);
			
		}else{
		  viewHolder.luck_state.setBackgroundResource(R.drawable.icon_luck_normal);
		}
		
		
		 // The listener is set again on each bind, so a recycled row opens the item it currently
		 // shows, which the final listInfo captures.
		 viewHolder.item_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent intent = new Intent(context,LuckLineInfoActivity.class);
				  Bundle mBundle = new Bundle();  
				  // LuckLineInfoActivity casts id and the text fields to String, is_finish and
				  // finish_time to Integer, and add_time to Long, so the values stored here must
				  // have those types.
				  mBundle.putSerializable("id",  listInfo.getId());  
	              mBundle.putSerializable("p_id", listInfo.getP_id());  
	              mBundle.putSerializable("is_finish",listInfo.getIs_finish());
	              mBundle.putSerializable("add_time",listInfo.getAdd_time());
	              mBundle.putSerializable("finish_time", listInfo.getFinish_time());
	              mBundle.putSerializable("u_id", listInfo.getU_id());
	              mBundle.putSerializable("prize_title",listInfo.getPrize_title());
	              mBundle.putSerializable("remark", listInfo.getRemark());
	              mBundle.putSerializable("t_id", listInfo.getT_id());
	              mBundle.putSerializable("l_id", listInfo.getL_id());
	              mBundle.putSerializable("title", listInfo.getTitle());
	              mBundle.putSerializable("typename", listInfo.getTypename());
	            
	              intent.putExtras(mBundle);  
       		      context.startActivity(intent);	
			}
		});
		
		return convertView;
	}

	protected String getStringDateShort(long createDate) {
		// The long is boxed to a Long, which DateFormat.format treats as milliseconds since the
		// epoch.
		return simpleDateFormatYear.format(createDate);
	}
	
	
	/**
	 * Each field is tied by its annotation to a view id in item_luck and filled through
	 * AnnotationHelper.findView when a row is first inflated.
	 */
	private class ViewHolder {
		@FindViewById(R.id.prize_title)
		private TextView title;
		@FindViewById(R.id.typename)
		private TextView typename;
		@FindViewById(R.id.add_time)
		private TextView add_time;
		@FindViewById(R.id.remark)
		private TextView remark;
		@FindViewById(R.id.luck_state)
		private ImageView luck_state;
		@FindViewById(R.id.item_layout)
		private LinearLayout item_layout;
	}
}
