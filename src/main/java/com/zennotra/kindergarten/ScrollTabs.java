package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目项
 */
public class ScrollTabs extends LinearLayout {
	
	/**
	 * 传递进来的最大选项卡个数
	 */
	public static final int MAX_TABS_NUM = 4;
	
	private List<TabCode> lists;
	
	private Activity mActivity;
	
	private static List<LinearLayout> tabsList = null;
	
	private LinearLayout tabsLinerLayout;
	private ImageView cursor;
	
	private int currentIndex = 0;
	private boolean isFirstIn = true;
	
	private int layoutWidth;
	
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		
		void onItemClick(int position,TabCode tc);
		
	}
	
	public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
		
		this.onItemClickListener = itemClickListener;
	}
	
	public ScrollTabs(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}
	
	public ScrollTabs(Context context) {
		this(context, null);
	}
	
	public ScrollTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout tabLinerLayout = (LinearLayout) inflater.inflate(R.layout.view_colum_scroll_tabs, this, true);
        
        tabsLinerLayout=(LinearLayout) tabLinerLayout.findViewById(R.id.tabLayoutTabs);
        cursor=(ImageView) tabLinerLayout.findViewById(R.id.cursor);
	}
	
	public void setParams(Activity activity,List<TabCode> tcs){
		this.mActivity=activity;
		this.lists=tcs;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
          
        @SuppressWarnings("unused")
		int width = MeasureSpec.getMode(widthMeasureSpec);  
  
        // onMeasure runs many times, so tabs are built only once. If setParams has not supplied a
        // live activity yet, initView does nothing, isFirstIn stays true, and the next measure
        // tries again.
        if (isFirstIn) {
        	initView();
        }
    } 
	
	private void initView(){
		if (this.mActivity!=null&&!this.mActivity.isFinishing()) {
			DisplayMetrics dm = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Width comes from the display, not from this view, so tab widths assume the strip
			// spans the full screen.
			layoutWidth = dm.widthPixels;
			Log.i("ScrollTabs", "ScrollTabs getMeasuredWidth"+layoutWidth);
			
			tabsList=new ArrayList<LinearLayout>();
			for (int i = 0; i < lists.size(); i++) {
				addNewTab(lists.get(i));
			}
			if (null != cursor) {
				// The cursor is one tab wide so that moving it by tab width lines it up under each
				// tab.
				cursor.setLayoutParams(new FrameLayout.LayoutParams(getTabWidth(), cursor.getLayoutParams().height));
			}
			
			if (isFirstIn) {
				changeTabCursor(0);
				isFirstIn = false;
			}
		}
	}
	
	public void addNewTab(TabCode tc){
		LinearLayout tabView = getNewTab(tc);
		if (tabsLinerLayout != null) {
			tabsLinerLayout.addView(tabView);
		}
		tabsList.add(tabView);
	}
	
	public LinearLayout getNewTab(final TabCode tc){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout tabLinerLayout = (LinearLayout) inflater.inflate(R.layout.view_colum_item_tab, null);
        
        if (tabLinerLayout != null) {
        	// The index is read before tabsList.add, so a tab's click index equals its position in
        	// tabsList. tabsList must already exist; initView creates it.
        	int index = tabsList.size();
        	
        	tabLinerLayout.setOnClickListener(new TabOnClickListener(index,tc));
        	
			TextView txDate = (TextView) tabLinerLayout.findViewById(R.id.tvTabContent);
			TextView txTip=(TextView) tabLinerLayout.findViewById(R.id.index_function_red_tip_tv);
			
			if (txDate != null) {
				txDate.setText(tc.getName());
			}
			if (txTip != null) {
				// Only a zero count hides the badge; any other value is shown.
				if (tc.getNum()!=0) {
					txTip.setText(String.valueOf(tc.getNum()));
					txTip.setVisibility(View.VISIBLE);
				} else {
					txTip.setVisibility(View.GONE);
				}
			}
			
		}
        return tabLinerLayout;
	}
	
	public void setUnreadTipGone(int position){
		// position must not be negative.
		if (tabsList != null && position<tabsList.size()) {
			LinearLayout tab=tabsList.get(position);
			 TextView tipTv=(TextView) tab.findViewById(R.id.index_function_red_tip_tv);
			 if (tipTv.getVisibility()==View.VISIBLE) {
				 tipTv.setVisibility(View.GONE);
			}
		}
	}
	
	public class TabOnClickListener implements OnClickListener{
		
		private int index;
		private TabCode tc;
		
		public TabOnClickListener(int index,TabCode tc) {
			this.index=index;
			this.tc=tc;
		}

		@Override
		public void onClick(View v) {
			changeTabCursor(index);
			
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(index,tc);
			}
		}
		
	}
	
	public void changeTabCursor(int targetIndex){
		// Both offsets are taken before currentIndex is updated at the end.
		int currentPostion = getMoveStep(currentIndex);
		int targetPostion = getMoveStep(targetIndex);
		
		// Before the first measure builds the tabs there is none to restyle.
		for (int i = 0; tabsList != null && i < tabsList.size(); i++) {
			LinearLayout tabView=tabsList.get(i);
			if (tabView!=null) {
				TextView txDate = (TextView) tabView.findViewById(R.id.tvTabContent);
				LinearLayout tabLl = (LinearLayout) tabView.findViewById(R.id.tab_ll);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tabLl.getLayoutParams();  
				lp.width = getTabWidth();  
				tabLl.setLayoutParams(lp);
				// Only the target and the previous tab are restyled. If they are the same index,
				// the selected style wins.
				if (i==targetIndex) {
					txDate.setTextColor(getResources().getColor(R.color.limegreen));
					txDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fifteen));
				} else if(i==currentIndex){
					txDate.setTextColor(getResources().getColor(R.color.gray_font));
					txDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.thirteen));
				}
			}
		}
		
		// Example: a 1080 px screen with 3 tabs gives 360 px per tab, so going from 0 to 2 slides
		// from 0 to 720 px. setFillAfter keeps the cursor drawn at the end point, and the next
		// move starts from the offset computed from currentIndex.
		Animation animation = new TranslateAnimation(currentPostion, targetPostion, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		if (cursor != null) {
			cursor.startAnimation(animation);
		}
		currentIndex=targetIndex;
	}
	
	private int getMoveStep(int steps){
		int moveStep = 0;
		
		if (steps != 0) {
			moveStep = getTabWidth()*steps;
		}
		
		return moveStep;
	}
	
	public int getTabWidth(){
		int width = 0;
				
		// With no tabs the full width is used, avoiding division by zero. With 6 tabs the count is
		// capped at 4, so each tab is 270 px on 1080 px.
		if (getTabs() != 0) {
			width = layoutWidth/getTabs();
		}else {
			width = layoutWidth;
		}
		
		return width;
	}
	
	/**
	 * 最多四个选项卡
	 */
	private int getTabs(){
		int size = 0;
		
		if (tabsList != null) {
			if (tabsList.size() > MAX_TABS_NUM) {
				size = MAX_TABS_NUM;
			} else {
				size = tabsList.size();
			}
		}
		
		return size;
	}
	
	public int getCurrentIndex(){
		return currentIndex;
	}
}
