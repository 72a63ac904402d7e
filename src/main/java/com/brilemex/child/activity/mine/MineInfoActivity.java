/*
 * Shows and edits the signed-in member's profile. It loads the profile from the server into a
 * UserInfo held in mMineInf, fills the text views, and lets each row open a picker or text screen
 * whose result is written back into mMineInf and onto the screen. The intent's roleid extra picks
 * the layout and which views are looked up, while the loaded profile's own rollid picks which
 * expand panel is shown and ticked. Parent status rows and teacher type rows share one tick group
 * through setTickOne, and each choice rebuilds the run-time rows in mExpandLL. An avatar is
 * uploaded as soon as it is picked; every other change stays in mMineInf until the header's save
 * button calls goSubmit, which sends the whole profile and closes the screen on success.
 */
package com.brilemex.child.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.AlbumActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.TextResultActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.alert.AlertPickerActivity;
import com.brilemex.child.activity.reg.ChildrenListActivity;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.business.RegBusiness;
import com.brilemex.child.helper.ButtonListener;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.UserInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.IndexModifyPwdActivity;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class MineInfoActivity extends NewBaseActivity implements OnClickListener {
    private static final String TAG = "childedu.MineInfoActivity";

    private static final int FILECHOOSER_RESULTCODE = 1000;

    private TextView mNameTv; // 昵称
    /**
     * Passed as the max_count extra whenever the album screen is opened for a new avatar.
     */
    private int mMaxCount = 1;
    /**
     * Set to this in onCreate; used wherever a Context is needed, including inside anonymous
     * listeners.
     */
    private Context mContext;
    private RelativeLayout mCompanyRL;
    private RelativeLayout mPositionRL;
    private RelativeLayout mBigintroRL;
    private TextView mCompanyTv;
    private TextView mPositionTv;
    private TextView mBigintroTv;
    private TextView mBirthDateTv;
    private TextView mGenderTv;
    private ImageView mAvatarIv;
    private TextView mBioIv;
    private TextView mCreditsIv;
    private TextView mLevelTv;
    private TextView mNicknameTv;
    private TextView mCityTv;
    private TextView mForPregnantTv;
    private TextView mHaveChlidTv;
    private TextView mPregnancyTv;
    private TextView mSchoolTeachTv;
    private TextView mTainingTv;
    private TextView mUsertypeTv;
    /**
     * Only looked up when the role is parent, so it stays null for roleid "2"; TeacherView and
     * PatriarchView check it before use.
     */
    private LinearLayout mExpandParentsLL;
    /**
     * Looked up for both roles, so PatriarchView can hide it without a null check.
     */
    private LinearLayout mExpandTeacherLL;
    /**
     * Holds the rows built at run time (children, pregnancy period, "preparing" label or major).
     * It is only looked up for the parent role, so it is null when roleid is "2"; the teacher
     * paths check it for null before adding or clearing rows.
     */
    private LinearLayout mExpandLL;

    /**
     * Read from shared preferences in onCreate; its uid is the second id sent by getMineInfo, so
     * it must be non-null before the first load.
     */
    private RegInfo mRegInfo;
    private MineBusiness mMineBusiness;
    private RegBusiness mRegBusiness;
    /**
     * Current account uid from the account preferences, sent as the first id of the profile
     * request.
     */
    private String mUid;
    /**
     * Stays null until a profile load succeeds. Every picker result is written here first, and
     * goSubmit sends its getUserinfo() as a whole.
     */
    private UserInfo mMineInf; // 我的个人资料内容
    /**
     * Name as first loaded, handed to the name editor as old_reg_name next to the name currently
     * shown.
     */
    private String mOldRegName; // 记录上次注册的昵称

    /**
     * Set only by getContainerLayout: false when roleid is "2", true otherwise. As a Boolean it is
     * unboxed wherever it is tested.
     */
    private Boolean mIsParent; // 判断角色是不是家长
    /**
     * Credits from the last successful load, 0 before that; passed to the rule screen by goRule.
     */
    private int mScore; // 记录积分

    /**
     * Decides the role before a layout is chosen. mIsParent starts true and turns false only when
     * the roleid extra is exactly "2", so a missing or other value keeps the parent role.
     */
    @Override
    protected int getContainerLayout() {
        Intent lastIntent = getIntent();
        mIsParent = true;
        if (lastIntent.getStringExtra("roleid") != null) {
            String roleid = lastIntent.getStringExtra("roleid");
            if (roleid.equals("2")) {
                mIsParent = false;
            }
            Log.e(TAG, "打开的是页面的是家长还是老师：" + roleid);
        }
        // The teacher layout is used only for a teacher in a kindergarten build. Example: roleid
        // "2" in a non-kindergarten build returns activity_mine_info with mIsParent false, so the
        // teacher-only lookups in findViewById(Boolean) search that shared layout.
        return (mIsParent || !Util.isKindergarten(this)) ? R.layout.activity_mine_info : R.layout.activity_mineteacher_info;
    }

    /**
     * Builds the screen in a fixed order: header and save button, role-dependent row visibility,
     * view lookup, account data and business objects, and only then the profile request. The order
     * matters because getMineInfo reads mRegInfo and mUid, and its callback writes into the
     * looked-up view fields.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderTitle("个人资料");
        // The save button is the only path that sends edits to the server; a JSONException from
        // goSubmit is only printed, and the screen stays open.
        setHeaderRightButton(R.string.save, 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    goSubmit(v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // sdk 版本的Toogle判断
        if (Util.isKindergarten(this)) {
            // Kindergarten builds hide level, score and the rule button; the rule button's
            // listener is still set below but cannot be reached while it is hidden.
            findViewById(R.id.mineinfo_level_rl).setVisibility(View.GONE);
            findViewById(R.id.mineinfo_line_iv).setVisibility(View.GONE);
            findViewById(R.id.mineinfo_score_rl).setVisibility(View.GONE);
            findViewById(R.id.mineinfo_level_score_rule_btn).setVisibility(View.GONE);
            //隐藏当前的和幼儿园无关的按钮
        } else {
            // In non-kindergarten builds the username row is hidden instead.
            findViewById(R.id.mineinfo_username_rl).setVisibility(View.GONE);
        }

        // Calls the Boolean overload defined below, not Activity.findViewById(int). It has to run
        // before getMineInfo, whose success callback fills these fields.
        findViewById(mIsParent);

        mRegInfo = Utilities.getMemberInfoFromSharedPreferences(this);
        mRegBusiness = new RegBusiness(this);
        mMineBusiness = new MineBusiness(this);
        mUid = Utilities.getStringFromAccountSharedPreferences(this, "preferences_current_uid");

        // The profile arrives through a callback, so the listeners below are set without waiting
        // for it; mMineInf stays null until onSuccess runs.
        getMineInfo();
        // 家长，老师身份选择
        if (this.getContainerLayout() == R.layout.activity_mine_info) {
            findViewById(R.id.mine_info_pregnant_rl).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ticks the "preparing" row, shows its label and stores status "0".
                    radioForPregnant(v);
                }
            });
            findViewById(R.id.mine_info_have_child_rl).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Either opens the child list to add a first child or ticks "have child" and
                    // lists the existing children.
                    radioHavechild(v);
                }
            });
            findViewById(R.id.mine_info_pregnancy_rl).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticks the pregnancy row, shows the pregnancy period row and stores status
                    // "2".
                    radioPregnancy(v);
                }
            });

        }
        // 要无条件的执行的老师点击监听，因为后面的代码帮老师都要执行一边的

        findViewById(R.id.mine_info_training_rl).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Teacher type rows are wired for both layouts; the handlers tolerate a null
                // mExpandLL.
                radioTaining(v);
            }
        });
        findViewById(R.id.mine_info_school_teach_rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSchoolteach(v);
            }
        });
        findViewById(R.id.mine_info_bio_rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the short bio editor; its result comes back as request 16.
                selectBio(v);
            }
        });
        findViewById(R.id.mine_info_change_pwd_tv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changePwd(v);
            }
        });
        findViewById(R.id.mineinfo_level_score_rule_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the credits loaded so far to the rule screen.
                goRule(v);
            }
        });

        findViewById(R.id.mine_info_select_avatar_rl).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for gallery permission once, then opens the album picker.
                selectAvatar(v);
            }
        });
        findViewById(R.id.mine_info_select_gender_rl).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectGender(v);
            }
        });
        findViewById(R.id.mine_info_select_birthday_rl).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectBirthday(v);
            }
        });
        findViewById(R.id.mine_info_select_city_rl).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectCity(v);
            }
        });
    }

    /**
     * Loads the profile for the current account and rebuilds every displayed value from it. A
     * complete failure (onAllError) closes the screen rather than leave empty fields. The
     * cancelable progress shown here is dismissed in both callbacks.
     */
    private void getMineInfo() {
        showCancelableLoadingProgress();
        mMineBusiness.getMemberProfile(mUid, mRegInfo.uid, true, true, new DataResponseCallBack() {

            @Override
            public void onAllError(Context context) {
                dismissLoadingProgress();
                finish();
            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    dismissLoadingProgress();
                    // getString and getInt throw JSONException when avatar or credits is missing;
                    // the catch at the end only prints it, and the fields after that point stay
                    // unfilled.
                    JSONObject inf = json.getJSONObject("inf");
                    String picUrl = inf.getString("avatar");
                    ImageLoader.getInstance().displayImage(picUrl, mAvatarIv, Utilities.getInfoAvatarOptions());
                    // The whole inf object becomes the editable model; setDefaultValues then
                    // normalises rollid and gender before anything below reads them.
                    mMineInf = new UserInfo(inf);

                    setDefaultValues();

                    mBirthDateTv.setText(mMineInf.getBirthday());
                    mNameTv.setText(mMineInf.getNmae());
                    mOldRegName = mMineInf.getNmae();// 记录name
                    // Gender reaches the view only after setDefaultValues, so a loaded "0" or
                    // empty gender is shown as "2".
                    Utilities.getGenderTv(MineInfoActivity.this, mGenderTv, mMineInf.getGender());
                    mBioIv.setText(mMineInf.getBio());
                    mCityTv.setText(mMineInf.getPlace());
                    // optString gives an empty string when nickname is absent, so a missing
                    // nickname shows as empty text instead of failing.
                    mNicknameTv.setText(Util.nullAsNil(inf.optString("nickname")));
                    mCreditsIv.setText(inf.getString("credits"));
                    // Credits is read twice, as text for the credits view and as an int for the
                    // level text and mScore.
                    mLevelTv.setText(Utilities.getLevelFromCredit(inf.getInt("credits")));
                    // 记录场景分数
                    mScore = inf.getInt("credits");

                    // Company, position and long intro views exist only when the intent role is
                    // teacher.
                    if (!mIsParent) {
                        mCompanyTv.setText(mMineInf.getField11());
                        mPositionTv.setText(mMineInf.getField12());
                        mBigintroTv.setText(mMineInf.getField14());
                    }

                    // An empty or null rollid becomes "1"; setDefaultValues only handles non-empty
                    // values, so this covers the rest. The literal goes first, so a null rollid
                    // does not throw here.
                    if ("".equals(mMineInf.getRollid()) || mMineInf.getRollid() == null) {
                        mMineInf.putRollid("1");
                    }
                    // Rollid "1" shows the parent panel, and pregnantstatus chooses the ticked
                    // row: "0" preparing, "1" have child, "2" pregnancy. Any other status ticks
                    // nothing and adds no rows.
                    if ("1".equals(mMineInf.getRollid())) {
                        PatriarchView();// 家长选项展开
                        if (mMineInf.getPregnantstatus().equals("0")) {
                            setTextDrawable(android.R.drawable.checkbox_on_background, mForPregnantTv);
                            ForPregnantView();
                        } else if (mMineInf.getPregnantstatus().equals("1")) {
                            setTextDrawable(android.R.drawable.checkbox_on_background, mHaveChlidTv);
                            HaveChildView();
                        } else if (mMineInf.getPregnantstatus().equals("2")) {
                            setTextDrawable(android.R.drawable.checkbox_on_background, mPregnancyTv);
                            PregnantView();
                        }
                    } else if ("2".equals(mMineInf.getRollid())) {
                        Log.e("childedu.DataResponseCallBack", "————————getMemberProfile:" + mSchoolTeachTv);
                        TeacherView();// 老师选项展开
                        MajorView();
                        Log.e("childedu.DataResponseCallBack", "————————getMemberProfile:" + mSchoolTeachTv + ",role:" + mMineInf.getRolltype());
                        // Rolltype "1" ticks school teaching; "0" and every other value, including
                        // the "2" that radioTaining stores, tick training.
                        if (mMineInf.getRolltype().equals("1")) {
                            setTextDrawable(android.R.drawable.checkbox_on_background, mSchoolTeachTv);
                        } else if (mMineInf.getRolltype().equals("0")) {
                            setTextDrawable(android.R.drawable.checkbox_on_background, mTainingTv);
                        } else {// 下面是处理修改老帐号没有rolltype ,就给老帐号设置为机构老师
                            setTextDrawable(android.R.drawable.checkbox_on_background, mTainingTv);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });

    }

    /**
     * 初始化布局
     *
     * @param isParent
     */
    private void findViewById(Boolean isParent) {
        // Looks up views and attaches row listeners for the intent's role. Company, position and
        // intro fields are looked up only for a teacher, and parent status views only for a
        // parent, so the other role's fields stay null; the teacher type views and the shared rows
        // are looked up for both.
        if (!isParent) {
            mCompanyTv = (TextView) findViewById(R.id.tv_mineinfo_company_word);
            mPositionTv = (TextView) findViewById(R.id.tv_mineinfo_position_word);
            mBigintroTv = (TextView) findViewById(R.id.tv_mineinfo_bigintro_word);

            mCompanyRL = (RelativeLayout) findViewById(R.id.re_mineinfo_company);
            mPositionRL = (RelativeLayout) findViewById(R.id.re_mineinfo_position);
            mBigintroRL = (RelativeLayout) findViewById(R.id.re_mineinfo_bigintro);
            // Each teacher row opens a text editor preloaded with the row's current text.
            mCompanyRL.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectComplany(v);
                }
            });
            mPositionRL.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPosition(v);
                }
            });
            mBigintroRL.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIntroduce(v);
                }
            });
        }
        mNameTv = (TextView) findViewById(R.id.tv_mineinfo_name);
        mGenderTv = (TextView) findViewById(R.id.tv_mineinfo_gender);
        mBirthDateTv = (TextView) findViewById(R.id.tv_mineinfo_birthdate);
        mCityTv = (TextView) findViewById(R.id.tv_mineinfo_city);
        mBioIv = (TextView) findViewById(R.id.tv_mineinfo_bio);
        mCreditsIv = (TextView) findViewById(R.id.tv_mineinfo_credits);
        mLevelTv = (TextView) findViewById(R.id.tv_mineinfo_level);
        mUsertypeTv = (TextView) findViewById(R.id.tv_mineinfo_usertype);
        if (isParent) {
            mExpandParentsLL = (LinearLayout) findViewById(R.id.ll_mineinfo_expand_parents);
            mForPregnantTv = (TextView) findViewById(R.id.tv_mineinfo_expand_fororegnant);
            mHaveChlidTv = (TextView) findViewById(R.id.tv_mineinfo_expand_havechild);
            mPregnancyTv = (TextView) findViewById(R.id.tv_mineinfo_expand_pregnancy);
            mExpandLL = (LinearLayout) findViewById(R.id.ll_expand_frames);
            // 判断是不是幼儿园版本，如果是garden版本，而且是家长就显示有关孩子的信息
            if (Util.isKindergarten(this) && Utilities.getUtypeInSchool(mContext) != 1) {
                mExpandLL.setVisibility(View.GONE);
            } else {
                mExpandLL.setVisibility(View.VISIBLE);
            }
        }
        // Looked up for both roles because setTickOne and the teacher type handlers touch these
        // views whatever the role.
        mExpandTeacherLL = (LinearLayout) findViewById(R.id.ll_mineinfo_expand_teacher);
        mSchoolTeachTv = (TextView) findViewById(R.id.tv_mineinfo_expand_schoolteach);
        mTainingTv = (TextView) findViewById(R.id.tv_mineinfo_expand_taining);

        mAvatarIv = (ImageView) findViewById(R.id.img_mineinfo_avatar);
        mNicknameTv = (TextView) findViewById(R.id.tv_mineinfo_nickname);
        mNicknameRL = (RelativeLayout) findViewById(R.id.mineinfo_nickname_rl);
        // The nickname row uses the activity itself as its listener; onClick dispatches on the
        // view id.
        mNicknameRL.setOnClickListener(this);
    }

    /**
     * Assigned in findViewById(Boolean) and used only to attach the nickname click listener.
     */
    private RelativeLayout mNicknameRL;

    /**
     * 动态设置位置drawable
     */
    private void setTextDrawable(int ic, TextView view) {
        // A null view is skipped, which lets setTickOne pass all five tick views even though some
        // are absent for the current role.
        if (view != null) {
            Log.e(TAG, "setTextDrawable:" + view);
            Drawable img = getResources().getDrawable(ic);
            // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            // Only the right-hand drawable is set; passing null for the other three removes any
            // left, top or bottom drawable.
            view.setCompoundDrawables(/* left */null,/* top */null,/* right */img,/* bottom */null);
        }
    }

    /**
     * 只能选中其中一个
     *
     * @param view
     */
    private void setTickOne(TextView view) {
        // Clears all five tick boxes across both groups, then ticks the chosen view. The tick has
        // to come last; otherwise clearing would undo it, since the chosen view is always one of
        // the five.
        setTextDrawable(android.R.drawable.checkbox_off_background, mForPregnantTv);
        setTextDrawable(android.R.drawable.checkbox_off_background, mHaveChlidTv);
        setTextDrawable(android.R.drawable.checkbox_off_background, mPregnancyTv);
        setTextDrawable(android.R.drawable.checkbox_off_background, mTainingTv);
        setTextDrawable(android.R.drawable.checkbox_off_background, mSchoolTeachTv);
        setTextDrawable(android.R.drawable.checkbox_on_background, view);
    }


    /**
     * 孩子展开的一个ll
     *
     * @param context
     * @return
     */
    private LinearLayout llExpandinfo(Context context) {
        // LinearLayout defaults to horizontal orientation, so a title and its content sit side by
        // side in this row.
        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(lllp);
        ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_card_bottom_bg));
        return ll;
    }

    /**
     * 修改孩子内容的TextView
     *
     * @param context
     * @return
     */
    private TextView tvExpandContent(Context context) {
        TextView tv = new TextView(context);
        // Weight 1 lets the content take the width left after the title, with its text centred.
        LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        tv.setLayoutParams(tvlp);
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setGravity(Gravity.CENTER);
        // 10 dp converted to pixels by Utilities.dip2px and used as padding on all four sides; the
        // title below uses the same value.
        int px = Utilities.dip2px(this, 10);
        tv.setPadding(px, px, px, px);

        return tv;
    }

    /**
     * 修改孩子内容前的title
     *
     * @param context
     * @return
     */
    private TextView tvExpandTitle(Context context) {
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(tvlp);
        tv.setTextColor(Color.parseColor("#666666"));
        int px = Utilities.dip2px(this, 10);
        tv.setPadding(px, px, px, px);

        return tv;
    }

    /**
     * 设置分割线ImageView
     *
     * @param context
     * @return
     */
    private ImageView ivLine(Context context) {
        ImageView iv = new ImageView(context);
        LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 2 dp side margins with FIT_XY scaling stretch the divider image across the row.
        int px = Utilities.dip2px(this, 2);
        ivlp.setMargins(px, 0, px, 0);
        iv.setLayoutParams(ivlp);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.suggestion_line));

        return iv;
    }


    /**
     * Switches to the teacher panel; the parent panel is null for the teacher role, hence the
     * check.
     */
    private void TeacherView() {
        mUsertypeTv.setText("您是老师");
        if (mExpandTeacherLL != null) {
            mExpandTeacherLL.setVisibility(View.VISIBLE);
        }
        if (mExpandParentsLL != null) {
            mExpandParentsLL.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the parent panel. mExpandTeacherLL is looked up for every role, so it is used
     * without a check.
     */
    private void PatriarchView() {
        mUsertypeTv.setText("您是家长");
        mExpandTeacherLL.setVisibility(View.GONE);
        if (mExpandParentsLL != null) {
            mExpandParentsLL.setVisibility(View.VISIBLE);
        }
        // 幼儿园宝宝体验不需要选择孕期之类
        if (Util.isKindergarten(this)) {
            // The parent panel is made visible above and then hidden again in kindergarten builds,
            // so there it never shows.
            findViewById(R.id.ll_mineinfo_expand_parents).setVisibility(View.GONE);
        }
    }

    /**
     * 附上孩子信息
     */
    private void HaveChildView() throws JSONException {
        // Appends a divider and one inflated item per child without clearing first, so callers
        // clear mExpandLL beforehand to avoid duplicate rows. With zero children only the click
        // listener is set.
        for (int i = 0; i < mMineInf.getChildCount(); i++) {
            View v = getLayoutInflater().inflate(R.layout.item_child, null);

            TextView tvchildgender = (TextView) v.findViewById(R.id.item_child_gender);
            TextView tvchildbirthday = (TextView) v.findViewById(R.id.item_child_birthday);
            TextView tvchildgrade = (TextView) v.findViewById(R.id.item_child_grade);
            ImageView ivline = ivLine(this);

            Utilities.getGenderTv(this, tvchildgender, mMineInf.getChildGender(i));
            tvchildbirthday.setText(mMineInf.getChildBirthday(i));
            // getChildOneSchool takes no index, so every row shows the same school text followed
            // by its own grade.
            tvchildgrade.setText(mMineInf.getChildOneSchool() + mMineInf.getChildGrade(i));
            tvchildgender.setText(tvchildgender.getText());

            mExpandLL.addView(ivline);
            mExpandLL.addView(v);
        }

        // A tap anywhere on the container opens the child list for editing; its result is request
        // 61.
        mExpandLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectChildedit();// 修改孩子
            }
        });
    }


    /**
     * 怀孕周期内容
     */
    private void PregnantView() {
        // Adds one titled row showing the stored pregnancy period; it appends, so callers clear
        // mExpandLL first.
        LinearLayout ll = llExpandinfo(this);
        TextView tvtitle = tvExpandTitle(this);
        TextView tvcontent = tvExpandContent(this);
        ImageView ivline = ivLine(this);
        tvcontent.setText(mMineInf.getPregnant());
        tvtitle.setText("怀孕周期");
        ll.addView(tvtitle);
        ll.addView(tvcontent);
        mExpandLL.addView(ivline);
        mExpandLL.addView(ll);
        // Tapping the value opens the period picker, and onActivityResult case 7 rebuilds this row
        // with the new value.
        tvcontent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPregnancy();// 怀孕进入
            }
        });
    }

    /**
     * 备孕中内容
     */
    private void ForPregnantView() {
        // Adds a fixed "preparing" label with no click action and no stored value beyond status
        // "0".
        LinearLayout ll = llExpandinfo(this);
        TextView tvcontent = tvExpandContent(this);
        ImageView ivline = ivLine(this);
        tvcontent.setText("备孕中");
        ll.addView(tvcontent);
        mExpandLL.addView(ivline);
        mExpandLL.addView(ll);

    }

    /**
     * 专业领域内容
     */
    private void MajorView() {
        // The major row is always built, but it is added only when mExpandLL exists, which is not
        // the case for the teacher role; the click listener is still attached.
        LinearLayout ll = llExpandinfo(this);
        TextView tvtitle = tvExpandTitle(this);
        TextView tvcontent = tvExpandContent(this);
        ImageView ivline = ivLine(this);
        tvcontent.setText(mMineInf.getMajor());
        tvtitle.setText("专业领域");
        ll.addView(tvtitle);
        ll.addView(tvcontent);
        if (mExpandLL != null) {
            mExpandLL.addView(ivline);
            mExpandLL.addView(ll);
        }
        tvcontent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMajor();// 专业领域修改
            }
        });
    }

    private void radioHavechild(View view) {
        // With no children yet, the status is left unchanged and the child list opens to add one;
        // case 52 in onActivityResult then stores status "1" and lists the children.
        if (mMineInf.getChildCount() == 0) {// 是否一个孩子都没有添加
            Intent i = new Intent(this, ChildrenListActivity.class);
            i.putExtra("module_code", 52);
            this.startActivityForResult(i, 52);
        } else {
            // With children, stores status "1", clears the run-time rows and lists the existing
            // children.
            mMineInf.putPregnantstatus("1");
            mExpandLL.removeAllViews();
            setTickOne(mHaveChlidTv);
            try {
                HaveChildView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void radioPregnancy(View view) {
        // Pregnancy: tick, clear, rebuild, and the stored status last.
        setTickOne(mPregnancyTv);
        mExpandLL.removeAllViews();
        PregnantView();
        mMineInf.putPregnantstatus("2");
    }

    private void radioForPregnant(View view) {
        // Preparing: clear, tick, rebuild, and the stored status last.
        mExpandLL.removeAllViews();
        setTickOne(mForPregnantTv);
        ForPregnantView();
        mMineInf.putPregnantstatus("0");
    }

    private void radioSchoolteach(View view) {
        // School teaching: tick and store rolltype "1" even when the container is null; only the
        // clear is guarded.
        if (mExpandLL != null) {
            mExpandLL.removeAllViews();
        }
        setTickOne(mSchoolTeachTv);
        // The major is cleared before its row is rebuilt, because the major picker is given the
        // current rolltype as teacher_type, so a major picked for the other type is dropped.
        mMineInf.putMajor(null);
        MajorView();
        mMineInf.putRolltype("1");
    }

    private void radioTaining(View view) {
        // Every step sits inside the null check, so with no container nothing changes: no tick, no
        // cleared major and no new rolltype.
        if (mExpandLL != null) {
            mExpandLL.removeAllViews();
            setTickOne(mTainingTv);
            mMineInf.putMajor(null);
            MajorView();
            // Stores rolltype "2"; on the next load, getMineInfo's last branch ticks training for
            // it.
            mMineInf.putRolltype("2");
        }
    }

    public void selectChildedit() {
        Intent i = new Intent(this, ChildrenListActivity.class);
        // Passes the current children as a JSON string; the edited list comes back as child_info
        // in request 61.
        i.putExtra("child", mMineInf.getChildrenArray().toString());
        i.putExtra("module_code", 61);
        this.startActivityForResult(i, 61);
    }

    public void selectPregnancy() {// 怀孕周期选择
        Intent i = new Intent(this, AlertPickerActivity.class);
        // Pregnancy period picker; result key "pregnant" in request 7.
        i.putExtra("module_code", 7);
        this.startActivityForResult(i, 7);
    }

    public void selectMajor() {// 专业领域选择
        Intent i = new Intent(this, AlertPickerActivity.class);
        i.putExtra("module_code", 13);
        // Sends the current rolltype as teacher_type; result key "Major" in request 13.
        i.putExtra("teacher_type", mMineInf.getRolltype());
        this.startActivityForResult(i, 13);
    }

    private void jump2AlbumActivity() {
        // Opens the album with zero pictures already chosen and mMaxCount as the limit; the picked
        // avatar comes back as request 3.
        int currentCount = 0;
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("module_code", 3);
        intent.putExtra("count", currentCount);
        intent.putExtra("max_count", mMaxCount);
        intent.putExtra("is_change_background_image", true);
        intent.putExtra("is_edit_avatar", true);
        this.startActivityForResult(intent, 3);
    }

    /**
     * 选择头像
     */
    private void selectAvatar(View view) {
        // The gallery prompt shows until the user accepts once; acceptance is saved in the account
        // preferences, while declining only shows a toast and saves nothing, so the prompt returns
        // next time.
        if (!Utilities.getBooleanFromAccountSharedPreferences(mContext, "preference_gallery_permission_is_allow")) {
            UIUtil.showQueryDialog(mContext, R.string.gallary_permisson_tip, new ButtonListener() {
                @Override
                public void onPositive() {
                    Utilities.saveBooleanToAccountSharedPreferences(mContext, "preference_gallery_permission_is_allow", true);
                    jump2AlbumActivity();
                }

                @Override
                public void onNegative() {
                    Utilities.showShortToast(mContext, R.string.cancel);
                }
            });
        } else {
            jump2AlbumActivity();
        }
    }

    /**
     * 更改昵称
     */
    public void changeName(View view) {
        Intent i = new Intent(this, TextResultActivity.class);
        i.putExtra("module_code", 1);
        // Sends both the name now on screen and the name as first loaded; the result comes back
        // under key "name" as request 1.
        i.putExtra("old_name", mNameTv.getText().toString());
        i.putExtra("old_reg_name", mOldRegName);
        this.startActivityForResult(i, 1);
    }

    /**
     * 选择性别
     */
    private void selectGender(View view) {
        Intent i = new Intent(this, AlertButtonActivity.class);
        // Gender chooser; the result is an int under "gender" in request 2.
        i.putExtra("module_code", 2);
        this.startActivityForResult(i, 2);

    }

    /**
     * 选择我的生日
     */
    private void selectBirthday(View view) {
        Intent i = new Intent(this, AlertPickerActivity.class);
        // Birthday picker; the result is an int array under "birthdate" in request 6.
        i.putExtra("module_code", 6);
        this.startActivityForResult(i, 6);
    }

    /**
     * 选择城市
     */
    public void selectCity(View view) {
        Intent i = new Intent(this, AlertPickerActivity.class);
        // City picker; the result is a string array under "city" in request 15.
        i.putExtra("module_code", 15);
        this.startActivityForResult(i, 15);
    }

    /**
     * 修改个人简介
     *
     * @param view
     */
    private void selectBio(View view) {
        Intent i = new Intent(this, TextResultActivity.class);
        i.putExtra("module_code", 16);
        // Current short bio text goes out as old_bio; the result under "bio" in request 16 updates
        // both bio and field13.
        i.putExtra("old_bio", mBioIv.getText().toString());
        this.startActivityForResult(i, 16);
    }

    /**
     * 修改个人简介
     *
     * @param view
     */
    public void selectIntroduce(View view) {
        Intent i = new Intent(this, TextResultActivity.class);
        // The long intro, position and company editors all reuse the old_bio extra and return text
        // under "bio", told apart only by request code.
        i.putExtra("module_code", 11111);
        i.putExtra("old_bio", mBigintroTv.getText().toString());
        i.putExtra("编辑个人简介", "我是老师");
        this.startActivityForResult(i, 11111);
    }

    /**
     * 修改职位
     *
     * @param view
     */
    public void selectPosition(View view) {
        // Position text is stored in field12 by case 11112.
        Intent i = new Intent(this, TextResultActivity.class);
        i.putExtra("module_code", 11112);
        i.putExtra("old_bio", mPositionTv.getText().toString());
        this.startActivityForResult(i, 11112);
    }

    /**
     * 修改公司
     *
     * @param view
     */
    public void selectComplany(View view) {
        // Company text is stored in field11 by case 11113.
        Intent i = new Intent(this, TextResultActivity.class);
        i.putExtra("module_code", 11113);
        i.putExtra("old_bio", mCompanyTv.getText().toString());
        this.startActivityForResult(i, 11113);
    }

    /**
     * request everything result as follows:
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is ignored unless it is RESULT_OK and carries data. Each request code below is
        // the same as the module_code extra passed when its screen was launched, but 5, the crop.
        if (RESULT_OK == resultCode && null != data) {
            Log.e(TAG, "resultCode:" + resultCode + "req:" + requestCode);
            switch (requestCode) {
                case 1:
                    // Stores the new name and shows it back from the model.
                    mMineInf.putNmae(data.getStringExtra("name"));
                    mNameTv.setText(mMineInf.getNmae());
                    break;

                case 2:
                    // Clears the hint before the text is set; a missing extra gives 0, which is
                    // stored as "0" and not replaced by setDefaultValues until the next load.
                    mGenderTv.setHint(null);
                    int gender = data.getIntExtra("gender", 0);
                    mMineInf.putGender(String.valueOf(gender));
                    Utilities.getGenderTv(this, mGenderTv, mMineInf.getGender());
                    break;

                case 6:// 出生年月
                    // Element 0 is the year, 1 the month and 2 the day, each stored as a string
                    // before the combined birthday is shown.
                    int[] array = data.getIntArrayExtra("birthdate");
                    mMineInf.putYear(String.valueOf(array[0]));
                    mMineInf.putMonth(String.valueOf(array[1]));
                    mMineInf.putDay(String.valueOf(array[2]));
                    mBirthDateTv.setText(mMineInf.getBirthday());
                    break;

                // The short bio is written twice, to bio and to field13, from the same extra.
                case 16:// 个人简介
                    mMineInf.putBio(data.getStringExtra("bio"));
                    mMineInf.setField13(data.getStringExtra("bio"));
                    mBioIv.setText(mMineInf.getBio());
                    break;
                case 11111:
                    Log.e(TAG, "详细简介");
                    // Long intro goes to field14; the same field fills mBigintroTv on load.
                    mMineInf.setField14(data.getStringExtra("bio"));
                    mBigintroTv.setText(mMineInf.getField14());
                    break;
                case 11112:
                    mMineInf.setField12(data.getStringExtra("bio"));
                    mPositionTv.setText(mMineInf.getField12());
                    break;
                case 11113:
                    mMineInf.setField11(data.getStringExtra("bio"));
                    mCompanyTv.setText(mMineInf.getField11());
                    break;

                case 13:// 专业领域
                    // The new major replaces the old one, and the run-time rows are cleared and
                    // rebuilt as the single major row.
                    mMineInf.putMajor(data.getStringExtra("Major"));
                    mExpandLL.removeAllViews();
                    MajorView();
                    break;

                case 7:// 怀孕周期
                    // The new period replaces the old one, and the run-time rows are cleared and
                    // rebuilt as the single period row.
                    mMineInf.putPregnant(data.getStringExtra("pregnant"));
                    mExpandLL.removeAllViews();
                    PregnantView();
                    break;

                case 15:// 选择城市
                    String[] place = data.getStringArrayExtra("city");
                    // A null array leaves the city unchanged; otherwise element 0 is stored as
                    // province and element 1 as city.
                    if (place != null) {
                        mMineInf.putProvince(place[0]);
                        mMineInf.putCity(place[1]);
                        mCityTv.setText(mMineInf.getPlace());
                    }
                    break;

                case 5:// the system crop screen's picture (see res 69 below): kept as a file and
                    // shown and uploaded by case 3 as a camera picture (4)
                    Util.saveBitmap(getCacheDir(), "crop_avatar.png", data.getParcelableExtra("data"));
                    data.putExtra("avatar", 4).putExtra("img_path", new File(getCacheDir(), "crop_avatar.png").getPath());
                    // falls through
                case 3://子界面反馈的头像
                    String outputAvatarPath;
                    // The output path uses internal files storage when external storage is not
                    // mounted and the external storage root otherwise; both use the same
                    // upload_images subfolder and avatar.jpg name, and mkdirs creates missing
                    // parent folders.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String mPath = this.getFilesDir().getAbsolutePath();
                        File mFileDir = new File(mPath,
                                "/61learn/upload_images");
                        if (!mFileDir.exists()) {
                            mFileDir.mkdirs();
                        }
                        outputAvatarPath = mFileDir.getAbsolutePath() + "/avatar.jpg";
                    } else {
                        String mSdcardPath = Environment
                                .getExternalStorageDirectory().getAbsolutePath();
                        File mFileDir = new File(mSdcardPath,
                                "/61learn/upload_images");
                        if (!mFileDir.exists()) {
                            mFileDir.mkdirs();
                        }
                        outputAvatarPath = mFileDir.getAbsolutePath() + "/avatar.jpg";
                    }
                    Bundle bundle = data.getExtras();
                    // A missing avatar extra gives 0, which matches no branch below, so the result
                    // is ignored.
                    int res = bundle.getInt("avatar", 0);
                    Log.e(TAG, "--------------------res------------->" + res);
                    if (res == 4) {//带裁剪的图片
                        String path = bundle.getString("img_path");
                        showLoadingProgress();
                        Log.e(TAG, "---------------------------------camera back to mineinfo,res=" + res);
                        Log.e(TAG, "----------------------------------mineinfo-path:" + path);
                        // The picture is rewritten to the output path and shown at once, before
                        // the upload, so the shown avatar changes even if the upload fails.
                        Bitmap bm = Utilities.createAvatarFile(path, outputAvatarPath, 0);
                        mAvatarIv.setImageBitmap(bm);
                        mRegBusiness.uploadCameraAvatar(outputAvatarPath,
                                new DataResponseCallBack() {

                                    @Override
                                    public void onSuccess(JSONObject json) {
                                        dismissLoadingProgress();
                                        // On success both ImageLoader caches are cleared so views
                                        // loading the avatar by URL do not keep showing the old
                                        // picture.
                                        ImageLoader.getInstance().clearDiskCache();
                                        ImageLoader.getInstance()
                                                .clearMemoryCache();
                                        Utilities.showShortToast(
                                                MineInfoActivity.this,
                                                getString(R.string.change_success));
                                    }

                                    @Override
                                    public void onNetworkError(Context context) {
                                        // Every failure callback only closes the progress after
                                        // the base handling; the new picture stays shown locally.
                                        super.onNetworkError(context);
                                        dismissLoadingProgress();
                                    }

                                    @Override
                                    public void onServerError(Context context, JSONObject json) {
                                        super.onServerError(context, json);
                                        Log.e("childedu.DataResponseCallBack", "上传头像错误，json:" + json.toString());

                                        dismissLoadingProgress();
                                    }

                                    @Override
                                    public void onApiFailure(Context context) {
                                        super.onApiFailure(context);
                                        dismissLoadingProgress();
                                    }

                                    @Override
                                    public void onApiFailure(Context context, String msg) {
                                        super.onApiFailure(context, msg);
                                        dismissLoadingProgress();
                                    }
                                });
                    } else if (res == 5) {//相册裁剪过来的图片
                        List<String> galleryPicPathStringList;
                        galleryPicPathStringList = data.getStringArrayListExtra("img_path");
                        // Only the first path in the returned list is used, matching the
                        // single-picture limit passed to the album.
                        String abPath = galleryPicPathStringList.get(0);
                        Log.e(TAG, "gallery back to mineinfo");
                        Bitmap b = Utilities.createAvatarFile(abPath, outputAvatarPath);
                        mAvatarIv.setImageBitmap(b);
                        showLoadingProgress();
                        // A final copy lets the anonymous task read the output path.
                        final String mOutputAvatarPath = outputAvatarPath;
                        // Preferences and image caches are cleared off the main thread, and the
                        // upload starts from onPostExecute on the main thread; doInBackground
                        // always returns null, so uploadGalleryAvatar gets null.
                        new AsyncTask<String, Void, String>() {

                            @Override
                            protected String doInBackground(String... arg0) {
                                clearImageCaches();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                uploadGalleryAvatar(result);
                            }

                            protected void clearImageCaches(String... params) {
                                Utilities.cleanSharedPreferences(MineInfoActivity.this);
                                Utilities.imageLoader.clearDiskCache();
                                Utilities.imageLoader.clearMemoryCache();
                            }

                            protected void uploadGalleryAvatar(String s) {
                                mRegBusiness.uploadGalleryAvatar(mOutputAvatarPath,
                                        new DataResponseCallBack() {

                                            @Override
                                            public void onSuccess(JSONObject json) {
                                                dismissLoadingProgress();
                                                Utilities.showShortToast(
                                                        MineInfoActivity.this,
                                                        getString(R.string.change_success));
                                            }

                                            @Override
                                            public void onNetworkError(Context context) {
                                                super.onNetworkError(context);
                                                dismissLoadingProgress();
                                            }

                                            @Override
                                            public void onServerError(Context context, JSONObject json) {
                                                super.onServerError(context, json);
                                                dismissLoadingProgress();
                                            }

                                            @Override
                                            public void onApiFailure(Context context) {
                                                super.onApiFailure(context);
                                                dismissLoadingProgress();
                                            }

                                            @Override
                                            public void onApiFailure(Context context, String msg) {
                                                super.onApiFailure(context, msg);
                                                dismissLoadingProgress();
                                            }
                                        });
                            }
                        }.execute();
                    } else if (res == 69) {//从直接选择，而无裁剪
                        Log.e(TAG, "----------jump in RES_CODE_CROP_PIC----------");
                        Uri uri = data.getData();
                        // Starts the system crop screen on the picked image; with return-data true
                        // the crop returns its bitmap under "data", which case 5 above reads.
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 300);
                        intent.putExtra("outputY", 500);
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, 5);
                    }
                    break;
                case 52:
                    // Returning from adding a first child: stores status "1", ticks the row and
                    // replaces the children before rebuilding the list.
                    mMineInf.putPregnantstatus("1");
                    setTickOne(mHaveChlidTv);
                    String children = data.getStringExtra("child_info");
                    try {
                        mMineInf.putChildrenStr(children);
                        mExpandLL.removeAllViews();
                        HaveChildView();
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    break;
                case 61:
                    // The edited children replace the old list and the rows are rebuilt; pregnant
                    // status is left as it is.
                    String childedit = data.getStringExtra("child_info");
                    try {
                        mMineInf.putChildrenStr(childedit);
                        mExpandLL.removeAllViews();
                        HaveChildView();
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    break;
                case 81:  // 昵称设置
                    // Only the view is updated; goSubmit reads the nickname back from this view
                    // when saving.
                    mNicknameTv.setText(data.getStringExtra("modify_nickname"));
                    break;
            }

        }
    }

    /**
     * 当值钟存在null值的时候进行转换默认值
     */
    private void setDefaultValues() {
        // Runs only when rollid is non-empty; getMineInfo handles the empty case itself. Any
        // rollid other than 1, 2 or 3 becomes "1", for example "5" becomes "1".
        if (mMineInf != null && !Util.isNullOrNil(mMineInf.getRollid())) {
            if (Util.getInt(mMineInf.getRollid()) != 1 && Util.getInt(mMineInf.getRollid()) != 2
                    && Util.getInt(mMineInf.getRollid()) != 3) {
                mMineInf.putRollid("1");
            }

            // Gender is normalised only inside the rollid check: an empty or "0" gender becomes
            // "2", so a profile with an empty rollid keeps its gender as loaded.
            if (Util.isNullOrNil(mMineInf.getGender()) || mMineInf.getGender().equals("0")) {
                mMineInf.putGender("2");
            }
        }
    }

    private void goSubmit(View view) throws JSONException {
        // A missing profile is never submitted; the user is told and the profile is fetched again.
        if (mMineInf != null) {
            // isFull gates the save; otherwise the toast joins the reg_veriest text with
            // isFullReturnString.
            if (mMineInf.isFull()) {
                showCancelableLoadingProgress();
                String nickname = mNicknameTv.getText().toString().trim();
                // The whole user info object is sent with the trimmed nickname from the view.
                mRegBusiness.editInfo(mMineInf.getUserinfo(), nickname,
                        new DataResponseCallBack() {

                            @Override
                            public void onSuccess(JSONObject json) {
                                super.onSuccess(json);
                                dismissLoadingProgress();
                                // 移除我的界面缓存
                                ApplicationHolder.getInstance().getACache().remove("cache_MineProfile");
                                finish();
                            }

                            @Override
                            public void onNetworkError(Context context) {
                                super.onNetworkError(context);
                                // Failure callbacks only close the progress, so the screen and its
                                // edits stay for another try.
                                dismissLoadingProgress();
                            }

                            @Override
                            public void onServerError(Context context, JSONObject json) {
                                super.onServerError(context, json);
                                dismissLoadingProgress();
                            }

                            @Override
                            public void onApiFailure(Context context) {
                                super.onApiFailure(context);
                                dismissLoadingProgress();
                            }
                        });
            } else {
                Utilities.showShortToast(this, getString(R.string.reg_veriest) + mMineInf.isFullReturnString());
            }
        } else {
            Utilities.showShortToast(this, "个人资料获取失败，将再次向服务器获取");
            getMineInfo();
        }
    }

    /**
     * 跳转到修改密码界面
     *
     * @param view
     */
    private void changePwd(View view) {
        Intent intent = new Intent(this, IndexModifyPwdActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到积分规则界面
     *
     * @param view
     */
    private void goRule(View view) {
        Intent intent = new Intent(this, RankRuleActivity.class);
        // mScore is 0 until the first profile load succeeds.
        intent.putExtra("credits", mScore);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the nickname row uses this listener; the current nickname goes out and comes back
        // as request 81.
        int id = v.getId();

        if (id == R.id.mineinfo_nickname_rl) {
            Intent i = new Intent(this, TextResultActivity.class);
            i.putExtra("module_code", 81);
            i.putExtra("modify_nickname", mNicknameTv.getText().toString());
            startActivityForResult(i, 81);
        }
    }

}
