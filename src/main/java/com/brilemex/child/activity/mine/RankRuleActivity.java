/*
 * Shows a rules page of user ranks, point rewards and deductions, together with the current user's
 * credits and rank. onCreate turns each group of parallel string arrays into one map per row and
 * binds it to a grid or list through SimpleAdapter, with map keys matched to TextView ids by the
 * From/To arrays. Each list is then stretched to hold all its rows at once. The credits come from
 * the launching Intent's "credits" extra, which defaults to 0, and the rank text is derived from
 * them by Utilities.getLevelFromCredit.
 */
package com.brilemex.child.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RankRuleActivity extends BaseActivity {

	private TextView tv_mineinfo_level;
	private TextView tv_mineinfo_credits;
	/**
	 * Credits read from the Intent in onCreate; kept only to fill the two header TextViews.
	 */
	private int jifen;
	
	/**
	 * Level_num and Point_num are read by the same index, so both must keep the same length (16
	 * now); the loop bounds on Level_num, so a shorter Point_num would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] Level_num={"白丁","书童","秀才","举人","探花",
			"榜眼","状元","侍郎","尚书","学士","司徒","太傅","宰相","太师","圣贤","......"};
	private String[] Point_num={"注册用户","1000分","3000分","8000分","15000分","30000分","50000分",
									"80000分","110000分","150000分","200000分","260000分","320000分","400000分","500000分",""};
	
	/**
	 * The item, value and state arrays in each group are parallel by index and must stay equal in
	 * length, each loop being bounded by its item array.
	 */
	private String[] OnetimeReward_item={"新用户注册","升级VIP用户","家长/老师年龄","上传头像","添加签名","完善个人信息","五星好评[1]"};
	private String[] OnetimeReward_value={"+100","+100","+20","+20","+20","+20","+100"};
	private String[] OnetimeReward_state={"一次性","一次性","一次性","一次性","一次性","一次性","每个版本加一次"};
	
	private String[] Daily_item={"每日登录","分享帖子/图片","发帖","回复帖子","发表图片",
								"粉丝+1","关注+1","加入论坛",
								"楼主被回复","回复被引用","评论资讯","有效举报","帖子被加精华","添加收藏",
								"帖子被收藏","帖子/图片被赞","邀请好友安装"};
	private String[] Daily_value={"+10","+15","+5","+2","+3","+3","+2","+5","+1","+1","+1","+5","+50","+1","+3","+1","+50"};
	private String[] Daily_state={"10","300","150","100","100","600","50","无上限","100","50","50","50","无上限","50","300","200","无上限"};
	
	private String[] Deduct_item={"话题被删除","回复被删除","评论被删除","删除收藏","帖子被取消收藏","帖子/图片被取消赞","退出论坛","取消关注","邀请的好友被删除账号","被禁言"};
	private String[] Deduct_value={"-50","-30","-30","-1","-3","-1","-5","-5","-50","-30%"};
	private String[] Deduct_state={"无上限","无上限","无上限","无上限","无上限","无上限","无上限","无上限","无上限","-30%"};
	
	private String[] NewDaily_item={"VIP续费","每日签到","邀请好友安装","点赞",
									"评论","转发朋友圈","购买音视频","萌宝秀",
									"作品秀","视频秀","故事秀","配音秀","商城购物","每日登陆"};
	private String[] NewDaily_state={"20","5","150","15","10","30","无上限","20","20","20","40","40","无上限","2"};
	private String[] NewDaily_value={"+20","+5","+50","+3","+5","+10","购买金额数字相同","+4","+4","+4","+8","+8","购买金额数字相同","+2"};	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_rankrule);
		
		GridView LevelGrid=(GridView)findViewById(R.id.LevelGrid);
		ListView RewardList=(ListView)findViewById(R.id.RewardList);
		ListView DailyList=(ListView)findViewById(R.id.DailyList);
		ListView DeductList=(ListView)findViewById(R.id.DeductList);
		
		ArrayList<HashMap<String, Object>> LevelGridItem=new ArrayList<HashMap<String,Object>>();	
		ArrayList<HashMap<String, Object>> RewardListItem=new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String, Object>> DailyListItem=new ArrayList<HashMap<String,Object>>();		
		ArrayList<HashMap<String, Object>> DeductListItem=new ArrayList<HashMap<String,Object>>();
		
		// One map per rank; the keys here must match LevelFrom so SimpleAdapter can find them.
		for (int i = 0; i < Level_num.length; i++) {
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("Level_num", Level_num[i]);
			map.put("Point_num", Point_num[i]);
			LevelGridItem.add(map);
		}
		
		for (int i = 0; i < OnetimeReward_item.length; i++) {
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("OnetimeReward_item", OnetimeReward_item[i]);
			map.put("OnetimeReward_value", OnetimeReward_value[i]);
			map.put("OnetimeReward_state", OnetimeReward_state[i]);
			RewardListItem.add(map);
		}

		// The daily list is filled from the NewDaily arrays but stored under the Daily_* keys,
		// because DailyFrom names those keys.
		for (int i = 0; i < NewDaily_item.length; i++) {
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("Daily_item", NewDaily_item[i]);
			map.put("Daily_value", NewDaily_value[i]);
			map.put("Daily_state", NewDaily_state[i]);
			DailyListItem.add(map);
		}
		
		for (int i = 0; i < Deduct_item.length; i++) {
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("Deduct_item", Deduct_item[i]);
			map.put("Deduct_value", Deduct_value[i]);
			map.put("Deduct_state", Deduct_state[i]);
			DeductListItem.add(map);
		}
		
		String[] LevelFrom={"Level_num","Point_num"};
		String[] RewardFrom={"OnetimeReward_item","OnetimeReward_value","OnetimeReward_state"};
		String[] DailyFrom={"Daily_item","Daily_value","Daily_state"};
		String[] DeductFrom={"Deduct_item","Deduct_value","Deduct_state"};
		
		// Position i of a From array feeds the view id at position i of its To array; the grid
		// rows have two text fields and the list rows have three.
		int[] ListTo={R.id.ItemText1,R.id.ItemText2,R.id.ItemText3};
		int[] GridTo={R.id.ItemText1,R.id.ItemText2};
		
		SimpleAdapter LevelSimpleAdapter=new SimpleAdapter(this, LevelGridItem, R.layout.item_grid_rankrule, LevelFrom, GridTo);
		LevelGrid.setAdapter(LevelSimpleAdapter);
		
		SimpleAdapter RewardSimpleAdapter=new SimpleAdapter(this, RewardListItem, R.layout.item_list_rankrule, RewardFrom, ListTo);
		RewardList.setAdapter(RewardSimpleAdapter);
		// Called only after setAdapter, because the helper returns early when the list has no
		// adapter.
		setListViewHeightBasedOnChildren(RewardList);
		
		SimpleAdapter DailySimpleAdapter=new SimpleAdapter(this, DailyListItem, R.layout.item_list_rankrule, DailyFrom, ListTo);
		DailyList.setAdapter(DailySimpleAdapter);
		setListViewHeightBasedOnChildren(DailyList);
		
		SimpleAdapter DeductSimpleAdapter=new SimpleAdapter(this, DeductListItem, R.layout.item_list_rankrule, DeductFrom, ListTo);
		DeductList.setAdapter(DeductSimpleAdapter);
		setListViewHeightBasedOnChildren(DeductList);
		
		
		Intent intent=getIntent();
		jifen=intent.getIntExtra("credits", 0);
		tv_mineinfo_level=(TextView)findViewById(R.id.tv_mineinfo_level);
		tv_mineinfo_credits=(TextView)findViewById(R.id.tv_mineinfo_credits);
		tv_mineinfo_credits.setText(""+jifen);
		tv_mineinfo_level.setText(Utilities.getLevelFromCredit(jifen));
	
		
	}
	
	
	   /**
	    * Expects the list's layout height to be a fixed pixel height for one row. Each call
	    * multiplies it again, so it is called once per list. Example: a 40px layout height with
	    * the 7 one-time rows becomes 280px.
	    */
	   public static void setListViewHeightBasedOnChildren(ListView listView) {  
	         ListAdapter listAdapter = listView.getAdapter();   
	         if (listAdapter == null) {  
	             return;  
	         }  
	         // 布局中的高度视为单行高度，乘以条目数
	         ViewGroup.LayoutParams params = listView.getLayoutParams();  
	         // The count is taken from the adapter, so this runs on the rows already bound.
	         params.height *= listAdapter.getCount(); 
	         listView.setLayoutParams(params);  
	     }

	/**
	 * These lifecycle overrides only log and then defer to the superclass.
	 */
	@Override
	protected void onPause() {
		Log.e("log", "rankrule onPause");
		super.onPause();
	}
		
	@Override
	protected void onResume() {
		Log.e("log", "rankrule onResume");
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		Log.e("log", "rankrule onDestroy");
		super.onDestroy();
	
	}
	
}
