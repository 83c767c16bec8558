/*
 * Sends user feedback to the server. onCommitCLick trims the edit box and rejects blank input with
 * a toast. Otherwise it shows a loading dialog and runs an async request, whose method name and
 * content parameter come from the overridden getters. The dialog is dismissed in both the result
 * and the exception callbacks, and only a state of 1 closes the screen.
 */
package com.meldevo.wificlient.activity.slidingmenu;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.MeldevoHttpAsyncRequest;
import com.meldevo.wificlient.common.annotation.FindViewById;

import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class MainFeedbackActivity extends BaseActivity{
	
	@FindViewById(R.id.main_feedback_edit)
	private EditText editText;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_feedback);
	}

	public void onCommitCLick(View v) {
		final String content = editText.getText().toString().trim();
		// The text is trimmed first, so input made only of spaces counts as empty and is never
		// sent.
		if (content.equals(""))
			showToast(R.string.main_feedback_empty);
		else {
			showLoadingDialog(R.string.main_feedback_ing);
			MeldevoHttpAsyncRequest meldevoHttpAsyncRequest = new MeldevoHttpAsyncRequest(
					false) {

				@Override
				public void onHandlerResult(JSONObject jsonObject)
						throws Exception {
					dismissLoadingDialog();
					// Only state 1 counts as success and finishes the activity. Any other value
					// leaves the screen and its text in place, so the user can submit again.
					if (jsonObject.getInt("state") == 1) {
						showToast(R.string.main_feedback_successful);
						finish();
					} else
						showToast(R.string.main_feedback_failed);

				}

				@Override
				public void onException(Exception e) {
					e.printStackTrace();
					dismissLoadingDialog();
					showToast(R.string.main_feedback_failed);
				}

				@Override
				public Map<String, String> getParams(
						Map<String, String> params) {
					// content is the final local captured at click time, so exactly the trimmed
					// text that passed the empty check is sent.
					params.put("content", content);
					return params;
				}

				@Override
				public String getMethod() {
					// This is the server method name given to the request for this submission.
					return "gbook";
				}

			};
			meldevoHttpAsyncRequest.execute();
		}
	}

}
