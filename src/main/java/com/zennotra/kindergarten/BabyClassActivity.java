/*
 * Shows the kindergarten course menu, in which seven image and text entries each open a content
 * screen when tapped. onCreate looks up the views, sets the header title and registers the
 * activity itself as the one click listener for all of them. onClick tells the entries apart by
 * view ID. The idaddy and 61ertong entries open WebViewActivity on a jump.php URL built from
 * ConstantCode.SHOP_API_PREFIX_WEB, while the kaduo and dragon entries open MediaTypeActivity with
 * a media type ID and a localized title.
 */
package com.zennotra.kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.WebViewActivity;
import com.brilemex.child.helper.ConstantCode;

/**
 * 宝贝课堂
 * 
 */
public class BabyClassActivity extends NewBaseActivity implements
		View.OnClickListener {
	public final static String TAG = "childedu.BabyClassActivity";


	private ImageView mIdaddyIv;//口袋故事
	private ImageView mKaduoIv;//卡朵餐厅
	private ImageView m61SongIv;//孩教圈，儿歌
	private ImageView m61StoryIv;//孩教圈，故事
	private TextView mDragonSongTv;//龙行天下，儿歌
	private TextView mDragonStoryTv;//龙行天下，故事
	private TextView mDragonPoemTv;//龙行天下，诗文
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lookups run after super.onCreate; if the layout from getContainerLayout is not in
		// place by then, findViewById returns null and the setOnClickListener calls below throw.
		mIdaddyIv = (ImageView) findViewById(R.id.baby_class_idaddy_iv);
		mKaduoIv = (ImageView) findViewById(R.id.baby_class_kaduo_iv);
		m61SongIv = (ImageView) findViewById(R.id.baby_class_61ertong_song_iv);
		m61StoryIv = (ImageView) findViewById(R.id.baby_class_61ertong_story_iv);
		mDragonSongTv = (TextView) findViewById(R.id.baby_class_dragon_song_tv);
		mDragonStoryTv = (TextView) findViewById(R.id.baby_class_dragon_story_tv);
		mDragonPoemTv = (TextView) findViewById(R.id.baby_class_dragon_poem_tv);
		
		setHeaderTitle(R.string.kindergarten_course);
		mIdaddyIv.setOnClickListener(this);
		mKaduoIv.setOnClickListener(this);
		mDragonSongTv.setOnClickListener(this);
		mDragonStoryTv.setOnClickListener(this);
		mDragonPoemTv.setOnClickListener(this);
		m61SongIv.setOnClickListener(this);
		m61StoryIv.setOnClickListener(this);
	}

	@Override
	public int getContainerLayout() {
		// Content layout handed to NewBaseActivity through this override; onCreate expects all
		// seven view IDs it looks up to be in it.
		return R.layout.activity_baby_class;
	}

	@Override
	public void onClick(View v) {
		// A view ID that matches none of the seven branches falls through and nothing happens.
		if(v.getId() == R.id.baby_class_idaddy_iv){//口袋故事
			Intent intent = new Intent(this, WebViewActivity.class);
			// Every web entry passes the same four extras: the URL, the title bar flag, a fixed
			// title and showbackapp. The two 61ertong entries differ only by the tid query value,
			// 3 for songs and 4 for stories.
			intent.putExtra("url", ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/jump.php?action=idaddy");
			intent.putExtra("key_show_title_bar", true);
			intent.putExtra("title", "口袋故事听听");
			intent.putExtra("showbackapp", true);
	        startActivity(intent);
		} else if(v.getId() == R.id.baby_class_kaduo_iv){//卡朵餐厅
			Intent intent = new Intent(this, MediaTypeActivity.class);
			// Native entries send the media type ID as a String, not an int: "5" here, and "2",
			// "3" and "4" for the three dragon entries, each paired with a title from string
			// resources.
			intent.putExtra("school_media_type_id", "5");
			intent.putExtra("school_media_type_title", getString(R.string.kindergarten_kaduo));
	        startActivity(intent);
		} else if(v.getId() == R.id.baby_class_dragon_song_tv){//龙行天下，儿歌
			Intent intent = new Intent(this, MediaTypeActivity.class);
			intent.putExtra("school_media_type_id", "2");
			intent.putExtra("school_media_type_title", getString(R.string.kindergarten_dragon_song));
	        startActivity(intent);
		} else if(v.getId() == R.id.baby_class_dragon_story_tv){//龙行天下，故事
			Intent intent = new Intent(this, MediaTypeActivity.class);
			intent.putExtra("school_media_type_id", "3");
			intent.putExtra("school_media_type_title", getString(R.string.kindergarten_dragon_story));
	        startActivity(intent);
		} else if(v.getId() == R.id.baby_class_dragon_poem_tv){//龙行天下，诗文
			Intent intent = new Intent(this, MediaTypeActivity.class);
			intent.putExtra("school_media_type_id", "4");
			intent.putExtra("school_media_type_title", getString(R.string.kindergarten_dragon_poem));
	        startActivity(intent);
		} else if (v.getId() == R.id.baby_class_61ertong_song_iv) {// 孩教圈、儿歌
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/jump.php?action=61ertong&tid=3");
			intent.putExtra("key_show_title_bar", true);
			intent.putExtra("title", "孩教圈-嘟拉儿歌");
			intent.putExtra("showbackapp", true);
	        startActivity(intent);
		} else if (v.getId() == R.id.baby_class_61ertong_story_iv) {// 孩教圈、故事
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/jump.php?action=61ertong&tid=4");
			intent.putExtra("key_show_title_bar", true);
			intent.putExtra("title", "孩教圈-嘟拉故事");
			intent.putExtra("showbackapp", true);
	        startActivity(intent);
		}
	}
	
}
