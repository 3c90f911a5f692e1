/*
 * Shows a QR code that encodes an install link carrying a user or store id, along with the
 * followed store name and the app version, and lets the user save the code to the gallery.
 * onCreate binds the views and listeners first. It then picks storeName and id from
 * MainActivity.userType and builds url from the id. createQrCode turns url into a BitMatrix, and
 * matrixToBitmap turns that into qrBitmap, which is shown in qrImageView. The save listener reads
 * qrBitmap only when tapped, so it saves whatever onCreate stored there.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.prefs.PrefsHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 我的二维码页面，连接到 activity_my_er_weima 布局
 * 用Java动态创建二维码
 *     填充内容 给storeText和versionText
 *     用户的药店信息从PrefsHelper拿
 *     通过createQrCode()生成二维码，编码成BitMatrix再转成图片给 qrImageView
 *     保存图片  MediaStore.Images.Media.insertImage
 */
public class MyErWeimaActivity extends Activity {
	
	private ImageView backButton;
	private Button saveButton;
	private TextView storeText;
	private TextView versionText;

	/**
	 * Default store name and id, kept when userType is neither "0" nor "1".
	 */
	private String storeName="医健管家";
	private String id = "465";
	private String url;
	/**
	 * Shared between onCreate, which fills it, and the save click handler, which writes it to the
	 * gallery.
	 */
	private Bitmap qrBitmap;
	private ImageView qrImageView;
	
	
	/**
	 * Paints each set module black and every other module white into a bitmap the same size as the
	 * matrix.
	 */
	private Bitmap matrixToBitmap(BitMatrix matrix){  //二维码的点阵
		int color = Color.WHITE;
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width*height];
		// Each (x, y) pair writes exactly one array slot, so looping column-first still yields
		// row-major data.
		for(int widthPos=0;widthPos<width;widthPos++){
			for(int heightPos=0;heightPos<height;heightPos++){
				if(matrix.get(widthPos, heightPos)){ // matrix为boolean型 get的结果为boolean型
					color = Color.BLACK;
				}else{
					color = Color.WHITE;
				}
				// Row-major index: with width 500, the point x=3, y=2 lands at 3 + 500*2 = 1003.
				pixels[widthPos+width*heightPos] = color;
				//二维点阵按行存放为一维的色素点数组
			}
		}
		// RGB_565 has no alpha and uses two bytes per pixel, which is enough for pure black and
		// white.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		// Offset 0 and stride width match the row-major layout built above.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		//通过 bitmap 的.setPixels() 方法来生成二维码Bitmap
		return bitmap;
	}
	private Bitmap createQrCode(String qrContent){  //生成二维码，失败时返回null
		QRCodeWriter writer = new QRCodeWriter() ;
		Bitmap qrBitmap = null ;
		try{
			// The matrix, and so the bitmap, is requested at 500 by 500 pixels.
			BitMatrix matrix = writer.encode(qrContent, BarcodeFormat.QR_CODE, 500, 500); //点阵矩阵生成
			qrBitmap = matrixToBitmap(matrix);

		}catch(WriterException e){
			// On WriterException qrBitmap keeps its initial null, which the method returns.
			e.printStackTrace();
		}
		return qrBitmap;

	}
	
	private void initViews (){
		backButton = (ImageView) findViewById(R.id.iv_back);
		storeText = (TextView) findViewById(R.id.TextView01);
		saveButton = (Button) findViewById(R.id.button1);
		versionText = (TextView) findViewById(R.id.imageView_version);
		
		// If the package lookup fails, versionText keeps the text it has from the layout.
		PackageManager pManager=this.getPackageManager();
		try {
			PackageInfo pInfo=pManager.getPackageInfo(this.getPackageName(), 0);//指定包名
			String appVersion=pInfo.versionName;			
			versionText.setText("医健管家 V "+appVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initListeners(){
		backButton.setOnClickListener(new View.OnClickListener() { //返回我的界面
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {   //保存 二维码到手机的图库
			
			@Override
			public void onClick(View v) {
				// The title and description passed to the gallery are both empty strings.
				MediaStore.Images.Media.insertImage(getContentResolver(), qrBitmap, "", "");
					//保存二维码到系统相册，使其可以在图片视窗中显示
				Toast.makeText(MyErWeimaActivity.this,"已保存在您的相册！",Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//取消显示标题栏，须在super.onCreate和setContentView()之前调用
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_er_weima); //设置布局文件作为活动的UI
		
	
		// Must run before initListeners and before storeText is set, because both use the views
		// looked up here.
		initViews();
		initListeners();
		
		//按MainActivity中的用户类型取关注的药店和用户id
		if(MainActivity.userType.equals("0")){				//个人用户
			storeName = PrefsHelper.getGarsString(MyErWeimaActivity.this, "storename");
			// A personal user encodes their own user id, while type "1" encodes the stored "BDId"
			// and "BDstorename".
			id = MainActivity.userId;
		}else if(MainActivity.userType.equals("1")){
			
			storeName = PrefsHelper.getGarsString(MyErWeimaActivity.this, "BDstorename");
			id = PrefsHelper.getGarsString(MyErWeimaActivity.this, "BDId");
		}
		
		storeText.setText("我关注的药店："+storeName);
		
		url= "http://www.service.example/app/install.php?id="+id; //二维码内容
		qrBitmap = createQrCode(url);
		
		// The image is set after createQrCode has run, so the view receives the finished bitmap.
		qrImageView = (ImageView) findViewById(R.id.imageView1);   //加载二维码图片视图
		qrImageView.setImageBitmap(qrBitmap);                      //加载二维码
		
	}
	

	
}
