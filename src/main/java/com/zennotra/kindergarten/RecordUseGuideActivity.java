/*
 * Shows a first-use guide as a swipeable ViewPager of full-screen images. A disabled SeekBar
 * tracks progress, and a "next" arrow turns into a "complete" button on the last page. initView
 * builds the page ImageViews and links page selection to mCurrentIndex, the SeekBar and the button
 * visibility; the anonymous adapter serves those same views by position. onClick reads
 * mCurrentIndex to move forward one page, while skip and complete both just finish the activity.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录宝首次使用引导页
 */
public class RecordUseGuideActivity extends NewBaseActivity implements View.OnClickListener {
	
	private static final String TAG = "childedu.RecordUseGuideActivity";
	
	/**
	 * Index of the selected page, changed only in onPageSelected; the next button reads it to work
	 * out the target page.
	 */
	private int mCurrentIndex = 0;
	
	private List<ImageView> mImageViews;
	private TextView mCompleteTv;
	private ImageView mNextIv;
	private ViewPager mViewPager;
	private SeekBar mSeekbar;
	private Context mContext;
	
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_record_use_guide;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		setHeaderAreaGone();
		
		initView();
		
		addListener();
		
	}
	
	private void initView(){
		mViewPager = (ViewPager)findViewById(R.id.record_use_guide_viewpager);
		mSeekbar = (SeekBar)findViewById(R.id.record_use_guide_seekbar);
		mCompleteTv = (TextView)findViewById(R.id.record_use_guide_complete_tv);
		mNextIv = (ImageView)findViewById(R.id.record_use_guide_next_iv);
		// Disabled so the user cannot drag it; progress changes only when a page is selected.
		mSeekbar.setEnabled(false);
		
		mImageViews = new ArrayList<ImageView>();
		
		int[] imgResIds = {
				0,0,0,0,0,0,0,0
		};
		
		// Creates one ImageView per resource id, so the page count equals the array length; the
		// views are built once here and the adapter reuses them instead of creating pages on
		// demand.
		for (int i = 0; i < imgResIds.length; i++){
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(imgResIds[i]);
			mImageViews.add(imageView);
		}
		
		mViewPager.setAdapter(mPagerAdapter);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int currentIndex) {
				mCurrentIndex = currentIndex;
				// Progress is the page number times ten, bounded by the bar's max; for example,
				// with a max of 100, selecting index 2 sets 30, and pages after index 9 leave the
				// progress unchanged.
				if(currentIndex+1 <= mSeekbar.getMax()/10)
					mSeekbar.setProgress((currentIndex+1)*10);//这里有些写死了
				// Every page but the last shows the next arrow; the last page swaps it for the
				// complete button.
				if(currentIndex < mImageViews.size()-1){
					mCompleteTv.setVisibility(View.GONE);//隐藏完成按钮
					mNextIv.setVisibility(View.VISIBLE);//显示下一步
				}else{
					mCompleteTv.setVisibility(View.VISIBLE);//显示完成按钮
					mNextIv.setVisibility(View.GONE);//隐藏下一步
				}	
			}
			
		});
	}
	
	private void addListener() {
		findViewById(R.id.record_user_guide_skip_tv).setOnClickListener(this);
		mCompleteTv.setOnClickListener(this);
		mNextIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {		
		case R.id.record_user_guide_skip_tv://跳过引导页
			finish();
			break;
		case R.id.record_use_guide_next_iv://下一页
			// Stops the pager from stepping past the last page, so tapping next there does
			// nothing.
			if(mCurrentIndex >= 0 && (mCurrentIndex+1 < mImageViews.size()))
			mViewPager.setCurrentItem(mCurrentIndex+1);
			break;
		case R.id.record_use_guide_complete_tv://完成
			finish();
			break;
		default:
			break;
		}
	}
	
	private PagerAdapter mPagerAdapter =  new PagerAdapter(){

		@Override
		public int getCount() {
			return mImageViews==null ? 0:mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the view itself, because instantiateItem returns the view it
			// adds.
			return arg0==arg1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			if(mImageViews==null){
			} else {
				// Attaches the prebuilt view for this position and returns it as the page key.
				view = mImageViews.get(position);		
				container.addView(view);
			}
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if(mImageViews!=null){
				container.removeView(mImageViews.get(position));
			}
		}
		
	};
}
