/*
 * Requests a password reset by email on the shared retrieve_password layout, hiding its user name
 * row. A submit click checks that the trimmed address is non-empty, then checks its format, then
 * shows a loading dialog and calls retrievePasswordMailbox. onResultListener toasts success and
 * closes on code 1, shows a specific inline error for 2004 and a generic one otherwise. Inline
 * errors hide two seconds after the latest one.
 */
package com.meldevo.wificlient.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 重置密码---邮箱
 *
 */
public class RetrievePwMailboxActivity extends BaseActivity{
	@FindViewById(R.id.user_mailbox_edview)
	EditText userMailboxEdView;
    @FindViewById(R.id.retrieve_sure_btn)
    Button commitBtn;
    @FindViewById(R.id.regist_error_view)
    TextView errorShowView;
    @FindViewById(R.id.name_ly)//用户名
    LinearLayout nameLayout;
	@FindViewById(R.id.user_name_edview)
	EditText user_name_edview;
    private UserManager userManager;
    public static final int MSG_DISMISS_ERROR_INFO = 0x0c;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retrieve_password);
        userManager = getMyApplication().getUserManager();
        errorShowView.setVisibility(View.GONE);
        // Only the mailbox row is used on this screen.
        nameLayout.setVisibility(View.GONE);
    }

    /**
     * 重置密码提交
     * @param view
     */
    public void onCommitClick(View view) {
    	if(checkInput()){//检查输入
    		// Trimmed before both the format check and the request, so surrounding spaces are
    		// ignored.
    		String userMailbox=userMailboxEdView.getText().toString().trim();
            if(!checkEmail(userMailbox)){
            	showErrorMessage(R.string.account_regist_toast_email_error);
                userMailboxEdView.requestFocus();
                // Selects the whole rejected address so retyping replaces it.
                userMailboxEdView.setSelection(0, userMailboxEdView.getText().length());
            }else{
            	//显示加载进度条
        	    showLoadingDialog(getString(R.string.retrieve_password_ing));
    	        // 重置密码提交
    	    	userManager.retrievePasswordMailbox(userMailbox, onResultListener);
            }
        }
    }

    /**
     * 检查输入
     * @return
     */
    private boolean checkInput(){
        boolean res = false;
        if(userMailboxEdView.getText().toString().trim().equals("")){
            showErrorMessage(R.string.account_regist_toast_email_not_input);
            userMailboxEdView.requestFocus();
        }else{
            res = true;
        }
        return res;
    }

    public static boolean checkEmail(String email) {   
   		String pattern = "^[A-Za-z0-9]([\\w\\._]*[a-zA-Z0-9])?@([A-Za-z0-9-_]+\\.)+[A-Za-z]{2,}";    
   		Pattern p = Pattern.compile(pattern); 
   		Matcher mc = p.matcher(email);
   		return mc.matches(); 
   	}
	
    private OnResultListener onResultListener = new OnResultListener() {
        @Override
        public void onResult(int result) {
            dismissLoadingDialog();
            switch (result) {
                case 1:
                    //pop up success.
                    showToast(R.string.retrieve_password_success);
                    finish();
                    break;
                case 2004:
                	showErrorMessage(R.string.retrieve_password_mistake);
                	break;
                // Failures here use the inline error view rather than a toast; 0, -100 and
                // unlisted codes share one message.
                case 0:
                case -100:
                default:
                    showErrorMessage(R.string.retrieve_password_error);
                    break;
            }
        }
    };


    /**
     * Cancelling the pending hide first means each error stays up two full seconds from its own
     * call.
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

    @Override
    public void onBackClick(View view) {
        finish();
    }
}
