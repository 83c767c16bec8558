/*
 * Registers a plain account on the shared registration layout, where the email is optional. A
 * submit click runs checkInput, checks the email format only when one was entered, shows a loading
 * dialog, stages the user name in the "user_login_data" preferences editor and calls regist.
 * onResultListener commits the staged edits and closes with RESULT_OK on code 1, marks the name or
 * email field for codes 3003 and 3005, and toasts a generic failure otherwise. Inline errors hide
 * two seconds after the latest one.
 */
package com.meldevo.wificlient.activity.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.user.UserManager;
import com.meldevo.wificlient.common.annotation.FindViewById;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 注册
 *
 */
public class RegistActivity extends BaseActivity{
	/**
	 * mEditor is created once in onCreate and keeps staged edits until a code-1 result commits
	 * them.
	 */
	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor mEditor;
	@FindViewById(R.id.regist_username)
	EditText userNameView;
	@FindViewById(R.id.regist_password_again)
	EditText passwordAgainView;
    @FindViewById(R.id.regist_email)
    EditText userEmailView;
	@FindViewById(R.id.regist_password)
    EditText passwordView;
    @FindViewById(R.id.account_commit)
    Button commitView;
    @FindViewById(R.id.regist_error_view)
    TextView errorShowView;
    private UserManager userManager;
    public static final int MSG_DISMISS_ERROR_INFO = 0x0c;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        userManager = getMyApplication().getUserManager();
        errorShowView.setVisibility(View.GONE);
        mSharedPreferences = getSharedPreferences("user_login_data", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }
    
	public static boolean checkEmail(String email) {   
		String pattern = "^[A-Za-z0-9]([\\w\\._]*[a-zA-Z0-9])?@([A-Za-z0-9-_]+\\.)+[A-Za-z]{2,}";    
		Pattern p = Pattern.compile(pattern); 
		Matcher mc = p.matcher(email);
		return mc.matches(); 
	}


    /**
     * Removing the pending hide first restarts the two-second timer on every new error.
     */
    private void showErrorMessage(int msgId){
        handler.removeMessages(MSG_DISMISS_ERROR_INFO);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_ERROR_INFO, 2000);
        errorShowView.setVisibility(View.VISIBLE);
        errorShowView.setText(msgId);
    }

    private OnResultListener onResultListener = new OnResultListener() {
        @Override
        public void onResult(int result) {
            dismissLoadingDialog();
            switch (result) {
                case 1:
                    //注册成功，返回上层页面
                    //写入共享文件
                    mEditor.commit();
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 3003: //账号已存在
                    showErrorMessage(R.string.account_regist_user_has_exist);
                    userNameView.requestFocus();
                    // Selects the whole name so the next keystrokes replace the rejected value.
                    userNameView.setSelection(0,
                            userNameView.getText().length());
                    break;
                case 3005: //邮箱已注册
                    showErrorMessage(R.string.account_regist_mailbox_has_exist);
                    userEmailView.requestFocus();
                    userEmailView.setSelection(0,
                            userEmailView.getText().length());
                    break;
                case 0:
                case -100:
                // 0, -100 and any unlisted code share the generic failure toast.
                default:
                    showToast(R.string.account_regist_failed);
                    break;
            }
        }
    };


    /**
     * 注册
     * @param view
     */
    public void onCommitClick(View view) {
        String email = userEmailView.getText().toString();
        if (checkInput()) {//检查输入
            // An empty email skips the format check and is sent as an empty string. A non-empty
            // one is checked untrimmed and must match checkEmail, or submission stops here with no
            // dialog shown.
            if(email!= null && !email.isEmpty()){
	            if(!checkEmail(email)){
	            	showErrorMessage(R.string.account_regist_toast_email_error);
	                userEmailView.requestFocus();
	                return;
	            }
            }
        	//显示加载进度条
            showLoadingDialog(getString(R.string.account_regist_ing));
            String userName = userNameView.getText().toString();
            String password = passwordView.getText().toString();
	        //写入共享文件
	    	mEditor.putString("userName", "");
	    	mEditor.putString("password", "");
	    	mEditor.putString("userName", userName);
    	    // 密码不以明文存入共享文件
            // 调用注册函数
            userManager.regist(userName, password, "男", email,onResultListener);
        }
    }

    /**
     * 检查输入
     * @return
     */
    private boolean checkInput(){
        // Reports only the first failure. The email is not checked here, and the password is
        // compared untrimmed, so a spaces-only password is accepted if the confirmation matches
        // exactly.
        boolean res = false;
        if(userNameView.getText().toString().trim().equals("")){
            showErrorMessage(R.string.account_regist_toast_name_not_input);
            userNameView.requestFocus();
        }else if(passwordView.getText().toString().equals("")){
            showErrorMessage(R.string.account_regist_toast_password_not_input);
            passwordView.requestFocus();
        }else if(!passwordView.getText().toString().equals(passwordAgainView.getText().toString())){
            showErrorMessage(R.string.account_regist_toast_password_not_same);
            passwordAgainView.requestFocus();
        }else{
            res = true;
        }
        return res;
    }

    @Override
    public void onBackClick(View view) {
        finish();
    }

}
