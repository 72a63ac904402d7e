/*
 * An Android form for adding or editing one child's details. Gender, birthdate and grade come back
 * from picker activities and are written straight into ChildJson. School, class and nickname are
 * typed and copied in only on submit. When module_code is 61, onCreate fills the form from a
 * "child" JSON extra; otherwise it starts from an empty object. Leaving with changes asks whether
 * to save, and doSubmit returns the JSON as "child_info" through setResult.
 */
package com.brilemex.child.activity.reg;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.alert.AlertPickerActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class HaveChildActivity extends BaseActivity{

	private static final String TAG = "childedu.HaveChildActivity";	
	private TextView genderTv;
	private TextView birthdayTv;
	private TextView gradeTv;
	private EditText schoolEt;
	private EditText classEt;
	private EditText nickNmaeEt;
	/**
	 * The result being built: picker results update it at once, typed fields only in doSubmit.
	 */
	private JSONObject ChildJson;
	private int ChildNum;
	/**
	 * Values loaded in edit mode, kept as the baseline for change detection; they stay empty
	 * strings in add mode.
	 */
	String gender = "";
	String birthday = "";
	String grade = "";
	String school = "";
	String className = "";
	String nickname = "";
	
	/**
	 * Set to false once a picked gender, birthdate or grade differs from the loaded value, and
	 * never set back to true.
	 */
	private boolean canExit = true;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_have_child);
        genderTv = (TextView)findViewById(R.id.tv_have_child_gender);
        birthdayTv = (TextView)findViewById(R.id.tv_have_child_birthdate);
        gradeTv = (TextView)findViewById(R.id.tv_have_child_grade);
        schoolEt = (EditText)findViewById(R.id.et_have_child_school);
        classEt = (EditText)findViewById(R.id.et_have_child_class);
        nickNmaeEt = (EditText)findViewById(R.id.et_have_child_nick);
        Intent i = getIntent();
        // Defaults to 0 when absent, and is passed back only when nonzero.
        ChildNum = i.getIntExtra("childnum", 0);
        // 61: editing an existing child
        if(i.getIntExtra("module_code", 0) == 61)
        {
        	String childStr = i.getStringExtra("child");
    		try {
    			// A missing key makes getString throw, which skips the remaining fields and view
    			// updates after that point.
    			ChildJson = new JSONObject(childStr);
    			gender = Util.nullAsNil(ChildJson.getString("gender"));
    			birthday = Util.nullAsNil(ChildJson.getString("birthday"));
    			grade = Util.nullAsNil(ChildJson.getString("grade"));
    			school = Util.nullAsNil(ChildJson.getString("school"));
    			className = ChildJson.getString("classname");
    			nickname = ChildJson.getString("nickname");
    			Utilities.getGenderTv(HaveChildActivity.this, genderTv, gender);
    			birthdayTv.setText(birthday);
    			gradeTv.setText(grade);
    			schoolEt.setText(school);
    			classEt.setText(className);
    			nickNmaeEt.setText(nickname);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
        }
        else
        	ChildJson = new JSONObject();
       
    }

    /**
     * Returns false when any typed field differs from its loaded baseline; for example, a nickname
     * loaded as "Tom" and edited to "Tommy" gives false.
     */
    private boolean judgeCanExit()
    {
    	boolean flag = true;
    	if(nickNmaeEt!= null && !nickNmaeEt.getText().toString().equals(nickname) )
    		flag = false;
    	if(classEt!= null && !classEt.getText().toString().equals(className))
    		flag = false;
    	if(schoolEt!= null && !schoolEt.getText().toString().equals(school))
    		flag = false;
    	return flag;
    }


    @Override
    public void goBack(View view) {
    	onBackPressed();
    }

    @Override
    public void onBackPressed() {
    	// Either kind of change shows the dialog. Cancel finishes without setting a result. Save
    	// calls doSubmit, which keeps the screen open with a toast if required fields are empty.
    	if (!canExit || !judgeCanExit()) {
			CustomDialog.Builder builder = new CustomDialog.Builder(
					HaveChildActivity.this);
			builder.setMessage("孩子信息修改未保存，是否保存？");
			builder.setTitle("");
			builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// doSubmit never reads its View argument, so a new throwaway View
							// satisfies the signature.
							doSubmit(new View(HaveChildActivity.this));
						}
					});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			CustomDialog dialog = builder.create();
			dialog.setCancelable(true);
			dialog.show();
		} else {
			finish();
		}
	}

    public void doSubmit(View view) {
    	 boolean IsComplete = true;   //是否已经填写完整。

   	  	// Gender, birthdate, grade and nickname are required; school and class may be empty.
   	  	if (genderTv.getText().length() == 0 || birthdayTv.getText().length() == 0 || gradeTv.getText().length() == 0 || nickNmaeEt.getText() == null ||  nickNmaeEt.getText().length() == 0) {

   	  		IsComplete = false;
   	  	 }

   	  	if (IsComplete) {

   	        try {
   	        	ChildJson.put("classname", Util.nullAsNil(classEt.getText().toString()));
   	        	ChildJson.put("school", Util.nullAsNil(schoolEt.getText().toString()));
   	        	ChildJson.put("nickname", Util.nullAsNil(nickNmaeEt.getText().toString()));
   	        }catch (Exception e) {
   				Log.w(TAG, "Exception in doSubmit %s", e.getMessage());
   				e.printStackTrace();
   			}
   	        Intent i = new Intent();
			i.putExtra("child_info", ChildJson.toString());
			// A zero ChildNum, the default when the extra was missing, is left out of the result.
			if(ChildNum != 0)
			{
				i.putExtra("childnum", ChildNum);
			}

			setResult(RESULT_OK, i);

			finish();
   	  		
   	  	 } else {
   	  		 	Utilities.showShortToast(HaveChildActivity.this, getString(R.string.not_null));

   	  	 }
    	
    }
    
    public void selectGender(View view) {
        // The request codes 2, 6 and 9 used here and below select the matching cases in
        // onActivityResult.
        Intent intent = new Intent(HaveChildActivity.this, AlertButtonActivity.class);
        intent.putExtra("module_code", 10);
        HaveChildActivity.this.startActivityForResult(intent, 2);
    }

    public void selectBirthdate(View view) {
    	Intent intent = new Intent(HaveChildActivity.this, AlertPickerActivity.class);
        intent.putExtra("module_code", 6);
        HaveChildActivity.this.startActivityForResult(intent, 6);
    }
    
    public void selectGrade(View view) {
    	Intent intent = new Intent(HaveChildActivity.this, AlertPickerActivity.class);
        intent.putExtra("module_code", 9);
        HaveChildActivity.this.startActivityForResult(intent, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picker results leave the form and canExit untouched.
		if(    RESULT_OK == resultCode ){
			
			Log.e("log", "resultCode:"+ resultCode +"req:"+ requestCode);
			switch (requestCode) {
			case 2:
				genderTv.setHint(null);
				// The picker returns gender as an int, which is stored in its string form (1
				// becomes "1") so it compares with the loaded string.
				String gender = String.valueOf( data.getIntExtra("gender", 0));
				if(!gender.equals(HaveChildActivity.this.gender))
				{
					canExit = false;
				}
				
				Utilities.getGenderTv(HaveChildActivity.this, genderTv, gender);
				try {
					ChildJson.put("gender", gender);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 6:
				int[] array = data.getIntArrayExtra("birthdate");
				// The year, month and day ints are joined with hyphens and no zero padding, so
				// month 5 becomes "5". A loaded birthday written as "05" therefore compares
				// unequal and counts as a change.
				String date= array[0] + "-" + array[1] + "-" + array[2];
				birthdayTv.setText(date);
				if(!date.equals(HaveChildActivity.this.birthday))
				{
					canExit = false;
				}
				try {
					ChildJson.put("birthday", date);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 9:
				String grade = data.getStringExtra("child_grade");
				// A missing "child_grade" extra would make grade null and throw here before
				// anything is stored.
				if(!grade.equals(HaveChildActivity.this.grade))
				{
					canExit = false;
				}
				gradeTv.setText(grade);
				try {
					ChildJson.put("grade", grade);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
				}
		}
    }
}
