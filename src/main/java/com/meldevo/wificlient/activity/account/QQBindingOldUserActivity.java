/*
 * Links an existing account, given by user name and password, to the QQ id from the launching
 * intent's "qq_id" extra. A binding click checks that both fields are non-empty, then calls
 * olduserBinding with trimmed values. onResultListener closes the activity with RESULT_OK on code
 * 1 and otherwise shows a toast. Inline validation errors are hidden by the handler two seconds
 * after the latest one.
 */
package com.meldevo.wificlient.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.user.UserManager;
import com.meldevo.wificlient.common.annotation.FindViewById;

/**
 * 
 * 绑定QQ第三方账号
 *
 */
public class QQBindingOldUserActivity extends BaseActivity{
	@FindViewById(R.id.binding_usernameView)
	EditText userNameView;
    @FindViewById(R.id.binding_passwordView)
    EditText passwordView;
    @FindViewById(R.id.regist_error_view)
    TextView errorShowView;
    private UserManager userManager;
	/**
	 * Null when the extra is absent; passed unchanged to olduserBinding.
	 */
	String qq_id;
    public static final int MSG_DISMISS_ERROR_INFO = 0x0c;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bingding_olduser);
        errorShowView.setVisibility(View.GONE);
        userManager = getMyApplication().getUserManager();
        qq_id=getIntent().getStringExtra("qq_id");
    }
    
    /**
     * 绑定
     * @param v
     */
    public void OnBindingClick(View v){
    	if(checkInput()){
    		// Both values are trimmed before sending, matching the trimmed checks in checkInput.
    		String name=userNameView.getText().toString().trim();
    		String password=passwordView.getText().toString().trim();
    		userManager.olduserBinding(name,password,qq_id,onResultListener);
    	}
    }
    
    private boolean checkInput(){
        // The name is checked before the password; only the first failure is reported and focused.
        boolean res = false;
        if(userNameView.getText().toString().trim().equals("")){
            showErrorMessage(R.string.account_regist_toast_name_not_input);
            userNameView.requestFocus();
        }else if(passwordView.getText().toString().trim().equals("")){
            showErrorMessage(R.string.account_regist_toast_password_not_input);
            passwordView.requestFocus();
        }else{
            res = true;
        }
        return res;
    }
    
	private OnResultListener onResultListener = new OnResultListener() {
        @Override
        public void onResult(int result) {
        	Log.e("tag", "result="+result);
            dismissLoadingDialog();
            // -100 gets the generic login failure toast, 1 closes with RESULT_OK, and every other
            // code is reported as a wrong name or password.
            switch (result) {
                case -100:
                    //数据绑定失败
                    showToast(R.string.account_login_failed);
                    break;
                case 1:
                    //登录成功，返回上层页面
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    showToast(R.string.account_login_name_or_password_error);
                    break;
            }
        }
    };
   
    /**
     * Cancels any pending hide so the view stays visible two seconds after the latest error rather
     * than the first.
     */
    private void showErrorMessage(int msgId){
        handler.removeMessages(MSG_DISMISS_ERROR_INFO);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_ERROR_INFO, 2000);
        errorShowView.setVisibility(View.VISIBLE);
        errorShowView.setText(msgId);
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MSG_DISMISS_ERROR_INFO:
                    errorShowView.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });

}
