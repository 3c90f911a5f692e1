/*
 * Caps the text of one EditText at maxLength units, where a character taking three UTF-8 bytes
 * counts as two and any other character as one. After each edit the text is cut to the longest
 * prefix that fits, and the cursor is moved to its end.
 */
package com.example.xx.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

//限制EditView字数的类
public class LengthLimitWatcher implements TextWatcher {
	
	private int maxLength = 0;
	private EditText editText = null;
	private Context mContext;

	public LengthLimitWatcher(int i, EditText edt, Context context) {
		maxLength = i;
		editText = edt;
		this.mContext = context;
	}

	public void afterTextChanged(Editable edt) {
		if (TextUtils.isEmpty(edt.toString()))
			return;
	
		String s = getLimitLengthString(edt.toString());
		// setText fires this watcher again. That second pass sees no change and stops here. An
		// empty cut, when the first character alone is over the limit, also leaves the field as it
		// is.
		if (TextUtils.isEmpty(s) || s.equals(edt.toString()))
			return;
		editText.setText(s);
		editText.setSelection(s.length());
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	private String getLimitLengthString(String s) {
		int charCount = 0;
		int len = s.length();
		for (int i=0; i< len; i++) {
			
			String str = s.substring(i, i+1);  
			int length = 0;
			byte[] b;
			try {
				//一个英文算一个字节数
				//一个中文utf-8算3个字节数
				//一个中文gbk算2个字节数
				
				b = str.getBytes("utf-8");
				
				length = b.length;

				if(length == 3){
					charCount+=2;
				}
				else
				{
					charCount++;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// With maxLength 3, "ab中" counts 1, 2 and then 4, so it is cut at index 2 to "ab" and
			// the toast shows once.
			if (charCount > maxLength) {
				s = s.substring(0, i);
				Toast.makeText(mContext, "字数超过限制", Toast.LENGTH_LONG).show();
				break;
			}
		}
		return s;
	}

}
