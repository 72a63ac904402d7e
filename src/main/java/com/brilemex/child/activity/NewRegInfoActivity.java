/*
 * Second registration step: the user picks one of three roles (parent, teacher or child) from
 * checkbox-styled rows, and then opens picker dialogs for city, identity or birthday, and
 * pregnancy. The role is stored as a string code in a UserInfo. initView binds the views and
 * registers this activity as the click listener, and init applies the default parent role. onClick
 * then sends each tap, by view id, to a select method. currentSelectIdentify is kept equal to the
 * role code in regInfo, and selectIdentify reads it to decide which picker AlertPickerActivity
 * shows.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.activity.alert.AlertPickerActivity;
import com.brilemex.child.helper.UserInfo;
import com.brilemex.child.lib.R;

/**
 * 注册界面2
 */
public class NewRegInfoActivity extends NewBaseActivity implements View.OnClickListener {

    /**
     * The three role rows, each with an icon that is set to the checkbox_on or checkbox_off
     * drawable, so the rows act as a radio group.
     */
    private LinearLayout parentLl;
    private LinearLayout childLl;
    private LinearLayout teacherLl;
    private ImageView parentIv;
    private ImageView childIv;
    private ImageView teacherIv;

    //注册信息
    private EditText registNumberEt;
    private EditText nickNameEt;
    private EditText pwdEt;

    //城市选择
    private TextView selectCityTv; //城市选择

    //身份选择输入
    private TextView selectIdentifyTv; // 身份选择

    //怀孕相关
    private LinearLayout pregnantLl;
    private TextView pregnantTv;

    private LinearLayout getChildLl;
    private TextView getChildTv;

    private LinearLayout getPregnantLl;
    private TextView getPregnantTv;

    private ImageView show_pwd;
    /**
     * True while the password is masked; it flips after each tap on show_pwd.
     */
    private boolean isHide = true;

