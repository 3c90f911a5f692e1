package com.example.xx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation.ConversationType;

import java.util.Locale;

public class ConversationActivity extends FragmentActivity{
	private String mTargetId;
	private ConversationType mConversationType;
	private TextView titleText;
	private String title,targetIds;
	private ImageView backButton;
	
	private void showConversation(ConversationType publicservice, String targetId) {
		ConversationFragment fragment = (ConversationFragment)getSupportFragmentManager().findFragmentById(R.id.conversation);
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(publicservice.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).build();
		
		fragment.setUri(uri);
	}
	
	private void handleIntent(Intent intent) {
		// The Intent must carry data; a missing query parameter gives null.
		mTargetId = intent.getData().getQueryParameter("targetId");
		
		targetIds = intent.getData().getQueryParameter("targetIds");
		title = intent.getData().getQueryParameter("title");
		
		String intentData =  intent.getData().getLastPathSegment();
		 // The segment is upper-cased to match a ConversationType constant, so "group" becomes
		 // GROUP; a name that matches no constant makes valueOf throw IllegalArgumentException.
		 mConversationType = ConversationType
                .valueOf(intentData.toUpperCase(Locale.getDefault()));
		showConversation(mConversationType, mTargetId);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conversation);
		handleIntent(getIntent());
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				RongIM.setConversationBehaviorListener(new ConversationBehaviorListener());	
			}
		}).start();
		titleText = (TextView)findViewById(R.id.text_title);
		// A title parameter given as the literal text "null" falls back to showing the target id.
		if(title.equals("null")){
			titleText.setText(mTargetId);
		}else{
			titleText.setText(title);
		}
		backButton = (ImageView)findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
	}

}
