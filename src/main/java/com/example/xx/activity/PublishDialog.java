/*
 * Dialog that inflates its fixed layout once, in the constructor, and hands that root view to
 * callers so they can fill it and wire its buttons.
 */
package com.example.xx.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.quasalin.R;

/**
 * 店铺公告对话框：tv_notice 显示公告内容，cancel / ensure 两个按钮由调用者设置
 */
public class PublishDialog extends Dialog {
	private View customView;

	public PublishDialog(Context context, int theme) {
		super(context, theme);
		customView = LayoutInflater.from(context).inflate(R.layout.dialog_publish, null);
		setContentView(customView);
	}

	/**
	 * This is the same view passed to setContentView, so lookups on it reach the dialog's live
	 * widgets.
	 */
	public View getCustomView() {
		return customView;
	}
}
