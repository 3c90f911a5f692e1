/*
 * Asks the user for a picture source, starts the camera or the gallery for a result, and passes
 * that result on to its own caller. Both request codes end the same way, because onActivityResult
 * does not tell them apart.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.quasalin.R;

/**
 * 选择图片：拍照或从相册选择。选好后以 resultCode 1 返回，
 * 相册图片的 Uri 在 data.getData()，拍照的 Bitmap 在 extras 的 "data" 中。
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_pic);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.btn_pick_photo:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_GALLERY);
			break;
		// Cancel, and any other view registered here, closes the screen with no result.
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a completed pick is forwarded, as RESULT_FIRST_USER (1) with the child's intent.
		// Cancelling, or a null intent, leaves the default RESULT_CANCELED.
		if (resultCode == RESULT_OK && data != null) {
			setResult(RESULT_FIRST_USER, data);
		}
		finish();
	}
}
