/*
 * Lays out function icons over the pages of a ViewPager. Every page is inflated in the constructor
 * and cached in itemViewList, and each one holds a horizontal RecyclerView. Each RecyclerView has
 * its own AITeacherFunctionListAdapter, built from the shared menuList and its page index.
 * instantiateItem and destroyItem only attach and detach these cached views. Every page adapter
 * reports clicks to one internal listener, which remembers the page holding the selection in
 * currentSelct and tells the previous page to clear its selection when another page is clicked. It
 * then forwards the click to the AITeacherFunctionAdapterListener set through setListener.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilemex.child.entity.ResultAITeacherInfo;
import com.brilemex.child.lib.R;
import com.brilemex.child.view.MyRecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class AIBottomFunctionViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	/**
	 * The same list goes to every page adapter together with that page's index.
	 */
	private ArrayList<ResultAITeacherInfo.AIInfo.FunctionInfo> menuList;
	private List<View> itemViewList;
	private List<AITeacherFunctionListAdapter> adapterList;
	private int itemCount = 1;
	private AITeacherFunctionAdapterListener mListener;
	/**
	 * Page index of the last clicked icon; -1 means nothing has been clicked since construction.
	 */
	private int currentSelct = -1;

	/**
	 * 
	 * @param context
	 * @param list
	 *            功能信息列表
	 * @param count
	 *            页数
	 */
	public AIBottomFunctionViewPagerAdapter(Context context,
			ArrayList<ResultAITeacherInfo.AIInfo.FunctionInfo> list, int count) {
		mContext = context;
		menuList = list;
		itemCount = count;
		// The listener field initializer runs before this constructor body, so createItemView
		// already hands each page adapter a non-null listener.
		createItemView(count);
	}

	public interface AITeacherFunctionAdapterListener {
		void itemClick(String type_id, int selectPosition, int clickPoistion);// 某一个功能图标被被点击
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(itemViewList.get(position));
		// The cached view itself is the page key, which isViewFromObject compares by identity.
		return itemViewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached; it stays in itemViewList and is added again when the page
		// comes back.
		container.removeView((View) object);
	}

	private void createItemView(int itemCount) {
		if (itemViewList == null) {
			itemViewList = new ArrayList<View>();
		}
		if (adapterList == null) {
			adapterList = new ArrayList<AITeacherFunctionListAdapter>();
		}
		for (int i = 0; i < itemCount; i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.ai_teacher_bottom_function_item, null);
			itemViewList.add(view);
			final RecyclerView recyclerView = (RecyclerView) view
					.findViewById(R.id.bottom_function_rv);
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
					mContext, LinearLayoutManager.HORIZONTAL, false);
			recyclerView.addItemDecoration(new MyRecyclerViewItemDecoration(38));
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setHasFixedSize(true);
			// Each page adapter receives its page index i, which it reports back as selectPosition
			// in onItemClick.
			final AITeacherFunctionListAdapter adapter = new AITeacherFunctionListAdapter(
					mContext, menuList, i);
			adapterList.add(adapter);
			adapter.setOnItemClickListener(listener);
			recyclerView.setAdapter(adapter);
		}
	}

	/**
	 * 某个功能图标被点击时的回调
	 */
	private AITeacherFunctionListAdapter.OnItemClickListener listener = new AITeacherFunctionListAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(String type_id, int selectPosition,
				int clickPoistion) {
			if (itemViewList != null && selectPosition < itemViewList.size()) {
				RecyclerView recyclerView = (RecyclerView) itemViewList.get(
						selectPosition).findViewById(R.id.bottom_function_rv);
				recyclerView.requestLayout();
				// Because && binds tighter than ||, this reads as "first click, or a click on the
				// selected page", and then nothing more is done. Otherwise the previous page is
				// cleared: with the selection on page 0 and a click on page 1, page 0's adapter
				// runs resetSelectView and is laid out again, and currentSelct becomes 1.
				if ((currentSelct == -1)
						|| selectPosition == currentSelct
						&& adapterList != null
						&& currentSelct < adapterList.size()) {
				} else if (adapterList != null
						&& currentSelct < adapterList.size()) {
					adapterList.get(currentSelct).resetSelectView();
					RecyclerView recyclerView1 = (RecyclerView) itemViewList
							.get(currentSelct).findViewById(
									R.id.bottom_function_rv);
					recyclerView1.requestLayout();
				}
				currentSelct = selectPosition;
			}
			// The outer listener is called even when selectPosition fails the bounds check above.
			if (mListener != null) {
				mListener.itemClick(type_id, selectPosition, clickPoistion);
			}
		}
	};

	public void setListener(AITeacherFunctionAdapterListener listener) {
		mListener = listener;
	}
}
