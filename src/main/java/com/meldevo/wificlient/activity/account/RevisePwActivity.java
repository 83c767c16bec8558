/*
 * Lets the user change the account password. onCreate shows the current user's name. onSureClick
 * runs checkInput and rejects a new password equal to the old one, then passes both to
 * UserManager.revisePw. The shared onResultListener receives the outcome: on success it saves the
 * new password under the "key_password" setting, returns RESULT_OK and closes the screen.
 * Validation errors appear in errorShowView, and a delayed handler message hides them after 2
 * seconds.
 */
package com.meldevo.wificlient.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.user.UserManager;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.UserInfo;

import org.json.JSONException;

/**
 * 修改密码
 *
 */
public class RevisePwActivity extends BaseActivity {
	/**
	 * The what-code for the delayed message that hides errorShowView; showErrorMessage sends it
	 * and the handler callback reacts to it.
	 */
	public static final int MSG_DISMISS_ERROR_INFO = 12;
	
	@FindViewById(value=R.id.revisepw_error_view)
	TextView errorShowView; 
	@FindViewById(value=R.id.revisepw_name_text)
	private TextView userNameView;       //用户名称
	@FindViewById(value=R.id.revisepw_old_password_edview)
	private EditText userOldPassword;    //旧密码
	@FindViewById(value=R.id.revisepw_new_password_edview)
	private EditText userNewPassword;    //新密码
	@FindViewById(value=R.id.revisepw_new_password_again)
	private EditText userNewPasswordAgain;    //重新输入新密码
	
	private UserManager userManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revise_pw);
		userManager=getMyApplication().getUserManager();
		// The error view stays hidden until the first validation failure.
		errorShowView.setVisibility(View.GONE);
		// The current UserInfo must be non-null here, because its user name is read without a
		// check.
		UserInfo userInfo=getMyApplication().getUserManager().getUserInfo();
		userNameView.setText(userInfo.getUserName());
		userOldPassword.requestFocus();
	}
	
	@Override
	public void onBackClick(View v) {
		finish();
	}
 
	public void onCancelClick(View v){
		finish();
	}
	
	//确定点击
	public void onSureClick(View v) throws JSONException{
		// checkInput shows its own error and moves focus itself, so nothing more is needed when it
		// returns false.
		if(checkInput()){
			String oldPassword=userOldPassword.getText().toString().trim();
			// After checkInput both new-password fields hold the same trimmed text, so reading the
			// second field gives the same value as the first.
			String  newPassword=userNewPasswordAgain.getText().toString().trim();
			// A new password identical to the old one is rejected before any request is sent.
			if(newPassword.equals(userOldPassword.getText().toString().trim())){
				showErrorMessage(R.string.revisepw_password_same);
				userNewPassword.requestFocus();
			}else{
				showLoadingDialog(getString(R.string.revisepw_password_ing));
				userManager.revisePw(oldPassword,userNewPasswordAgain.getText().toString().trim(), onResultListener);
			}
		}
	}
	
	private OnResultListener onResultListener=new OnResultListener() {
		@Override
		public void onResult(int result) {
			dismissLoadingDialog();
			switch(result){
			// Result 1 is the only case that stores the password and closes the screen.
			case 1:
				String newPassword = userNewPasswordAgain
						.getText().toString().trim();
				// Both writes use the same key, so the stored value ends up as the new trimmed
				// password.
				getMyApplication().putSetting("key_password", "");
				getMyApplication().putSetting("key_password",
						newPassword);
				setResult(RESULT_OK);
				dismissLoadingDialog();
				finish();
				break;
			// 0, -100 and any unlisted code share the generic failure toast, while 2003 gets its
			// own message. The screen stays open so the user can retry.
			case 0:
			case -100:
				showToast(R.string.revisepw_password_failed);
				break;
			case 2003:
				showToast(R.string.revisepw_password_error);
				break;
			default:
				showToast(R.string.revisepw_password_failed);
				break;
			}
			
		}
	};
	
	//校验输入
	private boolean checkInput(){
		// The checks run in order and stop at the first failure, focusing that field. Trimming
		// makes an all-space entry count as empty. Example: old "a", new "abc", again "abd" fails
		// only the mismatch test and focuses the repeat field.
		boolean isSuccess=false;
		
		if(userOldPassword.getText().toString().trim().equals("")){
			showErrorMessage(R.string.revisepw_old_password_hint);
			userOldPassword.requestFocus();
		}else if(userNewPassword.getText().toString().trim().equals("")){
			showErrorMessage(R.string.revisepw_new_password_hint);
			userNewPassword.requestFocus();
		}else if(userNewPasswordAgain.getText().toString().trim().equals("")){
			showErrorMessage(R.string.revisepw_new_password_again);
			userNewPasswordAgain.requestFocus();
		}else if (!userNewPasswordAgain.getText().toString().trim()
				.equals(userNewPassword.getText().toString().trim())) {
			showErrorMessage(R.string.account_regist_toast_password_not_same);
			userNewPasswordAgain.requestFocus();
		}else {
			isSuccess=true;
		}
		return isSuccess;
	}

	//显示错误信息，2秒后自动隐藏
	private void showErrorMessage(int msgId){
		// Removing the pending hide message first restarts the 2-second timer on each new error,
		// so an earlier timer cannot hide a newer message early.
		handler.removeMessages(MSG_DISMISS_ERROR_INFO);
		handler.sendEmptyMessageDelayed(MSG_DISMISS_ERROR_INFO, 2000);
		errorShowView.setVisibility(View.VISIBLE);
		errorShowView.setText(msgId);
	}
	Handler handler=new Handler(new Handler.Callback() {	
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DISMISS_ERROR_INFO:
				errorShowView.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			return false;
		}
	});
}
