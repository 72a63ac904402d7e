/*
 * Collects a child's nickname, gender and birthday as the last step of registration, then submits
 * the account. onCreate sets up the views, reads the account fields passed in the intent and the
 * shared UserInfo, and creates the business object and the child JSON holders. The gender clicks
 * and the birthday picker result write into gender, birthday and childObject. onNextClick checks
 * that a nickname and a birthday are present, stores the child list in UserInfo and builds the
 * profile with getProfileJson(false). It then calls doRegNew; on success it saves the account,
 * clears the app cache and restarts the task at HomepageActivity.
 */
package com.brilemex.child.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.alert.AlertPickerActivity;
import com.brilemex.child.business.RegBusiness;
import com.brilemex.child.business.SigninBusiness;
import com.brilemex.child.helper.AccurateAndHomepageDialogAdvHelper;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.UserInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegChildInfoActivity extends NewBaseActivity {

    public final String TAG = "RegChildInfoActivity";

    private LinearLayout nikNameLl;
    private TextView boyTv;
    private TextView girlTv;
    private TextView birTv;
    private EditText nikenameEt;
    private String babyNickName;
    /**
     * Stays null until the picker returns a date; onNextClick refuses to submit while it is null
     * or empty.
     */
    private String birthday;
    /**
     * Defaults to "1", the value clickSelectBoy sets, so the boy choice is sent unless the girl
     * label is tapped.
     */
    private String gender = "1";

    private RegBusiness regBusiness;

    /**
     * Holds childObject at index 0; its string form is stored in regInfo as the children list.
     */
    private JSONArray childArray;
    /**
     * Built up in two places: onActivityResult adds "birthday", and onNextClick adds "gender" and
     * "nickname" just before submitting.
     */
    private JSONObject childObject;

    private String name;//用户名
    private String pwd;//密码
    private String email;//邮箱
    private String phone;//手机
    private String nickName;//昵称

    /**
     * Comes from AccurateAndHomepageDialogAdvHelper rather than the intent; getProfileJson takes
     * the base profile JSON and the pregnancy status from it.
     */
    private UserInfo regInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("请完善宝贝信息");
        initView();
        getIntentValue();
        init();
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_reg_child_info;
    }

    private void initView() {
        nikNameLl = (LinearLayout) findViewById(R.id.nikename_ll);
        boyTv = (TextView) findViewById(R.id.child_ger_boy);
        girlTv = (TextView) findViewById(R.id.child_ger_girl);
        birTv = (TextView) findViewById(R.id.child_info_bir_tv);
        nikenameEt = (EditText) findViewById(R.id.et_child_name);
    }

    private void init() {
        regBusiness = new RegBusiness(this);
        childArray = new JSONArray();
        childObject = new JSONObject();
    }

    private void getIntentValue() {
        Intent intent = getIntent();
        // The UserInfo is fetched from a helper, while the five account strings come from extras
        // set by the screen that started this one.
        regInfo = AccurateAndHomepageDialogAdvHelper.getUserInfo();
        name = intent.getStringExtra("name");
        pwd = intent.getStringExtra("pwd");
        email = intent.getStringExtra("email");
        phone = intent.getStringExtra("phone");
        nickName = intent.getStringExtra("nick_name");
    }

    /**
     * The annotation marks setBackground as needing API 16; the method takes a View so it can
     * serve as a click handler.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void clickSelectBoy(View v) {
        boyTv.setTextColor(getResources().getColor(R.color.title_bar_bg));
        boyTv.setBackground(getResources().getDrawable(R.drawable.child_info_selected_bg));
        girlTv.setTextColor(getResources().getColor(R.color.gray));
        girlTv.setBackground(getResources().getDrawable(R.drawable.child_info_select_bg));
        // "1" and "2" are the gender codes written into childObject on submit.
        gender = "1";
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void clickSelectGirl(View v) {
        girlTv.setTextColor(getResources().getColor(R.color.title_bar_bg));
        girlTv.setBackground(getResources().getDrawable(R.drawable.child_info_selected_bg));
        boyTv.setTextColor(getResources().getColor(R.color.gray));
        boyTv.setBackground(getResources().getDrawable(R.drawable.child_info_select_bg));
        gender = "2";
    }

    public void clickSelectBirthday(View v) {
        Intent intent = new Intent(RegChildInfoActivity.this, AlertPickerActivity.class);
        // Module code 6 and request code 6 pair with case 6 in onActivityResult, which reads the
        // chosen date.
        intent.putExtra("module_code", 6);
        startActivityForResult(intent, 6);
    }

    public void onNextClick(View v) {
        babyNickName = nikenameEt.getText().toString();

        // Checks run in order, so a missing nickname is reported before a missing birthday; on
        // either failure only a toast is shown and nothing is sent.
        if (Util.isNullOrNil(babyNickName)) {
            Utilities.showShortToast(this, "请填写宝贝昵称");
        } else if (Util.isNullOrNil(birthday)) {
            Utilities.showShortToast(this, "请选择宝贝生日");

        } else {
            try {
                childObject.put("gender", gender);
                childObject.put("nickname", nikenameEt.getText().toString());
                // Writing at index 0 replaces the entry instead of appending, so pressing Next
                // again after an error still sends exactly one child.
                childArray.put(0, childObject);

                // The count of 1 matches the single entry written to childArray just above.
                regInfo.putChildQuantity(1);
                regInfo.putChildrenStr(childArray.toString());

                showCancelableLoadingProgress();
                // With false, getProfileJson only builds the JSON and makes no network call of its
                // own.
                JSONObject jsonObject = getProfileJson(false);
                SigninBusiness businiess = new SigninBusiness(this);
                // Every callback dismisses the loading dialog first and then hands off to the
                // default handling in DataResponseCallBack.
                businiess.doRegNew(jsonObject, name, pwd, email, phone, nickName,
                        new DataResponseCallBack() {

                            @Override
                            public void onSuccess(JSONObject dataObject) {
                                dismissLoadingProgress();
                                // The account data from the response is saved before the cache is
                                // cleared and the home screen is opened.
                                Utilities.saveAccountInfo(RegChildInfoActivity.this, dataObject);
                                ApplicationHolder.getInstance().getACache().clear();
                                setFinish();
                            }

                            @Override
                            public void onNetworkError(Context context) {
                                dismissLoadingProgress();
                                super.onNetworkError(context);
                            }

                            @Override
                            public void onServerError(Context context,
                                                      JSONObject errorObj) {
                                dismissLoadingProgress();
                                super.onServerError(context, errorObj);
                            }

                            @Override
                            public void onApiFailure(Context context) {
                                dismissLoadingProgress();
                                super.onApiFailure(context);
                            }

                            @Override
                            public void onApiFailure(Context context, String msg) {
                                dismissLoadingProgress();
                                super.onApiFailure(context, msg);
                            }

                            @Override
                            public void onAllError(Context context) {
                                dismissLoadingProgress();
                                super.onAllError(context);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    public void setFinish() {
        Intent intent = new Intent(RegChildInfoActivity.this, HomepageActivity.class);
        // NEW_TASK with CLEAR_TASK removes the whole registration stack, so Back from the home
        // screen cannot return to these screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only the birthday picker's request code is handled; other results are ignored.
            case 6: {
                // The picker may be closed without returning a date
                if (data == null) {
                    break;
                }
                int[] date = data.getIntArrayExtra("birthdate");
                if (date == null) {
                    break;
                }
                // Joins the first three entries of the array with dashes and no zero padding, so
                // month 3 and day 7 appear as "-3-7", not "-03-07".
                birthday = String.valueOf(date[0])
                        + "-" + String.valueOf(date[1])
                        + "-" + String.valueOf(date[2]);
                try {
                    // The date goes into childObject for the request and into birthday for the
                    // check in onNextClick, then is shown in birTv.
                    childObject.put("birthday", birthday);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                birTv.setText(birthday);
                break;
            }
        }
    }

    /**
     * 组装成用户完善个人资料的json格式
     */

    private JSONObject getProfileJson(boolean isThirdPartLogin) {
        // Builds the profile JSON from regInfo's user info, adding the channel name as regtype and
        // the pregnancy status. Returns null if a JSON step fails. When isThirdPartLogin is true
        // it also posts the profile via editInfo and then opens RegInterestActivity.
        JSONObject obj = null;

        try {
            // Maps channel codes to the display names sent to the server as regtype.
            Map<String, String> summaryMap = new HashMap<String, String>() {
                {
                    put("anzhuo", "安卓");
                    put("360", "360");
                    put("oppo", "oppo");
                    put("xiaomi", "小米");
                    put("91", "91");
                    put("wandoujia", "豌豆荚");
                    put("huawei", "华为");
                    put("tencent", "应用宝");
                    put("meizu", "魅族");
                    put("baidu", "百度");
                    put("jinliyi", "金立");
                    put("taobao", "淘宝");
                    put("other", "其他");
                    put("163", "网易");
                    put("10010", "联通沃");
                    put("10086", "移动");
                    put("aliyun", "阿里云");
                    put("anzhi", "安智");
                    put("googleplay", "谷歌");
                    put("jinshan", "金山");
                    put("kupai", "酷派");
                    put("lenovo", "联想");
                    put("samsung", "三星");
                    put("sougou", "搜狗");
                    put("sougoushoujizhushou", "搜狗手机助手");
                    put("uc", "uc市场");
                    put("zennotra", "Web网站");
                    put("yingyonghui", "应用汇");
                    put("youmeng", "友盟");
                }
            };


            obj = regInfo.getUserinfo();
            // A channel code that is missing from the map gives null, and org.json's put with a
            // null value removes the "regtype" key instead of storing null.
            obj.put("regtype", summaryMap.get(ConstantCode.getChannelCode(this)));
            Log.e(TAG, "_________上传统计渠道号：" + summaryMap.get(ConstantCode.getChannelCode(this)));
            obj.put("gender", "2");
            obj.put("pregnancystatus", regInfo.getPregnantstatus());

            if (isThirdPartLogin) {
                showCancelableLoadingProgress();
                regBusiness.editInfo(obj, "", new DataResponseCallBack() {

                    @Override
                    public void onSuccess(JSONObject dataObject) {
                        dismissLoadingProgress();
                        Intent intent = new Intent(RegChildInfoActivity.this, RegInterestActivity.class);
                        intent.putExtra("module_code", "reg_more_forum");
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        dismissLoadingProgress();
                        super.onNetworkError(context);
                    }

                    @Override
                    public void onServerError(Context context, JSONObject errorObj) {
                        dismissLoadingProgress();
                        super.onServerError(context, errorObj);
                    }

                    @Override
                    public void onApiFailure(Context context) {
                        dismissLoadingProgress();
                        super.onApiFailure(context);
                    }

                    @Override
                    public void onApiFailure(Context context, String msg) {
                        dismissLoadingProgress();
                        super.onApiFailure(context, msg);
                    }

                    @Override
                    public void onAllError(Context context) {
                        dismissLoadingProgress();
                        super.onAllError(context);
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
            obj = null;
        }

        return obj;
    }
}
