/*
 * Base class for forms that attach one picked image per image view. Subclasses call
 * initAttachments with their image view ids after setContentView. Tapping an image opens the
 * gallery, and the picked image is saved again as a JPEG in the temp directory and recorded as an
 * Attachment in the matching slot. On submit, addAttachments copies the filled slots in order. The
 * shared onResultListener closes the form on success.
 */
package com.meldevo.wificlient.activity.property;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.entity.Attachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 报修和留言共用：最多三张图片，点击图片从相册选取，存成临时文件等待上传
 */
abstract class AttachmentActivity extends BaseActivity {

	/**
	 * Parallel to attachments: slot i of attachments belongs to image view i, and empty slots stay
	 * null.
	 */
	private ImageView[] imageViews;
	private Attachment[] attachments;

	/**
	 * setContentView 之后调用，传入图片控件的id
	 */
	protected void initAttachments(int... ids) {
		imageViews = new ImageView[ids.length];
		attachments = new Attachment[ids.length];
		for (int i = 0; i < ids.length; i++) {
			imageViews[i] = findView(ids[i]);
		}
	}

	/**
	 * 布局中图片的 android:onClick
	 */
	public void onImageClick(View v) {
		// The image's index is the request code so that onActivityResult can find its slot; a view
		// not in the list does nothing.
		for (int i = 0; i < imageViews.length; i++) {
			if (imageViews[i] == v) {
				// requestCode 即图片序号
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), i);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick keeps the existing image and attachment.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			File dir = getTempDir();
			dir.mkdirs();
			// The name holds the slot and the current time, for example attachment_2_ plus
			// milliseconds for the third view, so a later pick does not overwrite an earlier file.
			File file = new File(dir, "attachment_" + requestCode + "_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			// The slot changes only after the file is written; an IOException leaves the previous
			// image and attachment in place.
			imageViews[requestCode].setImageBitmap(bitmap);
			// 换一张图片即换一个附件，已上传的附件保留服务器文件名，重试时不再上传
			Attachment attachment = new Attachment();
			attachment.setLocalFileName(file.getAbsolutePath());
			attachments[requestCode] = attachment;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按顺序加入已选的图片
	 */
	protected void addAttachments(List<Attachment> list) {
		// Keeps slot order and skips empty slots; for example, images in slots 0 and 2 give a list
		// of two.
		for (Attachment attachment : attachments) {
			if (attachment != null) {
				list.add(attachment);
			}
		}
	}

	/**
	 * 提交结果：成功后关闭页面
	 */
	protected OnResultListener onResultListener = new OnResultListener() {

		@Override
		public void onResult(int result) {
			// A result that arrives after the screen is destroyed is dropped, so no dialog or
			// toast touches a closed activity.
			if (isDestroyed) {
				return;
			}
			dismissLoadingDialog();
			if (result == 1) {
				showToast(R.string.commit_successful);
				finish();
			} else {
				showToast(R.string.commit_failed);
			}
		}
	};
}
