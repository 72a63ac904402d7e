/*
 * Collects class names before handing them to ClassManagerActivity. The add control first reveals
 * an input row. A second tap adds the typed name as a row with its own delete icon, appends it to
 * classNameList and updates the count label. Finish passes the list on, or warns if it is empty.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;

public class CreateClassSecondActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.CreateClassSecondActivity";
	private Context mContext;
	private LinearLayout addClassLL;
	private EditText inputClassEt;
	private LinearLayout inputClassLL;
	private TextView sumTipTv;
	
	/**
	 * Names in the order they were added; sent as the "item_list" extra.
	 */
	private ArrayList<String> classNameList;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_create_class_second;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHeaderTitle(R.string.create_class);
		setHeaderRightButton(R.string.finish, 0, this);
		mContext = this;
		classNameList = new ArrayList<String>();
		
		sumTipTv = (TextView) findViewById(R.id.create_class_second_sum_tv);
		addClassLL = (LinearLayout) findViewById(R.id.create_class_second_add_ll);
		inputClassLL = (LinearLayout) findViewById(R.id.create_class_second_input_class_ll);
		inputClassEt = (EditText) findViewById(R.id.create_class_second_input_class_et);
		findViewById(R.id.create_class_second_add_symbol_ll).setOnClickListener(this);
		findViewById(R.id.create_class_second_delete_iv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.header_common_right_btn:
			// Finish is refused with a toast until at least one class has been added.
			if(classNameList != null) {
				if(classNameList.size() == 0) {
					Utilities.showShortToast(mContext, "请至少创建一个班级");
				} else {
					Intent intent = new Intent(mContext, ClassManagerActivity.class);
					intent.putStringArrayListExtra("item_list", classNameList);
					mContext.startActivity(intent);
				}
			}
			break;
		case R.id.create_class_second_delete_iv:
			// Only hides the input row; its text is kept for the next time it is shown.
			inputClassLL.setVisibility(View.GONE);
			break;
		case R.id.create_class_second_add_symbol_ll:
			// The first tap only reveals the input row; only later taps try to add the typed name.
			if(inputClassLL.getVisibility() == View.GONE){
				inputClassLL.setVisibility(View.VISIBLE);
			}else {
				if(Util.isNullOrNil(inputClassEt.getText().toString())){
					Utilities.showShortToast(mContext, "请输入班级名称");
					inputClassEt.requestFocus();
					inputClassEt.setFocusable(true);
				} else {
					addClassToLL();
				}
			}
			break;
		}
	}
	
	/**
	 * Inflates one row for the typed name, records the name and clears the input. The count label
	 * is the number of child views in addClassLL.
	 */
	private void addClassToLL() {
		String className = inputClassEt.getText().toString();
		
		if(addClassLL == null || Util.isNullOrNil(className)) {
			return;
		}
		
		final View view = LayoutInflater.from(mContext).inflate(R.layout.item_create_class_second, addClassLL, false);
		EditText classNameEt = (EditText)view.findViewById(R.id.item_create_class_et);
		ImageView deleteIv = (ImageView)view.findViewById(R.id.item_create_class_delete_iv);
		// The name is stored on the delete icon so its listener knows which list entry to remove.
		deleteIv.setTag(className);
		deleteIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String className = (String) v.getTag();
				addClassLL.removeView(view);
				if(classNameList.contains(className)){
					// remove(Object) drops only the first equal entry, so with two rows of the
					// same name, deleting one leaves one entry.
					classNameList.remove(className);
				}
				sumTipTv.setText("班级(" + addClassLL.getChildCount() + ")");
			}
		});
		
		classNameList.add(className);
		// The row shows the name in an EditText, but edits there don't change classNameList, which
		// keeps the name as it was added.
		classNameEt.setText(className);
		inputClassEt.setText("");
		addClassLL.addView(view);
		sumTipTv.setText("班级(" + addClassLL.getChildCount() + ")");
	}
}
