/*
 * Shows a non-cancelable medication reminder dialog. Its single button stops the Xiangling service
 * and closes the activity.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.example.xx.service.Xiangling;

public class AlarmAlert extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(AlarmAlert.this)
		.setTitle("用药提醒!!")
		.setMessage("该吃药了!!!")
		.setCancelable(false)
		.setPositiveButton("关掉它", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(AlarmAlert.this, Xiangling.class);
				stopService(intent);
				finish();
			}
		})
		.show();
	}
}
