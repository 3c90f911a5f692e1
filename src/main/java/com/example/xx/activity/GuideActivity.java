/*
 * First-run guide shown at launch, with a preference flag deciding the path. On later runs the
 * activity goes straight to Advertisementactivity and finishes. On the first run it sets the flag,
 * stores two default reminders and sets up the swipeable pages. ScrollLayout reports page changes
 * through onIndexChanged, and the indicator for the current page is the disabled one. The start
 * button hides the pages and opens RegisterActivity with classkey set to guide before finishing.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quasalin.R;
import com.example.xx.database.NoteStore;
import com.example.xx.util.IntCallback;
import com.example.xx.util.ScrollLayout;

/**
 * 引导页面
 *
 */
public class GuideActivity extends Activity implements IntCallback{
	private ScrollLayout scrollLayout;
	private ImageView[] pageIndicators;
	private int currentIndex;
	private Button startButton;
	private LinearLayout indicatorLayout;
	private NoteStore noteDatabase;//提醒数据库(预设数据)
	private int count;//引导页面数
	private View.OnClickListener startClickListener=new View.OnClickListener() {
		/*
		 * 点击button事件
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.startBtn:
					scrollLayout.setVisibility(View.GONE);
					indicatorLayout.setVisibility(View.GONE);
					Intent intent=new Intent(GuideActivity.this,RegisterActivity.class);//跳转注册界面
					intent.putExtra("classkey", "guide");//加入引导页面标志
					startActivity(intent);
					GuideActivity.this.finish();
					break;

				default:
					break;
			}
		}
	};
	/**
	 * 选中指定位置的页面
	 * @param position
	 */
	private void selectPage(int position) {
		// Ignores positions outside the pages and repeats of the current page; with 3 pages,
		// positions -1 and 3 change nothing.
		if(position<0||position>count-1||currentIndex==position){
			return;
		}
		pageIndicators[currentIndex].setEnabled(true);//设置下标可选
		pageIndicators[position].setEnabled(false);//该下标不可选
		currentIndex=position;//设置当前页面
	}
	
	private void init(){
		startButton.setOnClickListener(startClickListener);
		// indicatorLayout must have at least as many ImageView children as scrollLayout has pages,
		// one indicator per page in the same order.
		count=scrollLayout.getChildCount();//获取引导页面数
		pageIndicators=new ImageView[count];//获取引导页面下标的数
		for (int i = 0; i < count; i++) {//设置引导页面下标的layout，ID，是否可选。。。
			pageIndicators[i]=(ImageView) indicatorLayout.getChildAt(i);
			pageIndicators[i].setEnabled(true);
			pageIndicators[i].setTag(i);
		}
		currentIndex=0;//设置当前页面
		pageIndicators[currentIndex].setEnabled(false);//设为不可选
		// Registered last, so page-change callbacks arrive only after the indicator array is
		// filled.
		scrollLayout.setCallback(this);
	}
	
	private void checkFirstRun(){
		SharedPreferences preferences=getSharedPreferences("welcome", MODE_PRIVATE);//上次是否已经显示过首次运行页面
		boolean isUsed=preferences.getBoolean("isUsed", false);
		if(isUsed){//不是首次运行
			startActivity(new Intent(this, Advertisementactivity.class));
			finish();
		}
		else{//首次运行	，。记录之后不再提示
			// The flag is committed before the inserts, so the default reminders are attempted on
			// the first launch only.
			SharedPreferences.Editor editor=preferences.edit();
			editor.putBoolean("isUsed", true);//保存完毕
			editor.commit();
			
			// Stores two default reminders, once a day at 10:00 and three times a day with
			// space-separated times; flag is stored as the string false.
			noteDatabase=new NoteStore(this);//开始放入预设数值作为提醒的提示
			ContentValues contentValues = new ContentValues();
			contentValues.put("content", "一天一次");
		    contentValues.put("noteDate", "10:00");
		    contentValues.put("flag", "false");
		    noteDatabase.insert(contentValues);
		    ContentValues nContentValues = new ContentValues();
		    nContentValues.put("content", "一天三次");
		    nContentValues.put("noteDate", "07:30 12:00 18:00");  
		    nContentValues.put("flag", "false");
		    noteDatabase.insert(nContentValues);
			init();
		}
	}
	/*
	 * 调用上面的进行高亮显示
	 */
	@Override
	public void onIndexChanged(int index) {
		selectPage(index);
	}
	
	/* 防止系统字体影响界面布局
	 * (non-Javadoc)
	 * @see android.view.ContextThemeWrapper#getResources()
	 */
	@Override
	public Resources getResources() {
		  // Every call resets the resources' configuration to defaults, so a font scale chosen in
		  // system settings does not reach this screen's layout.
		  Resources res = super.getResources();   
		    Configuration config=new Configuration();   
		    config.setToDefaults();   
		    res.updateConfiguration(config,res.getDisplayMetrics() );    
		    return res;   
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 * 设置初始页面后进入检查是否为首次运行操作进行跳转操作，执行了init(引导页面动态层相关设置)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		scrollLayout=(ScrollLayout)findViewById(R.id.ScrollLayout);
		indicatorLayout=(LinearLayout)findViewById(R.id.llayout);
		startButton=(Button)findViewById(R.id.startBtn);
		checkFirstRun();//执行其他界面跳转
		// The result is unused; the call only runs the getResources override above.
		getResources().getConfiguration();
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.guide, menu);
		return true;
	}

}
