/*
 * Shows the signed-in user's profile for editing and sends changes through UserManager. onCreate
 * fills the form from getUserInfo and keeps the signature length counter up to date. onSaveClick
 * checks the three required text fields before calling updateUserInfo. onAvatarClick starts a
 * camera or gallery activity, onActivityResult turns its result into a Bitmap, and uploadAvatar
 * sends it. Both server calls show the loading dialog first and dismiss it in their result
 * callback.
 */
package com.meldevo.wificlient.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldevo.owificlient.Config;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.account.RegistActivity;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.DisplayImageOptionsFactroy;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.user.UserManager;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.UserInfo;

import java.io.FileNotFoundException;

/**
 * 个人资料：头像、真实姓名、电话、邮箱、性别、个性签名
 */
public class SettingsUserInfoActivity extends BaseActivity {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
	 * result from a gallery pick.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	@FindViewById(R.id.setting_user_info_avatar)
	private ImageView avatarView;
	@FindViewById(R.id.settings_user_info_realname_text)
	private EditText realnameView;
	@FindViewById(R.id.settings_user_info_telephone_edtext)
	private EditText telephoneView;
	@FindViewById(R.id.settings_user_info_mailbox_edtext)
	private EditText mailboxView;
	@FindViewById(R.id.setting_gender_man)
	private RadioButton manView;
	@FindViewById(R.id.setting_gender_woman)
	private RadioButton womanView;
	@FindViewById(R.id.settings_user_info_signature)
	private EditText signatureView;
	@FindViewById(R.id.settings_user_info_signature_size)
	private TextView signatureSizeView;

	private UserManager userManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_user_info);
		userManager = getMyApplication().getUserManager();
		// Registered before the signature text is set below, so that setText also refreshes the
		// length counter; afterwards it updates on every edit.
		signatureView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				signatureSizeView.setText(getString(R.string.settings_user_info_signature_size, s.length()));
			}
		});
		UserInfo userInfo = getUserInfo();
		// While loading, and when loading fails, the default avatar is shown, cropped to a circle
		// by the factory options.
		ImageLoader.getInstance().displayImage(Config.getImageURL(userInfo.getAvatar()), avatarView,
				DisplayImageOptionsFactroy.createAvatarDisplayImageOptions());
		realnameView.setText(userInfo.getRealName());
		telephoneView.setText(userInfo.getTelephone());
		mailboxView.setText(userInfo.getEmail());
		// Only the exact string onSaveClick writes for the woman button checks it; any other
		// value, including null, checks the man button.
		if ("女".equals(userInfo.getGender())) {
			womanView.setChecked(true);
		} else {
			manView.setChecked(true);
		}
		signatureView.setText(userInfo.getSignature());
		signatureSizeView.setText(getString(R.string.settings_user_info_signature_size, signatureView.length()));
	}

	/**
	 * 保存资料
	 */
	public void onSaveClick(View v) {
		// Values are trimmed, so input made only of spaces counts as empty below.
		String realname = realnameView.getText().toString().trim();
		String telephone = telephoneView.getText().toString().trim();
		String mailbox = mailboxView.getText().toString().trim();
		if (realname.equals("") || telephone.equals("") || mailbox.equals("")) {
			showToast(R.string.settings_user_info_not_input);
		} else if (!telephone.matches("1\\d{10}")) {
			showToast(R.string.settings_user_info_tel_mistack);
			telephoneView.requestFocus();
		} else if (!RegistActivity.checkEmail(mailbox)) {
			showToast(R.string.settings_user_info_mailbox_mistack);
			mailboxView.requestFocus();
		} else {
			showLoadingDialog(R.string.settings_user_info_commit);
			String gender = womanView.isChecked() ? "女" : "男";
			// The signature is sent untrimmed and may be empty; gender is always one of two fixed
			// strings.
			userManager.updateUserInfo(realname, telephone, mailbox, gender,
					signatureView.getText().toString(), new OnResultListener() {
						@Override
						public void onResult(int result) {
							dismissLoadingDialog();
							switch (result) {
								case 1:
									showToast(R.string.settings_user_info_commit_normal);
									finish();
									break;
								case 2001:
									//登录失效，已退出登录
									showToast(R.string.settings_user_info_commit_sign_failed);
									finish();
									break;
								// Any code other than 1 or 2001 keeps the screen open with its
								// input, so the user can try again.
								default:
									showToast(R.string.settings_user_info_commit_failed);
									break;
							}
						}
					});
		}
	}

	/**
	 * 更换头像：拍照或相册
	 */
	public void onAvatarClick(View v) {
		String[] items = { getString(R.string.settings_user_info_avatar_camera),
				getString(R.string.settings_user_info_avatar_album) };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items, so 0 is the camera entry and anything else is the
				// album entry; reordering items needs this test changed as well.
				if (which == 0) {
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
				} else {
					startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Covers a cancelled camera or picker, so data is read only after an OK result.
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == REQUEST_CAMERA) {
			// Without an output URI, the camera returns a small Bitmap in the data extra, and that
			// Bitmap is what gets uploaded.
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == REQUEST_ALBUM) {
			try {
				// The picked image's content URI is decoded in full; a missing file is logged and
				// leaves bitmap null, so nothing is uploaded.
				bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			uploadAvatar(bitmap);
		}
	}

	/**
	 * The avatar on screen changes only after the server reports 1, so a failure leaves the old
	 * picture in place.
	 */
	private void uploadAvatar(final Bitmap bitmap) {
		showLoadingDialog(R.string.settings_user_info_commit);
		userManager.uploadAvatar(bitmap, new OnResultListener() {
			@Override
			public void onResult(int result) {
				dismissLoadingDialog();
				switch (result) {
					case 1:
						avatarView.setImageBitmap(bitmap);
						break;
					case 2001:
						//上传不经过MeldevoHttpAsyncRequest，这里退出登录
						showToast(R.string.settings_user_info_commit_sign_failed);
						// Unlike the 2001 case in onSaveClick, this path calls onUserSessionLost
						// itself before closing.
						userManager.onUserSessionLost();
						finish();
						break;
					default:
						showToast(R.string.settings_user_info_commit_failed);
						break;
				}
			}
		});
	}
}
