/*
 * Shows a list of news items and opens a detail screen for the tapped one. initListView reads the
 * launching intent's "key" extra. When it is "tijian", the list holds one row and the adapter gets
 * flag 1. When the extra is absent, calling equals on null throws, and the catch block builds five
 * fixed rows with flag 0. onItemClick repeats the same test to choose what it sends to
 * XinWenDongTaiActivity. In the fallback, the tapped position indexes imageResIds and
 * contentTexts, so both arrays must stay in the same order as the five list rows.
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

import com.example.xx.util.BitmapUtilsHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XinWenActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView listView;
	/**
	 * Five drawable ids. Index i is the image for the i-th fallback row and is sent as the "img"
	 * extra when that row is tapped; the whole array goes to the adapter in both modes.
	 */
	private int[] imageResIds = new int[] {R.drawable.xinwen1,R.drawable.xinwen2,R.drawable.xinwen4,R.drawable.xinwen5,R.drawable.xinwen6};
	/**
	 * Instance fields are initialized in source order, so these strings must stay declared above
	 * contentTexts; moving them below it would fill that array with nulls.
	 */
	private String careGuideText = "1、清洁照料：保持床单、被套整洁、干燥、无污迹；生活不能自理的长者做到一日三次口腔清洁护理，皮肤护理及头发护理；提醒或者协助长者漱口、洗脸、梳头、剪指甲、理发、剃须、更换衣裤等。定期帮助长者沐浴并按摩；搀扶长者如厕，便后进行局部清洗；进食前协助长者洗手，体弱者需扶助坐起或用跨床桌，并铺餐巾于颈部。对于卧床长者，护理员会每两小时进行一次如翻身等体位变换，并对骨突出部位进行局部按摩减压，必要时适皮肤情况缩短翻身时间间隔。睡眠照料：每天在长者需要睡眠之前，护理员会去房间关好窗户拉好窗帘，并保证房间的定时通风换气，展开被褥整理枕头铺好床，协助长者上床就寝盖好，关闭灯光打开夜灯，轻声退出房间轻手关门。夜间定时巡房探视，观察长者的睡眠质量以及是否有睡眠障碍，发现异常情况及时报告并积极救治。";
	private String activityText = "国家政策好又好，无儿无女也不恼。 吃穿住用不需愁，政府还要给低保……一心跟着共产党,幸福生活更美好。近日，在织金县中寨乡敬老院的娱乐活动现场，五保老人周立远高兴地唱起了他自编的山歌.近日，为了丰富五保老人的精神生活，让他们放松心情，安享晚年，该乡敬老院精心谋划，组织了一次别开生面的娱乐活动，活动的节目包括山歌独唱、山歌对唱、二胡独奏、笛子独奏、扑克比赛、讲故事等。活动中，该乡31位五保老人积极参与，自编自导自演节目，欢声笑语不断。五保老人孙志强激动地说：我们以前吃过草根，啃过树皮，什么苦都吃过，现在国家富强了，不但有吃，有住，有穿，每个季度还要发钱和开展娱乐活动，让大家开心，实在是太好了。";
	private String birthdayText = "2016年8月16日，广外老年公寓员工为八月份出生的十五名老人集体过生日，让老人们在浓浓的真情和暖意中迎接生日的到来。   老人们一起过生日，个个春风满面。工作人员们向寿星致词祝寿，并和寿星们一起吹蜡烛、切生日蛋糕，齐唱生日快乐歌，为寿星送上了诚挚的生日祝福，同时祝所有的老人健康长寿，幸福安康。 吃着香甜的生日蛋糕，品尝着可口的爱心菜，老人们笑得像孩子般开心。这时的场面不仅感动了寿星，也感动了养老院的每位老人。80岁的赵爷爷动情地说：“我活到这岁数，从来没有人给我过过生日，今天养老院给我们老人一起过生日，我太高兴了。感谢大家，使我们这些行动不便、生活不能自理的老人们有了依靠和欢乐。”“在家从没过过生日，在养老院里实在是太幸福了，从没想到啊，我也能过寿！”71岁的钱奶奶激动不已，泪花在眼中闪烁。58岁的郑海林老人虽然不能说话，可受现场气氛的感染，也情不自禁地竖起了大拇指。看到老人们这么快乐，自己很有感触。老年人怕孤单，尤其喜欢和自己的儿孙们呆在一起，但由于各种原因，儿女们顾不上照顾他们，有的子女几个月甚至半年都见不到人。人人都有老人，人人都有变老的一天，还是希望儿女们能够常常看望一下生活在敬老院里的爹娘。";
	private String donationText = " 春节前，1月14日上午，老年公寓休养老人八十二岁林秀芳奶奶从自己省吃俭用微薄的工资中拿出300元，为公寓马建国、高振华、罗大山、何桂兰、谢永福五位孤寡老人各发60元过年红包，并送上新春祝福。 今年八十二岁的林秀芳奶奶是广丰人，原上饶地区商业局退休干部，中共党员，2014年入住公寓时退休工资只有1903.80元，老人自己也患有高血压、胃病等需要长期吃药，连续二年上调工资后现在每月也只有2600元，除去自己在公寓固定三级包间护理2000元休养费和药费，基本也是个“月光族”。然而，老人非常豁达开朗有主见，日常坚持读报、写字、上老年大学唱歌，还纳鞋底做针线活，把自己生活过的井井有条；与入住的休养和睦相处，家里晚辈看望时留下的糕点也总是拿出来与邻里一起分享，时不时的把一些生活用品送给经济较困难的老人；身边的老人、护理员有人病了，她也会问一问要紧不要紧。今年9月份，同楼层的87岁休养员许长青爷爷患感冒，不能到食堂就餐，她就特别关心许爷爷的日常起居饮食，后来住院了，她又和其他几位老人一起特意赶到市人民医院看望，以表达自己对老大哥的关心关爱。 她说：钱不在乎多与少，要花到该花的地方；对身边的人能帮一点是一点，做人就是要踏踏实实。我这辈子在单位上班工作时，领导与同事都肯定我，同龄女性中唯一被评定经济师职称；现在在公寓，也得到院领导、护理员的肯定，连续两年被评为“文明标兵”，我感到我很幸福！";
	private String gameRoomText = "“准备好，3、2、1，丢！”“呀！差一点，差一点”“哎呀！中了、中了，奶奶真厉害！”，多媒体室里一阵阵的欢声笑语，原来是在玩园区新置办的玩具！园区为增添老人的日常生活趣味性，开发老人们的四肢和大脑，特意置办了一批益智玩具，品类繁多，种类齐全，可以让每一位老人都能在活动区找到自己心仪的游戏。看着老人们专注游戏的模样，看着老人脸上洋溢的笑容，小编觉得我们的一线员工的用心和努力可以让老人在九九颐家有一个更舒适的晚年生活，是多么的有价值和意义！";
	//存放文字内容的数组
	private String[] contentTexts = new String[]{careGuideText,activityText,birthdayText,donationText,gameRoomText};
	/**
	 * 初始化ListView
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.listView1);
		//装载列表的文本内容
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// One map serves both branches: it is the only row in tijian mode and the first row in the
		// fallback.
		Map<String, String> map = new HashMap<String, String>();
		// The try block acts as the null check: with no "key" extra, getStringExtra returns null
		// and equals throws NullPointerException, which sends control to the catch block.
		try {
			//通过获取的key值判断来决定是那种样式的列表
			if (getIntent().getStringExtra("key").equals("tijian")) {
				map.put("name1", "我院体检中心实现发展新常态");
				map.put("name2", "我院体检中心实现发展新常态");
				list.add(map);   //将文本内容加入到集合中
				ImageTextAdapter adapter = new ImageTextAdapter(this, list, imageResIds, 1);
				listView.setAdapter(adapter);
			}
		} catch (Exception e) {
			// Fallback rows in order are day care, cultural event, birthday party, donation and
			// game room; this matches imageResIds and contentTexts, so position n in onItemClick
			// picks the matching image and full text.
			map.put("name1", "长期日托");
			map.put("name2", "对功能，失能，失智的老年人能够自理独居有风险的老年人，独立生活有困难。。。。");
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("name1", "文化开发活动");
			map1.put("name2", "今日在本院举行一场别开生面的文化开放活动，为大家展现人文关怀，现代。。。。");
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("name1", "职工给老人过生日");
			map2.put("name2", "员工为八月份出生的十五名老人集体过生日，让老人们在浓浓的真情和暖意中迎接生日的到来");
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("name1", "82岁“月光族”林秀芳献爱心");
			map3.put("name2", "老年公寓休养老人八十二岁林秀芳奶奶从自己省吃俭用微薄的工资中拿出300元，为老年公寓马建国、高振华、罗大山、何桂兰、谢永福五位孤寡老人各发60元过年红包，并送上新春祝福。");
			Map<String, String> map4 = new HashMap<String, String>();
			map4.put("name1", "养老中心 游戏记");
			map4.put("name2", "“准备好，3、2、1，丢！”“呀！差一点，差一点”“哎呀！中了、中了，奶奶真厉害！”，多媒体室里一阵阵的欢声笑语，原来是在玩园区新置办的玩具！");
			list.add(map);   //将文本内容加入到集合中
			list.add(map1);
			list.add(map2);
			list.add(map3);
			list.add(map4);
			ImageTextAdapter adapter = new ImageTextAdapter(this, list, imageResIds, 0);
			listView.setAdapter(adapter);
		}
		// Registered after either branch has run, so taps reach onItemClick in both list modes.
		listView.setOnItemClickListener(this);   //监听选项的点击事件 
		
	}
	
	public void doClick(View view) {
		/*
		 * 点击事件的功能
		 */
		switch (view.getId()) {
			case R.id.textView_back:
				// Closes this screen when the back text view is clicked; clicks with any other id
				// are ignored.
				finish();
				break;
	
			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android throws if a window feature is requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xin_wen);
		// Set up before initListView creates the adapter.
		BitmapUtilsHolder.init(this, R.drawable.black);
		initListView();
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.xin_wen, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Consumes the settings item without further action; every other item goes to the
			// default handling.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, XinWenDongTaiActivity.class);
		try {
			// Same null-to-exception test as initListView: with no "key" extra, the catch block
			// sends the fallback image and text for the tapped position.
			if (getIntent().getStringExtra("key").equals("tijian")) {
				intent.putExtra("key", "tijian");
				// In tijian mode the image is a URL string and the text contains <br> tags, while
				// the fallback sends an int resource id and plain text. The receiving screen
				// therefore gets different extra types per mode. Position is not used here because
				// that list has one row.
				intent.putExtra("img", "http://img3.pztuan.com/upload/day_120313/201203131152126747.jpg ");
				//将指定项的文本内容传输到新闻动态界面
				intent.putExtra("value", " 随着“早诊断、早发现、早治疗”的医学理念以及“预防为主”的医学思想逐渐深入人心，社会对健康体检的需求呈现井喷式增长。健康体检已经成为国人疾病防治的一个重要手段。面临这一深刻的医疗需求转向，我院积极扩大体检中心规模，提升体检服务品质，为打造中南地区最优秀的健康体检机构而不断努力，其发展呈现出现新的态势。<br><br>自今年元月迁往新址后（原老门诊1-3楼），体检中心各项工作均得到长足进展。据统计，1至4月，体检中心接待体检总人次12160人、其中查出有重大疾病89例、占总体检人次的16.89‰ 所有数据均创历史同期最好水平。<br><br>以4月14日为例。当天，体检中心体检量达到380人，其中特殊体检31人，普通体检349人，内科、外科、耳鼻喉、口腔科、检验科、放射科等科室分别检查350多人，就连一直难以突破的“B超”瓶颈也在超声科的全力支持下，5台B超仪器准点检查完成270人（含肝胆脾、心脏、子宫附件、前列腺等500多部位）。全天零投诉、零纠纷！<br><br>体检中心新址占地面积近3000平米，各层分区有序，一楼为接待大厅，二楼为普通体检区，三楼则为特色体检专区；有中心诊查室34间、其中诊询室20间、多功能检查室14间（心电图4间、B超7间、采血室1间、功能抢救室2间）。<br><br>体检中心采用一体化电子叫号系统，常年提供入职、升学、注册、婚检等多项检查，还可为客户私人定制个性化体检；开展体检项目300余项，包括PET-CT、磁共振、胃镜  、乳腺钼靶 、双源CT等大型检查；体检全程电脑化管理，教授们上午参与体检，下午总检并免费评估和咨询。<br><br>每周一、三、五下午，体检中心会开展妇检套餐项目，每天下午则有连续检查项目，包括肝脏脂肪弹性、心电图、骨密度、妇科B超等。稍后，体检中心还将开展一系列特色检查，涵盖TCD、肺功能、动脉硬化、人体成分检测等。<br><br>体检中心拥有一群具有高级职称和深厚专业背景的医学专家，其中，副高以上职称人员13位，同时增聘了一批经过严格培训的护理人员。"); 
			}
		} catch (Exception e) {
			// Example: tapping the third row (position 2) sends R.drawable.xinwen4 and
			// birthdayText.
			intent.putExtra("img", imageResIds[position]);   //设置图片资源
			intent.putExtra("value", contentTexts[position]);   //设置文字内容
		}
		startActivity(intent);    //跳转到新闻动态界面
	}
	
}
