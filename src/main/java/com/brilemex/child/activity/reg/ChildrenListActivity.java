/*
 * Edits an in-memory JSONArray of children and hands it back to the caller as the "child_info"
 * string with RESULT_OK. The launching module_code decides the start state: 52 starts empty, and
 * 61 parses the "child" extra. Adding and editing open HaveChildActivity, and deleting opens
 * AlertButtonActivity. Each flow uses its own request code (52, 61, 67), and onActivityResult uses
 * that code to update the array, refresh the list and clear canExit. Back and the header's left
 * button both go through onBackPressed, which asks before discarding unsaved changes.
 */
package com.brilemex.child.activity.reg;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.adapter.RegChildInfoListAdapter;
import com.brilemex.child.lib.R;
import com.brilemex.child.view.dialog.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildrenListActivity extends NewBaseActivity {
	private ListView listChildren;
	private Button addChild;
	private RegChildInfoListAdapter listChildrenAdapter;
	/**
	 * This array holds the data. The adapter is built on it, so replacing the array object means
	 * building a new adapter.
	 */
	private JSONArray ChildArray;
	
	/**
	 * The JSON string of the child last opened for editing. It is compared with the returned text
	 * to tell whether anything changed.
	 */
	private String tempStr = "";
	/**
	 * Becomes false when a child is added or deleted, or an edit returns content different from what was opened. That makes
	 * back press ask before leaving.
	 */
	private boolean canExit = true;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_children_list;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.child_data);
		listChildren = (ListView) findViewById(R.id.list_children_info);
		
		addChild = (Button) findViewById(R.id.btn_have_child_add);
		addChild.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				addChild(v);
			}
		});

		setHeaderRightButton(R.string.finish, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
		setLeftBtnOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Intent i = getIntent();
		int module = i.getIntExtra("module_code", 0);
		if (module == 52) {
			ChildArray = new JSONArray();
		} else if (module == 61) {
			String ChildStrArray = i.getStringExtra("child");
			try {
				ChildArray = new JSONArray(ChildStrArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The add button's text and visibility are set here only for the editing case.
			addChildSetText(ChildArray.length(),addChild);//初始化是否显示添加按钮
		}
		listChildrenAdapter = new RegChildInfoListAdapter(this, ChildArray);
		listChildren.setAdapter(listChildrenAdapter);
		
		//编辑孩子信息
		listChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,final int i, long l) {
				String childobject = null;
				try {
					childobject = ChildArray.get(i).toString();
					// This is a plain string comparison, so a returned child that differs in any
					// character counts as a change.
					tempStr = childobject;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(ChildrenListActivity.this,HaveChildActivity.class);
				intent.putExtra("module_code", 61);
				intent.putExtra("child", childobject);
				// The index goes out and must come back in the result so that case 61 knows which
				// entry to replace.
				intent.putExtra("childnum", i);
				startActivityForResult(intent, 61);
			}
		});
		
		//长按删除孩子
		listChildren.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(ChildrenListActivity.this,AlertButtonActivity.class);
				intent.putExtra("childnum", i);
				intent.putExtra("module_code", 67);
				startActivityForResult(intent, 67);
				// Returning true consumes the long press so that a normal click does not follow
				// it.
				return true;
			}
		});
	}
	
	private void doSubmit() {
		Intent i = new Intent();
		// The whole array is sent back as one string, even when nothing changed.
		i.putExtra("child_info", ChildArray.toString());
		setResult(RESULT_OK, i);
		finish();
	}
	
	/**
	 * 添加孩子
	 * @param view
	 */
	private void addChild(View view) {
		Intent i = new Intent(this, HaveChildActivity.class);
		startActivityForResult(i, 52);
	}
	
	@Override
	public void onBackPressed() {
		// When the user confirms, changes are kept only by returning them through doSubmit.
		// Choosing cancel finishes with no result set. Since the dialog is cancelable, dismissing
		// it leaves the user on this screen.
		if (canExit) {
			finish();
		} else {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("孩子信息修改未保存，是否保存？");
			builder.setTitle("");
			builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
					doSubmit();
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			CustomDialog dialog = builder.create();
			dialog.setCancelable(true);
			dialog.show();
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child screen changes nothing.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				case 52 : { // 添加孩子，页面保存完数据回调
					String ChildJsonStr = data.getStringExtra("child_info");
					try {
						JSONObject ChildJson = new JSONObject(ChildJsonStr);
						// The new child is appended. canExit is cleared only when parsing
						// succeeds, but the list and the button are refreshed either way.
						ChildArray.put(ChildJson);
						canExit = false;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listChildrenAdapter.notifyDataSetChanged();
					addChildSetText(ChildArray.length(),addChild);
				}
				break;
				
				case 61 : { // 编辑孩子，页面保存完数据回调
					String ChildJsonStrEdit = data.getStringExtra("child_info");
					if (!ChildJsonStrEdit.equals(tempStr)) {
						canExit = false;
					}
					int ChildNum = data.getIntExtra("childnum",0);
			
					try {
						JSONObject ChildJson = new JSONObject(ChildJsonStrEdit);
						// put(index, value) replaces the entry at ChildNum in place, so the order
						// of the list is kept.
						ChildArray.put(ChildNum, ChildJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listChildrenAdapter.notifyDataSetChanged();
				}
				break;
				
				case 67 : { // 删除孩子
					int childposition = data.getIntExtra("childnum", 0);
					try {
						// The child is removed by building a new array, so the adapter is rebuilt
						// below instead of only being notified.
						ChildArray = removeJsonArray(ChildArray, childposition);
						canExit = false;
					} catch (JSONException e) {
						e.printStackTrace();
					}			
					listChildrenAdapter = new RegChildInfoListAdapter(this, ChildArray);
					listChildren.setAdapter(listChildrenAdapter);
					addChildSetText(ChildArray.length(),addChild);
				}
				break;
			}
		}
	}
	
	/**
	 * 根据儿童的人数设置添加按钮的显示和文本
	 * @param childnum
	 * @param bnt
	 */
	public void addChildSetText(int childnum,Button bnt){
		// With 0 children the button asks for the first child. With 1 or 2 it offers to add
		// another. From 3 on it is hidden, which caps additions through this screen at three.
		switch(childnum){
		case 0:
			bnt.setText("填写孩子信息");
			bnt.setVisibility(View.VISIBLE);
			break;
		case 1:
		case 2:
			bnt.setText("再添加一个孩子信息");
			bnt.setVisibility(View.VISIBLE);
			break;
		default:
			bnt.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 删除JsonArray中int position的数据
	 * @param array
	 * @param position
	 * @return 删除后的JsonArray
	 * @throws JSONException
	 */
	public JSONArray removeJsonArray (JSONArray array, int position) throws JSONException{
        // The array is copied, skipping one index. Example: [a,b,c] with position 1 gives [a,c]. A
        // position outside the array gives an unchanged copy.
        JSONArray arrayNew = new JSONArray();
        for (int i = 0; i<array.length(); i++){
            if (i != position){
                arrayNew.put(array.get(i));
            }
        }
        return arrayNew;
    }
}
