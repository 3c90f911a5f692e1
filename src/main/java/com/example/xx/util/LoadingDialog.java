/*
 * Keeps one app-wide progress dialog: show builds a new one and stores it, close dismisses
 * whichever was shown last.
 */
package com.example.xx.util;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
	private static ProgressDialog dialog;
	
	public static void close() {
		dialog.dismiss();
	}
	
	public static void show(Context context, String message) {
		dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setMessage(message);
        dialog.show();
	}
}
