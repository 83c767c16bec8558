/*
 * Backs both lists on the community selection screen, and the type given to the constructor
 * decides each row's button. TYPE_COMMUNITY rows get a delete icon wired to onBtnClick, and other
 * rows get an add icon wired to onItemClick. The adapter keeps its own copy of the data, which
 * setData replaces wholesale before asking the list to redraw. Row clicks always go to
 * onItemClick, and every callback carries the type, the position and the CommunityInfo bound to
 * that row.
 */
package com.meldevo.wificlient.activity.slidingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.CommunityInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectDefauleCommunityAdapter extends BaseAdapter {

	public static final int TYPE_COMMUNITY = 1;
	public static final int TYPE_SEARCH = 2;

	private List<CommunityInfo> conCommunityInfos = new ArrayList<CommunityInfo>();

	private int type = TYPE_COMMUNITY;

	private Context context;

	private OnItemClickListener onItemClickListener;

	public SelectDefauleCommunityAdapter(Context context, int type) {
		super();
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return conCommunityInfos.size();
	}

	public void setData(List<CommunityInfo> conCommunityInfos) {
		// Clearing and then copying means later changes to the caller's list don't appear until
		// setData is called again.
		this.conCommunityInfos.clear();
		this.conCommunityInfos.addAll(conCommunityInfos);
		notifyDataSetChanged();
	}

	@Override
	public CommunityInfo getItem(int position) {
		return conCommunityInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id refers to a different community after setData changes
		// the order.
		return position;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row reuses the ViewHolder stored in its tag, which skips inflation and the
		// annotation-driven view lookup.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_defaule_community, parent, false);
			AnnotationHelper.findView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CommunityInfo communityInfo = getItem(position);
		viewHolder.nickNameView.setText(communityInfo.getNickName());
		if (type == TYPE_COMMUNITY) {
			viewHolder.btn.setBackgroundResource(R.drawable.selecter_common_delete);
			// Listeners are set again on every bind because a recycled view still holds closures
			// over the position and CommunityInfo of the row it showed before.
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no listener set, clicks are ignored.
					if (onItemClickListener != null) {
						onItemClickListener.onBtnClick(type, position, communityInfo);
					}
				}
			});

		} else {
			viewHolder.btn.setBackgroundResource(R.drawable.selecter_common_add);
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(type, position, communityInfo);
					}
				}
			});
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(type, position, communityInfo);
				}
			}
		});
		return convertView;
	}

	public interface OnItemClickListener {
		void onItemClick(int type, int position, CommunityInfo communityInfo);

		void onBtnClick(int type, int position, CommunityInfo communityInfo);
	}

	private class ViewHolder {

		@FindViewById(R.id.item_select_defaule_community_nickname)
		private TextView nickNameView;

		@FindViewById(R.id.item_select_defaule_community_btn)
		private View btn;

	}
}
