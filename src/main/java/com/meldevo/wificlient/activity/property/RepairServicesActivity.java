/*
 * Collects a repair request with title, content, contact name, phone, address, a public or private
 * type and up to three images, and submits it for the default community. Fields are checked in
 * order, and the first empty one stops the commit with its own toast. A RepairInfo is then built,
 * the attachments appended and the request sent with the shared result listener, which closes the
 * screen on success.
 */
package com.meldevo.wificlient.activity.property;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.core.CommunityManager;
import com.meldevo.wificlient.app.core.property.PropertyServicesManager;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.RepairInfo;

/**
 * 物业报修：联系人、电话、地址、标题、内容、公共/个人，最多三张图片
 */
public class RepairServicesActivity extends AttachmentActivity {

	/** 公共报修 */
	public static final int TYPE_PUBLIC = 1;
	/** 个人报修 */
	public static final int TYPE_PRIVATE = 2;

	@FindViewById(R.id.repair_services_type)
	private RadioGroup typeGroup;
	@FindViewById(R.id.repair_services_title)
	private EditText titleView;
	@FindViewById(R.id.repair_services_content)
	private EditText contentView;
	@FindViewById(R.id.repair_services_name)
	private EditText nameView;
	@FindViewById(R.id.repair_services_phone_number)
	private EditText phoneView;
	@FindViewById(R.id.repair_services_address)
	private EditText addressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_services);
		initAttachments(R.id.repair_services_imageView1, R.id.repair_services_imageView2, R.id.repair_services_imageView3);
	}

	public void onCommitClick(View v) {
		String title = titleView.getText().toString().trim();
		String content = contentView.getText().toString().trim();
		String name = nameView.getText().toString().trim();
		String phone = phoneView.getText().toString().trim();
		String address = addressView.getText().toString().trim();
		// Checks stop at the first gap; with both title and phone blank, only the missing-title
		// toast shows.
		if (title.equals("")) {
			showToast(R.string.activity_repair_commit_no_title);
			return;
		}
		if (content.equals("")) {
			showToast(R.string.activity_repair_commit_no_content);
			return;
		}
		if (name.equals("")) {
			showToast(R.string.activity_repair_commit_no_name);
			return;
		}
		if (phone.equals("")) {
			showToast(R.string.activity_repair_commit_no_phone);
			return;
		}
		if (address.equals("")) {
			showToast(R.string.activity_repair_commit_no_address);
			return;
		}
		RepairInfo repairInfo = new RepairInfo();
		repairInfo.setTitle(title);
		repairInfo.setContent(content);
		repairInfo.setRepairName(name);
		repairInfo.setPhoneNumber(phone);
		repairInfo.setAddress(address);
		// Only the private button gives TYPE_PRIVATE; any other button, or no selection (-1),
		// gives TYPE_PUBLIC.
		repairInfo.setType(typeGroup.getCheckedRadioButtonId() == R.id.repair_services_type_private ? TYPE_PRIVATE : TYPE_PUBLIC);
		repairInfo.setCommunityId(getManager(CommunityManager.class).getDefautCommunity().getId());
		// The chosen images are appended to the list that the RepairInfo returns, in slot order.
		addAttachments(repairInfo.getAttachments());
		// onResultListener dismisses this dialog when the manager reports back.
		showLoadingDialog(R.string.commit_ing);
		getManager(PropertyServicesManager.class).commitRepairInfo(repairInfo, onResultListener);
	}
}
