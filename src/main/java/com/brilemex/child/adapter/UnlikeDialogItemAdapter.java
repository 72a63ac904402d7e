/*
 * Backs a dialog list of reason strings in which tapping an item toggles it in a selected list and
 * restyles it. Each tap calls setSelectContent, which rewrites a count label and a confirm label
 * handed in through setTextView. Until setTextView is called, those labels are not touched.
 * getSelectStr exposes the selected list, and removeSelectStr clears it and redraws the rows.
 */
package com.brilemex.child.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import java.util.ArrayList;

/**
 * 不感兴趣弹出框adapter
 */
public class UnlikeDialogItemAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<String> data;
	private TextView textView; 
	private TextView comfirTv; 
	/**
	 * Holds item strings, not positions, and the contains checks keep each string at most once.
	 * Two equal strings in data therefore share one entry.
	 */
	private ArrayList<String> selectStr; //用于存储被点击的item名
	
	public UnlikeDialogItemAdapter(Activity context, ArrayList<String> data){
		this.context = context;
		this.data = data;
		selectStr = new ArrayList<String>();
	}
	
	/**
	 * Replaces the items but keeps selectStr, so strings selected earlier stay counted even if the
	 * new data lacks them.
	 */
	public void setData(ArrayList<String> data){
		this.data = data;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return data!=null?data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// 每次都重新创建item，避免复用带来的选中状态错乱
		if (true) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.interest_item, null);
			viewHolder.itemTv = (TextView) convertView
					.findViewById(R.id.item_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (data != null && position < data.size()) {
			viewHolder.itemTv.setText(data.get(position));
		}
		// The item view's tag is "1" when selected. Any other tag, including null on a freshly
		// inflated row, counts as unselected, so the first tap selects.
		viewHolder.itemTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag()!=null&&v.getTag().equals("1")) {
					v.setTag("0");
					v.setBackgroundResource(R.drawable.interest_item_bg);
					((TextView)v).setTextColor(context.getResources().getColor(R.color.reg_interest));
					if(selectStr.contains(data.get(position)))
						selectStr.remove(data.get(position));
				}else {
					v.setTag("1");
					((TextView)v).setTextColor(context.getResources().getColor(R.color.title_bar_bg));
					v.setBackgroundResource(R.drawable.interest_item_select_bg);
					if(!selectStr.contains(data.get(position)))
						selectStr.add(data.get(position));
				}
				setSelectContent();
			}
		});

		return convertView;
	}
	/**
	 * 初始化选择标留
	 * @param textView  选择标留
	 * @param comfirTv  确定/不感兴趣
	 */
	public void setTextView(TextView textView, TextView comfirTv){
		this.textView = textView;
		this.comfirTv = comfirTv;
	}
	
	/**
	 * 配置确定按钮和选择标留
	 */
	private void setSelectContent(){
		// Returns early until setTextView has supplied both labels.
		if (null == textView || null == comfirTv)
			return;
		//刷新选择标留
		if (selectStr.size()>0) {
			String str = "已选"+selectStr.size()+"理由";
			SpannableString strSpan = new SpannableString(str);
			textView.setText(Utilities.changeSpanStr(2, false, strSpan));
			comfirTv.setText("确定");
		}else if(selectStr.size() == 0){
			textView.setText("选择理由，精准屏蔽");
			comfirTv.setText("不感兴趣");
		}
	}
	
	public class ViewHolder {
		public TextView itemTv;
	}
	
	/**
	 * 删除已经选中的理由
	 */
	public void removeSelectStr(){
		// Resets the counter text, the confirm label and each item's tag and background.
		if (null != selectStr && selectStr.size() != 0) {
			// Acts only when something is selected; with an empty list, the labels are not
			// rewritten and the rows are not redrawn.
			selectStr.clear();
			setSelectContent();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取选中的理由
	 */
	public ArrayList<String> getSelectStr(){
		// Returns the adapter's own list, so a caller that changes it changes the selection the
		// labels count.
		if (null != selectStr) {
			return selectStr;
		}
		return null;
	}

}
