/*
 * Dialog whose content is the inflated update layout. Callers fetch that view with getCustomView
 * to set the text and buttons.
 */
package com.example.xx.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.quasalin.R;

/**
 * 版本更新对话框：TextView01 显示更新说明，cancel / ensure 两个按钮由调用者设置
 */
public class UpdateDialog extends Dialog {
	private View customView;

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
		customView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
		setContentView(customView);
	}

	/**
	 * Returns the same view set as content, so lookups on it find the dialog's own widgets.
	 */
	public View getCustomView() {
		return customView;
	}
}
