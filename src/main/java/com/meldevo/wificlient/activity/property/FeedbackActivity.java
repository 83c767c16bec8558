/*
 * Collects an address and a message plus up to three picked images, and submits them as feedback
 * for the default community. onCommitClick rejects an empty trimmed address or content with a
 * toast. It then builds the Feedback, adds the chosen attachments and passes it to the property
 * services manager with the shared result listener, which closes the screen on success.
 */
package com.meldevo.wificlient.activity.property;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.core.CommunityManager;
import com.meldevo.wificlient.app.core.property.PropertyServicesManager;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.Feedback;

/**
 * 给物业留言：地址、内容，最多三张图片
 */
public class FeedbackActivity extends AttachmentActivity {

	@FindViewById(R.id.feedback_address)
	private EditText addressView;
	@FindViewById(R.id.feedback_content)
	private EditText contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Three image views give three attachment slots, and their order is the order in which
		// attachments are added.
		initAttachments(R.id.feedback_imageView1, R.id.feedback_imageView2, R.id.feedback_imageView3);
	}

	public void onCommitClick(View v) {
		String address = addressView.getText().toString().trim();
		String content = contentView.getText().toString().trim();
		if (address.equals("")) {
			showToast(R.string.feedback_no_address);
			return;
		}
		if (content.equals("")) {
			showToast(R.string.feedback_no_content);
			return;
		}
		Feedback feedback = new Feedback();
		// 联系人即当前登录用户
		feedback.setContact(getUserInfo().getUserName());
		feedback.setAddress(address);
		feedback.setContent(content);
		feedback.setCommunityId(getManager(CommunityManager.class).getDefautCommunity().getId());
		// The chosen images are appended to the list that the Feedback returns, not to a copy made
		// here.
		addAttachments(feedback.getAttachments());
		showLoadingDialog(R.string.commit_ing);
		// The loading dialog stays up until onResultListener dismisses it when the manager reports
		// back.
		getManager(PropertyServicesManager.class).commitFeedback(feedback, onResultListener);
	}
}
