/*
 * Shows a translucent screen where a teacher rates and comments on one homework item, or rates
 * every homework of a message at once. onCreate reads the mode, ids, starting rating and comment
 * from the launching Intent, then binds six radio buttons split across two RadioGroups, and the
 * click listener keeps at most one of them selected across both groups. On confirm, the checked
 * button's tag becomes the rating and the input is checked for the current mode before
 * API.correctHomework sends it. On success the updated item and its list position go back through
 * setResult, so the caller can refresh just that row.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultHomeworkInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class HomeworkCorrectActivity extends NewBaseActivity implements
		View.OnClickListener {
	private static final String TAG = "childedu.HomeworkCorrectActivity";
	private ResultHomeworkInfo.HomeworkInfo mHomeworkInfo;
	/**
	 * mHomeworkId stays 0 in correct-all mode, because only the single-item branch in onCreate
	 * assigns it from the passed item.
	 */
	private int mMsgId, mHomeworkId = 0;
	private Context mContext;
	private TextView mTipTv;
	private LinearLayout mCommentLL;
	private EditText mCommentEt;
	private RadioButton mOnePraiseCb, mTwoPraiseCb, mThreePraiseCb,
			mOneStarCb, mTwoStarCb, mThreeStarCb;
	private RadioGroup mFirstRg, mSecondRg;
	private View.OnClickListener mChooseListener;
	private boolean mIsCorrectAll;
	private String mComment = "";
	/**
	 * onCreate replaces mSelectedRating with the Intent's rating, which defaults to -1. The
	 * confirm checks treat any value of 0 or less as no rating chosen.
	 */
	private int mSelectedRating = 0, mPosition;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_homework_correct;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setHeaderAreaGone();// 隐藏标题栏
		findViewById(R.id.base_ancestor_rl).setBackgroundColor(
				getResources().getColor(R.color.black_translucent));// 设置背景半透明
		mIsCorrectAll = getIntent().getBooleanExtra("is_correct_all", false);// 批改全部
		mMsgId = getIntent().getIntExtra("msg_id", 0);// 消息id
		mSelectedRating = getIntent().getIntExtra("rating", -1);// 作业评价
		mComment = Util.nullAsNil(getIntent().getStringExtra("comments"));// 评语
		mHomeworkInfo = (ResultHomeworkInfo.HomeworkInfo) getIntent().getSerializableExtra("item");
		// For a single item, the item's own id and message id override msg_id from the Intent. In
		// correct-all mode the Intent's msg_id is kept and the item's ids are not read.
		if (mHomeworkInfo != null && !mIsCorrectAll) {
			mHomeworkId = mHomeworkInfo.getId();
			mMsgId = mHomeworkInfo.getMsg_id();
		}
		mPosition = getIntent().getIntExtra("position", -1);
		mTipTv = (TextView) findViewById(R.id.homework_correct_tip_tv);
		mCommentLL = (LinearLayout) findViewById(R.id.homework_correct_comment_ll);
		mCommentEt = (EditText) findViewById(R.id.homework_correct_comment_et);
		mOnePraiseCb = (RadioButton) findViewById(R.id.homework_correct_one_praise_rb);
		mTwoPraiseCb = (RadioButton) findViewById(R.id.homework_correct_two_praise_rb);
		mThreePraiseCb = (RadioButton) findViewById(R.id.homework_correct_three_praise_rb);
		mOneStarCb = (RadioButton) findViewById(R.id.homework_correct_one_star_rb);
		mTwoStarCb = (RadioButton) findViewById(R.id.homework_correct_two_star_rb);
		mThreeStarCb = (RadioButton) findViewById(R.id.homework_correct_three_star_rb);
		mFirstRg = (RadioGroup) findViewById(R.id.homework_correct_first_rg);
		mSecondRg = (RadioGroup) findViewById(R.id.homework_correct_second_rg);
		// The list order must match the tags 1 to 6 set in addListener, so rating r checks index r
		// - 1. For example, rating 5 checks the second star button.
		final List<RadioButton> rbList = new ArrayList<RadioButton>();
		rbList.add(mOnePraiseCb);
		rbList.add(mTwoPraiseCb);
		rbList.add(mThreePraiseCb);
		rbList.add(mOneStarCb);
		rbList.add(mTwoStarCb);
		rbList.add(mThreeStarCb);
		// Correct-all mode hides the comment box and shows only the tip, which is why its confirm
		// check asks for a rating rather than a rating or a comment.
		if (mIsCorrectAll) {
			mTipTv.setVisibility(View.VISIBLE);
			mCommentLL.setVisibility(View.GONE);
		} else {
			mTipTv.setVisibility(View.GONE);
			mCommentLL.setVisibility(View.VISIBLE);
		}
		addListener();
		mCommentEt.setText(mComment);
		// Values out of range, including the -1 default, leave every button unchecked.
		if (mSelectedRating > 0 && mSelectedRating <= rbList.size()) {
			rbList.get(mSelectedRating - 1).setChecked(true);// 选中初始传入的评价等级
		}
	}

	/**
	 * 添加监听事件
	 */
	private void addListener() {
		findViewById(R.id.homework_correct_cancel_tv).setOnClickListener(this);
		findViewById(R.id.homework_correct_confirm_tv).setOnClickListener(this);
		// The six buttons sit in two separate RadioGroups, so checking one does not uncheck the
		// other group. This listener clears the opposite group, which keeps a single choice across
		// all six.
		mChooseListener = new View.OnClickListener() {// 创建单选监听对象
			@Override
			public void onClick(View v) {// 选项被点击
				RadioButton rb = (RadioButton) v;
				// The tag is the 1-to-6 index set below, and getSelectedRating later submits this
				// same tag as the rating.
				int position = (Integer) rb.getTag();
				if (rb.isChecked()) {
					switch (position) {
					case 1:
					case 2:
					case 3:// 表扬性评语
						mSecondRg.clearCheck();// 清除单选选中情况
						break;
					case 4:
					case 5:
					case 6:// 星级评语
						mFirstRg.clearCheck();
						break;
					}
				}
			}
		};
		mOnePraiseCb.setTag(1);
		mOnePraiseCb.setOnClickListener(mChooseListener);
		mTwoPraiseCb.setTag(2);
		mTwoPraiseCb.setOnClickListener(mChooseListener);
		mThreePraiseCb.setTag(3);
		mThreePraiseCb.setOnClickListener(mChooseListener);
		mOneStarCb.setTag(4);
		mOneStarCb.setOnClickListener(mChooseListener);
		mTwoStarCb.setTag(5);
		mTwoStarCb.setOnClickListener(mChooseListener);
		mThreeStarCb.setTag(6);
		mThreeStarCb.setOnClickListener(mChooseListener);
	}

	/**
	 * 获取被选中的评价等级
	 */
	private void getSelectedRating() {
		// Buttons are tested in tag order and the first checked one wins. If none is checked,
		// mSelectedRating keeps its earlier value, such as the rating passed in or -1.
		RadioButton checkedRb = null;
		if (mOnePraiseCb.isChecked()) {
			checkedRb = mOnePraiseCb;
		} else if (mTwoPraiseCb.isChecked()) {
			checkedRb = mTwoPraiseCb;
		} else if (mThreePraiseCb.isChecked()) {
			checkedRb = mThreePraiseCb;
		} else if (mOneStarCb.isChecked()) {
			checkedRb = mOneStarCb;
		} else if (mTwoStarCb.isChecked()) {
			checkedRb = mTwoStarCb;
		} else if (mThreeStarCb.isChecked()) {
			checkedRb = mThreeStarCb;
		}
		if (checkedRb != null) {
			mSelectedRating = (Integer) checkedRb.getTag();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homework_correct_cancel_tv:// 取消按钮
			finish();
			break;
		case R.id.homework_correct_confirm_tv:// 确定按钮
			// 保存点评或综合点评
			mComment = mCommentEt.getText().toString().trim();
			getSelectedRating();// 获取被选中的评价等级
			// Correct-all needs a rating. A single item accepts a rating, a comment or both, and
			// is refused only when both are missing.
			if (mSelectedRating <= 0 && mIsCorrectAll) {
				Utilities.showShortToast(mContext,
						R.string.select_one_rating_icon);
				break;
			}// 未选择评级时，提示选择评级小图标
			if (mSelectedRating <= 0 && Util.isNullOrNil(mComment)
					&& !mIsCorrectAll) {
				Utilities.showShortToast(mContext,
						R.string.select_one_icon_or_comment);
				break;
			}
			// When mIsCorrectAll is true, mHomeworkId is 0 and a rating is required. prepare and
			// end show and hide the loading progress around the request.
			API.correctHomework(Utilities.getUtypeInSchool(mContext), mMsgId,
					mHomeworkId, mComment, mIsCorrectAll, mSelectedRating,
					new CallBack<ResultBase>() {

						@Override
						public void prepare(String url, AjaxParams params) {
							showCancelableLoadingProgress();
						}

						@Override
						public void success(ResultBase t) {
							// 成功后回传点评过的作业信息
							Log.v(TAG, "correctHomework success");
							Utilities.showShortToast(mContext,
									R.string.correct_success);
							Intent intent = new Intent();
							intent.putExtra("is_correct_all", mIsCorrectAll);
							// Only a single-item result carries a position and the edited item.
							// The caller reads is_correct_all to choose between a full reload and
							// replacing one row.
							if (!mIsCorrectAll) {// 不是批改全部
								intent.putExtra("position", mPosition);
								if (mHomeworkInfo != null) {
									// The passed item is updated in place with the comment and
									// rating that were sent, so the returned item matches the
									// submitted values.
									mHomeworkInfo.setTeacher_comments(mComment);// 教师评论
									mHomeworkInfo
											.setTeacher_rating(mSelectedRating);// 教师评级
									intent.putExtra("item", mHomeworkInfo);
								}
							}
							setResult(RESULT_OK, intent);
							finish();
						}

						@Override
						public void failure(int retCode, AppException e) {
							Log.e(TAG,
									"correctHomework failure, code = "
											+ e.getCode() + "; errorMsg = "
											+ e.getErrorMessage());
							// On failure the screen stays open, so the teacher can change the
							// input and confirm again.
							Utilities.showShortToast(mContext,
									e.getErrorMessage());
						}

						@Override
						public void end() {
							dismissLoadingProgress();
						}
					});
			break;
		}
	}
}