    /**
     * Holds the choices made on this screen, with role codes stored as the strings "1", "2" and
     * "3".
     */
    private UserInfo regInfo;
    private RelativeLayout parentBabyInfo;
    private TextView selectIdentifyInfoTv;//选择身份
    /**
     * 1 is parent, 2 is teacher and 3 is child, matching the rollid written to regInfo;
     * selectIdentify branches on this value.
     */
    private int currentSelectIdentify = 1;//默认选择家长




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.register);
        // initView must run before init, because init sets the image on parentIv, which initView
        // assigns.
        initView();
        init();
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_new_reg_info;
    }


    private void initView(){
        parentLl = (LinearLayout) findViewById(R.id.parent_ll);
        parentLl.setOnClickListener(this);
        childLl = (LinearLayout) findViewById(R.id.child_ll);
        childLl.setOnClickListener(this);
        teacherLl = (LinearLayout) findViewById(R.id.teacher_ll);
        teacherLl.setOnClickListener(this);

        parentIv = (ImageView) findViewById(R.id.parent_iv);
        childIv = (ImageView) findViewById(R.id.child_iv);
        teacherIv = (ImageView) findViewById(R.id.teacher_iv);


        registNumberEt = (EditText) findViewById(R.id.et_reginfo_name);
        nickNameEt = (EditText) findViewById(R.id.nick_name_et);
        pwdEt = (EditText) findViewById(R.id.reg_info_pwd_et);

        selectCityTv = (TextView) findViewById(R.id.tv_reginfo_city);
        selectCityTv.setOnClickListener(this);

        selectIdentifyTv = (TextView) findViewById(R.id.identify_select_tv);
        selectIdentifyTv.setOnClickListener(this);

        pregnantLl = (LinearLayout) findViewById(R.id.layout_reginfo_for_pregnant);
        pregnantLl.setOnClickListener(this);
        pregnantTv = (TextView) findViewById(R.id.tv_reginfo_for_pregnant);

        getChildLl = (LinearLayout) findViewById(R.id.layout_reginfo_got_child);
        getChildLl.setOnClickListener(this);
        getChildTv = (TextView) findViewById(R.id.tv_reginfo_got_child);

        getPregnantLl = (LinearLayout) findViewById(R.id.layout_reginfo_got_pregnant);
        getPregnantLl.setOnClickListener(this);
        getPregnantTv = (TextView) findViewById(R.id.tv_reginfo_got_pregnant);


        show_pwd = (ImageView) findViewById(R.id.show_pwd);
        show_pwd.setOnClickListener(this);

        parentBabyInfo = (RelativeLayout) findViewById(R.id.layout_reginfo_parent_option);

        selectIdentifyInfoTv = (TextView) findViewById(R.id.info_tv);

    }

    /**
     * Sets the default state to the parent role: rollid "1" agrees with the field default of 1,
     * and the parent box is shown as checked.
     */
    private void init(){
        regInfo = new UserInfo();
        regInfo.putRollid("1");
        parentIv.setImageResource(android.R.drawable.checkbox_on_background);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.show_pwd) {
            //查看密码
            if (pwdEt != null) {
                // When masked, switch to a visible-password input type; otherwise switch back. In
                // both cases the caret is put back at the end of the text after the type change.
                if (isHide) {
                    show_pwd.setImageResource(R.drawable.ic_sign_pwd_no_show);
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdEt.setSelection(pwdEt.getText().length());
                } else {
                    show_pwd.setImageResource(R.drawable.ic_sign_pwd_tip);
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEt.setSelection(pwdEt.getText().length());

                }
                isHide = !isHide;
            }
        }else if(v.getId() == R.id.tv_reginfo_city){
            //城市选择
            selectCity();
        }else if (v.getId() == R.id.identify_select_tv) {
            //身份选择
            selectIdentify();
        } else if (v.getId() == R.id.layout_reginfo_got_pregnant) {
            //选择怀孕
            selectPregnant();
        }else if(v.getId() == R.id.parent_ll){
            // Each role method sets all three icons, so exactly one box appears checked after any
            // tap.
            selectParent();
        }else if(v.getId() == R.id.child_ll){
            selectChild();
        }else if(v.getId() == R.id.teacher_ll){
            selectTeacher();
        }



    }

    //选择家长
    private void selectParent(){
        parentIv.setImageResource(android.R.drawable.checkbox_on_background);
        childIv.setImageResource(android.R.drawable.checkbox_off_background);
        teacherIv.setImageResource(android.R.drawable.checkbox_off_background);
        regInfo.putRollid("1");
        currentSelectIdentify = 1;
        // Only the parent role shows the parent/baby options block, and the identity picker label
        // reads as a parent identity choice.
        parentBabyInfo.setVisibility(View.VISIBLE);
        selectIdentifyInfoTv.setText("选择身份");
        selectIdentifyTv.setHint("选择家长身份");
    }

    //选择幼童
    private void selectChild(){
        parentIv.setImageResource(android.R.drawable.checkbox_off_background);
        childIv.setImageResource(android.R.drawable.checkbox_on_background);
        teacherIv.setImageResource(android.R.drawable.checkbox_off_background);
        // For the child role the code is 3, the parent block is hidden, and the same picker row
        // becomes a birthday choice.
        regInfo.putRollid("3");
        currentSelectIdentify = 3;
        parentBabyInfo.setVisibility(View.GONE);
        selectIdentifyInfoTv.setText("选择生日");
        selectIdentifyTv.setHint("选择孩子生日");
    }

    //老师
    private void selectTeacher(){
        parentIv.setImageResource(android.R.drawable.checkbox_off_background);
        childIv.setImageResource(android.R.drawable.checkbox_off_background);
        teacherIv.setImageResource(android.R.drawable.checkbox_on_background);
        regInfo.putRollid("2");
        // Teacher also sets rolltype "1", which selectIdentify passes as the "teacher_type" extra.
        regInfo.putRolltype("1");
        currentSelectIdentify = 2;
        parentBabyInfo.setVisibility(View.GONE);
        selectIdentifyInfoTv.setText("选择身份");
        selectIdentifyTv.setHint("选择老师身份");
    }

    //选择城市
    private void selectCity(){
        Intent i = new Intent(this, AlertPickerActivity.class);
        // The same number is sent as "module_code" and used as the request code, so the result for
        // the city picker comes back with requestCode 15.
        int mCode = 15;
        i.putExtra("module_code", mCode);
        startActivityForResult(i, mCode);
    }
    //选择身份
    private void selectIdentify(){
        Intent i = new Intent(this, AlertPickerActivity.class);
        // The picker mode depends on the role: parent opens module 1024, teacher opens module 13
        // with the current teacher_type, and child opens module 6 for a birthday.
        if (currentSelectIdentify == 1) {
            int mCode = 1024; //回调
            i.putExtra("module_code", mCode);
            startActivityForResult(i, mCode);
        }
        else if(currentSelectIdentify == 2){
            i.putExtra("module_code", 13);
            i.putExtra("teacher_type",regInfo.getRolltype());
            startActivityForResult(i, 13);
            
        }
        else if(currentSelectIdentify == 3){
            //生日
            Intent intent = new Intent(this, AlertPickerActivity.class);
            int mCode = 6;
            intent.putExtra("module_code", mCode);
            startActivityForResult(intent,mCode);
        }
    }

    //是否怀孕
    private void selectPregnant(){
        Intent i = new Intent(this, AlertPickerActivity.class);
        // The pregnancy picker uses module and request code 7.
        int mCode = 7; //回调
        i.putExtra("module_code", mCode);
        startActivityForResult(i, mCode);
    }

    public void onNextClick(View view){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Every picker result, from codes 15, 1024, 13, 6 and 7, is passed on to NewBaseActivity.
       super.onActivityResult(requestCode, resultCode, data);
    }
}
