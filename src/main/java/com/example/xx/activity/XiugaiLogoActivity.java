/*
 * Lets the user replace one of three numbered store images. Tapping a row records its slot number
 * in seq and opens SelectPicPopupWindow for a result. onActivityResult turns the returned Uri or
 * Bitmap into a JPEG on external storage through saveBitmap. The nested ImageUploader then posts
 * that file as multipart form data to the store-image endpoint on a background thread. seq and
 * drugstoreId are instance state read only when the result arrives, so the slot chosen by the most
 * recent tap is the one uploaded.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasalin.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.UUID;

public class XiugaiLogoActivity extends Activity{
	private ImageView backButton;
	/**
	 * Set by saveBitmap and read right after it by onActivityResult to locate the file to upload.
	 */
	private String imagePath = null;
	private RelativeLayout seqLayout1, seqLayout2, seqLayout3;
	private String drugstoreId;
	/**
	 * Slot number "1", "2" or "3" from the last tapped row; it is sent as the seq query parameter.
	 */
	private String seq;
	
	/**
	 * Writes b as a JPEG at quality 100 to a fixed path built from flag, replacing any existing
	 * file. The path is plain concatenation, so flag "biaoti" gives the external storage path
	 * followed by "/notesbiaoti.jpg". If the output stream cannot be opened, it returns early with
	 * imagePath already updated.
	 */
	public void saveBitmap(String flag, Bitmap b) {
		String path = Environment.getExternalStorageDirectory().getPath()+"/notes";
		imagePath = path+flag+".jpg";
		File file = new File(imagePath);
		// Deleting and then recreating makes the new image overwrite the old file. An IOException
		// here is ignored, so any failure surfaces when the stream is opened below.
		try {
			if (file.exists()) {
				file.delete();
				file.createNewFile();
			} else {
				file.createNewFile();
			}
		} catch (IOException e) {
		}
		
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
		try {
			fout.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not requestCode. RESULT_FIRST_USER is the one result
		// handled; any other code, including a cancel, does nothing.
		switch (resultCode) { 
		case RESULT_FIRST_USER: 
			Bitmap bm = null;
			if (data != null) {
				// A returned Uri is decoded through the content resolver. Without one, the picture
				// is taken from a Bitmap stored under the "data" extra.
				Uri uri = data.getData();
				if (uri != null) {
					try {
						bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
						if(bm!=null){
							// Every pick reuses the same file name, so each one overwrites the
							// previous local copy before it is sent.
							this.saveBitmap("biaoti",bm);
							File file = new File(imagePath);
							Log.i("info", "---seq---"+this.seq);
			  			  	if(file!=null){
								// seq and drugstoreId in the query identify which slot of which
								// store the image replaces.
								String url = "http://www.pharmacy-service.example/yijianbao/api/api-set-drugstore-img.php?seq="+this.seq+"&id="+this.drugstoreId;
								new ImageUploader().upload(file,url);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Bundle bundle = data.getExtras();
		 			 if (bundle != null) {
						bm = bundle.getParcelable("data");	
						if (bm != null) {
							this.saveBitmap("biaoti",bm);
					  		File file = new File(imagePath);
					  		Log.i("info", "---seq---"+this.seq);
					  		if(file!=null){
								String url = "http://www.pharmacy-service.example/yijianbao/api/api-set-drugstore-img.php?seq="+this.seq+"&id="+this.drugstoreId;
								new ImageUploader().upload(file,url);
							}
						}
					}
				}
			}
			break; 
		default: 
			break; 
		} 
	} 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugailogo);
		
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				XiugaiLogoActivity.this.finish();
			}
		});
		
		seqLayout1 = (RelativeLayout) findViewById(R.id.rl1);
		seqLayout2 = (RelativeLayout) findViewById(R.id.rl2);
		seqLayout3 = (RelativeLayout) findViewById(R.id.rl3);
		// Read once here, so a later change to MainActivity.userId does not affect uploads from
		// this screen.
		drugstoreId = MainActivity.userId;
		
		// The three rows differ only in the seq value they record before launching the picker with
		// request code 1.
		seqLayout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				seq = "1";
				Intent intent = new Intent(getApplicationContext(), SelectPicPopupWindow.class);
				startActivityForResult(intent, 1);
			}
		});
		seqLayout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				seq = "2";
				Intent intent = new Intent(getApplicationContext(), SelectPicPopupWindow.class);
				startActivityForResult(intent, 1);
			}
		});
		seqLayout3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				seq = "3";
				Intent intent = new Intent(getApplicationContext(), SelectPicPopupWindow.class);
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * Holds the outcome of one upload. responseCode and responseBody are written by the worker
	 * thread without synchronization.
	 */
	public static class ImageUploader {
		private int responseCode = 0;
		private String responseBody = null;
		
		//以multipart方式在后台线程上传图片，返回值为调用时已有的响应码
		public int upload(File file,String url) {
			// A random UUID serves as the multipart boundary, which makes it very unlikely to
			// appear inside the image bytes.
			String BOUNDARY = UUID.randomUUID().toString();
			final String uploadUrl = url;
			Runnable uploadImageRunnable = new Runnable() {
				@Override
				public void run() { 
				try {
					URL url = new URL(uploadUrl);
					HttpURLConnection con = null;
					try {
						con = (HttpURLConnection) url.openConnection();
					} catch (IOException e) {
						e.printStackTrace();
					}
					con.setReadTimeout(10000);
					con.setConnectTimeout(10000);
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false);
					try {
						con.setRequestMethod("POST");
					} catch (ProtocolException e) {
						e.printStackTrace();
					}
					con.setRequestProperty("Charset", "utf-8");
					con.setRequestProperty("connection", "keep-alive");
					con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
					
					// The body is laid out as: the boundary line, part headers naming field img
					// with the file name, a blank line, the raw file bytes, CRLF, and finally the
					// closing boundary followed by "--".
					if (file != null) {
						DataOutputStream dos = new DataOutputStream(con.getOutputStream());
						StringBuffer sb1 = new StringBuffer();
						sb1.append("--" + BOUNDARY + "\r\n");
						sb1.append("Content-Disposition: form-data; name=\"img\"; filename=\"" + file.getName() + "\"\r\n");
						sb1.append("Content-Type: application/octet-stream; charset=utf-8" + "\r\n");
						sb1.append("\r\n");
						try {
							dos.write(sb1.toString().getBytes());
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						InputStream is = new FileInputStream(file);
						byte[] bytes = new byte[1024];
						int len = 0;
						// Copies the file in 1024-byte chunks, so the whole image is never held in
						// memory at once.
						while ((len = is.read(bytes)) != -1) {
							dos.write(bytes, 0, len);
						}
						is.close();
						dos.write("\r\n".getBytes());
						dos.write(("--" + BOUNDARY + "--" + "\r\n").getBytes());
						dos.flush();
						
						responseCode = con.getResponseCode();
						// Only a 200 response body is read, one byte at a time with each byte
						// appended as a char. Any other code leaves responseBody unchanged.
						if(responseCode == 200){
							InputStream is1 = con.getInputStream();
							int ch;
							StringBuffer b =new StringBuffer();
							while( ((ch = is1.read()) != -1)){
								b.append((char) ch);
							}
							responseBody = b.toString();
							Log.i("info", "---result---"+responseBody);
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		new Thread(uploadImageRunnable).start();
		// This is returned as soon as the thread starts, before the request has run, so a new
		// ImageUploader returns 0.
		return responseCode;
	}
}
}
