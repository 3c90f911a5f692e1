/*
 * Shows a fixed five-row list of care topics. Tapping a row opens XinWenDongTaiActivity with that
 * row's picture and full text. onCreate sets the layout, then initData builds the rows and
 * registers this activity as the click listener. The rows, arrayImages and arrayValues are
 * parallel sequences linked only by position, so tapping row n sends arrayImages[n] and
 * arrayValues[n].
 */
package com.quasalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YueziXinWenActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView listView;
	//图片数组
	private int[] arrayImages={
			R.drawable.yuezixinwen1,
			R.drawable.yue6,
			R.drawable.yue2,
			R.drawable.yue7,
			R.drawable.yue3

	};
	private String value1="产后妈妈身体结构发生巨变，子宫重量为非孕期的20倍，各脏器负担明显加重，内分泌系统、皮肤、骨关节、韧带等都会发生相应的变化。分娩后，各器官及生殖系统的恢复，需6-8周时间。此外，对生理的不适、新生儿的照顾、母乳喂养、初为人母的角色转换等；都需专业指导及专业护理协助完成。康悦园首创的产后妈妈康复护理体系，从健康护理、亮丽塑造、家庭和谐、舒适月子、培育宝宝、舒缓压力六大方面为你提供专业的护理和指导帮助。";
	private String value2="新生儿降临人世，面对的是生活环境和生活方式的巨大变化，胎儿在妈妈子宫内环境温暖，温度适宜，不论氧或营养均依赖母体由胎盘输入，代谢产物亦是经母体排出。所以在胎儿阶段，有的器官很少维持机体的生命活动而操劳。一旦娩出后，新的环境复杂，温度多变，要靠自己的肺部吸入氧气，排出二氧化碳，靠消化道汲取营养，这时各器官要为机体的生存而分担职责，面临着六大问题:即1、呼吸问题 2、汲取营养问题3、排泄问题4、身体适应5、身体成长6、智力成长。如何让宝宝健康聪明成长是每个爸爸妈妈和社会都高度关心和重视的问题，康悦园新生儿护理体系将在婴儿出生的第一个月为宝宝和爸爸妈妈提供有效的帮助，让你的宝宝健康成长、机智灵活、营养要素均衡，打牢成长基础。 ";
	private String value3="以中华民族为代表的坐月子文化，其中月子饮食就是以“填鸭式”的猛补、催乳为主，其方式就是猛吃，普遍没有科学的营养意识，产妇一个月子坐下来往往吃成了大胖子，使许多待产女性闻“月”色变。康悦园将现代的营养学与传统的食疗学相结合，根据“五大要素、六种情况、六类体质”，分清、调、补三个阶段为母婴量身定做专业营养系列饮食套餐。你的一个正确选择，将得到一个健康适宜的身体。";
	private String value4="根据产妇分娩后，气血伤亏，恶露欲排，机体处于多虚与淤的特殊状态，阴血突然耗损出现暂时的阳气易浮，呈阴虚阳亢现象，常伴有轻微发热、自汗、产后虚痛、二便异常等。康悦园独创中医调养法，根据产后妈妈的“虚与淤”辩证施调，特制的中药液、针灸、推拿在调节阴阳、疏通气血经络的基础上对人体进行整体调理，从而达到阴阳气血平衡的状态，以提高机体的抗病与复原能力。康悦园从传统的中医宝藏中挖掘整理出独有的月子期中医调理保健体系，从强身健体、月子病预防、瘦身美容、母乳喂养等四大方面对妈妈进行调理保健；从宝宝母乳喂养、宝宝非母乳喂养、出生婴儿预防性保健等三大方面对婴儿进行保健调理。";
	private String value5="婴儿从一出生，其记忆力就存在，他记住的第一个就是他的母亲，父母是婴儿的第一任老师，拥有超长智力的孩子、注定可出人头地的在现实生活中的比例是非常小的，关键孩子必须身心健康，养成积极的人格因素和良好品格，即一是快乐、活泼；二是安静、专注；三是勇敢、自信；四是有爱心、关心他人。康悦园新生儿早期智力开发体系帮助你培育身心健康，养成积极人格因素和良好品格的宝宝，让你的宝宝赢在人生的第一个关键起跑线上。";
	/**
	 * Full texts, indexed by row position. Field initializers run in textual order, so value1 to
	 * value5 are already set here; declaring this array above them would fill it with nulls.
	 */
	private String[] arrayValues={value1,value2,value3,value4,value5};
	
	/**
	 * Builds one map per row, with a title under name1 and a summary under name2, in the same
	 * order as arrayImages and arrayValues. Adding or removing a row means changing all three, or
	 * a tap reads the wrong entry or indexes past an array's end.
	 */
	private void initData(){
		
		// The list view comes from the layout set in onCreate, so this only works after
		// setContentView.
		listView=(ListView) findViewById(R.id.listView1);
		List<Map<String, String>> listDatas=new ArrayList<Map<String,String>>();
		Map<String, String> map1=new HashMap<String, String>();
		map1.put("name1","产后妈妈恢复");
		map1.put("name2","从健康护理、亮丽塑造、家庭和谐、舒适月子、培育宝宝、舒缓压力六大方面为你提供专业的护理和指导帮助。");
		Map<String, String> map2=new HashMap<String, String>();
		map2.put("name1","新生儿健康护理");
		map2.put("name2","让你的宝宝健康成长、机智灵活、营养要素均衡，打牢成长基础。");
		Map<String, String> map3=new HashMap<String, String>();
		map3.put("name1","母婴专业营养");
		map3.put("name2","根据身体的变化进行科学调理，使你的身体状况得到改进");
		Map<String, String> map4=new HashMap<String, String>();
		map4.put("name1","中医调理保健");
		map4.put("name2","从宝宝母乳喂养、宝宝非母乳喂养、出生婴儿预防性保健等三大方面对婴儿进行保健调理");
		Map<String, String> map5=new HashMap<String, String>();
		map5.put("name1","新生儿早起其智力开发");
		map5.put("name2","让你的宝宝赢在人生的第一个关键起跑线上");
		listDatas.add(map1);
		listDatas.add(map2);
		listDatas.add(map3);
		listDatas.add(map4);
		listDatas.add(map5);
		ImageTextAdapter adapter=new ImageTextAdapter(this, listDatas, arrayImages, 2);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	/********返回按钮监听器************/
	public void doClick(View view){
		// Only the back text view is handled, and it closes this screen; clicks from any other
		// view fall through and do nothing.
		switch (view.getId()) {
		case R.id.textView_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after the content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.activity_xin_wen);	
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.xin_wen, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The picture id goes under img and the text under value, both read at the tapped
		// position. This stays in range because the list holds exactly the five rows from
		// initData.
		Intent intent=new Intent();
		intent.setClass(this, XinWenDongTaiActivity.class);
		intent.putExtra("img", arrayImages[position]);
		intent.putExtra("value", arrayValues[position]);
		startActivity(intent);

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed without doing anything; any other item gets the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
