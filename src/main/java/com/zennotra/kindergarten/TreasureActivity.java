/*
 * Shows a screen of five text entries, each of which opens WebViewActivity on a fixed web page.
 * onCreate looks up the five TextViews, registers the activity as their shared click listener and
 * sets the header. onClick picks the branch by the clicked view's id and builds an Intent that
 * carries the page address, a title and the flags for the title bar and back-to-app option. No
 * state is kept beyond the view references.
 */
package com.zennotra.kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.WebViewActivity;

public class TreasureActivity extends NewBaseActivity implements View.OnClickListener{
	private TextView mWeatherTv;
	private TextView mHospitalTv;
	private TextView mBusTv;
	private TextView mVolunteerTv;
	private TextView mKuaidiTv;

	public static final String TAG = "childedu.TreasureActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWeatherTv = (TextView) findViewById(R.id.treasure_weather_tv);
		mHospitalTv = (TextView) findViewById(R.id.treasure_hospital_tv);
		mBusTv = (TextView) findViewById(R.id.treasure_bus_tv);
		mVolunteerTv = (TextView) findViewById(R.id.treasure_volunteer_tv);
		mKuaidiTv = (TextView) findViewById(R.id.treasure_kuaidi_tv);
		
		// All five views share this listener, so onClick must tell them apart by id; an id with no
		// branch does nothing.
		mWeatherTv.setOnClickListener(this);
		mHospitalTv.setOnClickListener(this);
		mBusTv.setOnClickListener(this);
		mVolunteerTv.setOnClickListener(this);
		mKuaidiTv.setOnClickListener(this);
		
		setHeaderTitle(R.string.kindergarten_treasure);
	}

	@Override
	public void onClick(View v) {
		// The branches differ only in url and title; key_show_title_bar and showbackapp are true
		// in each one.
		if(v.getId() == R.id.treasure_weather_tv){
			Intent intent = new Intent(this, WebViewActivity.class);
			// These extra keys must match the ones WebViewActivity reads, or the page opens
			// without its address or settings.
			intent.putExtra("url", "http://wx.weather.com.cn/");
			intent.putExtra("key_show_title_bar", true);
			intent.putExtra("title", "天气预报");
			intent.putExtra("showbackapp", true);
			startActivity(intent);
		}
		else if(v.getId()== R.id.treasure_hospital_tv){
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", "http://weixin.91160.com/");
			intent.putExtra("key_show_title_bar", true);
			intent.putExtra("title", "医院查询/挂号");
			intent.putExtra("showbackapp", true);
			startActivity(intent);
		}
		else if(v.getId() == R.id.treasure_bus_tv){
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", "http://www.gdnyt.cn/app/index.php?i=3&j=3&c=entry&ch=003&pages=stationsquery&m=stationsquery&weid=3&do=pages");
			intent.putExtra("key_show_title_bar", true);
			intent.putExtra("title", "汽车票/班车");
			intent.putExtra("showbackapp", true);
			startActivity(intent);
		}
		else if(v.getId() == R.id.treasure_volunteer_tv){
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", "http://61.144.227.244/site/index.jsp");
			intent.putExtra("key_show_title_bar", true);
			intent.putExtra("title", "志愿者服务");
			intent.putExtra("showbackapp", true);
			startActivity(intent);
		}
		else if(v.getId() == R.id.treasure_kuaidi_tv){
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", "http://m.kuaidi100.com");
			intent.putExtra("key_show_title_bar", true);
			intent.putExtra("title", "快递查询");
			intent.putExtra("showbackapp", true);
			startActivity(intent);
		}
	}

	/**
	 * Supplies the layout in which the five findViewById lookups in onCreate must succeed; a
	 * missing id yields null and fails at setOnClickListener.
	 */
	@Override
	public int getContainerLayout() {
		return R.layout.activity_treasure;
	}

}
