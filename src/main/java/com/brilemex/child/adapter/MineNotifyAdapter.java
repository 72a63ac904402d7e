package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewSystemMessagDetailActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.activity.mine.OtherMemberActivity;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.AccurateAndHomepageDialogAdvHelper;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.GlobalMemConfig;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息适配器
 */
public class MineNotifyAdapter extends CommonListAdapter {
	/**
	 * Rows come from one of two JSON shapes, picked by fromNewSystemMessage:
	 * "datetime"/"title"/"new"/"url" or "note"/"dateline"/"category"/"user". Checkbox state lives
	 * in mCheckedMap (by position) and mNotifyIdsList (by id).
	 */
	private static final String TAG = "MineNotifyAdapter";
	private JSONObject jsonObject;
	private boolean mIsCheckboxVisible;
	private boolean mIsAllChosen = false;
	private boolean mIsNoneChosen = false;
	private int mCheckedSum = 0;
	private Map<Integer, Boolean> mCheckedMap;
	private CheckboxHandler mCheckboxHandler;
	private MineBusiness mineBusiness;
	private List<Integer> mNotifyIdsList;
	boolean fromNewSystemMessage=false;
	private OnClickListener mOnCheckClickListener;

	public MineNotifyAdapter(Context context, JSONArray data) {
		super(context, data);


		mineBusiness = new MineBusiness(context);



		// The checkbox tag holds the row position. The count only moves when list membership
		// changes, so repeated clicks on the same state never count twice. If initData has not
		// created the map and list, the exception is caught and nothing is recorded.
		mOnCheckClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int position = (Integer) v.getTag();
					boolean isChecked = ((CheckBox) v).isChecked();
					// Ids must parse as int; a non-numeric id throws before any state changes.
					final int notifyId = Integer.parseInt(jsonArray
							.getJSONObject(position).getString("id"));
					if (isChecked
							&& !mNotifyIdsList.contains(Integer
									.valueOf(notifyId))) {
						mCheckedSum++;
						mNotifyIdsList.add(Integer.valueOf(notifyId));
					} else if (!isChecked
							&& mNotifyIdsList.contains(Integer
									.valueOf(notifyId))) {
						mCheckedSum--;
						mNotifyIdsList.remove(Integer.valueOf(notifyId));
					}

					mCheckedMap.put(position, isChecked);
					if (mCheckboxHandler != null) {
						mCheckboxHandler.onReceivedSum(mCheckedSum);
						mCheckboxHandler.onReceivedCheckedInfo(mNotifyIdsList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * Same as the other constructor, but true switches getView to the "datetime"/"title"/"url" row
	 * shape.
	 */
	public MineNotifyAdapter(Context context, JSONArray data,boolean isFromNewSystemMessage) {
		super(context, data);
		fromNewSystemMessage=isFromNewSystemMessage;

		mineBusiness = new MineBusiness(context);



		mOnCheckClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int position = (Integer) v.getTag();
					boolean isChecked = ((CheckBox) v).isChecked();
					final int notifyId = Integer.parseInt(jsonArray
							.getJSONObject(position).getString("id"));
					if (isChecked
							&& !mNotifyIdsList.contains(Integer
							.valueOf(notifyId))) {
						mCheckedSum++;
						mNotifyIdsList.add(Integer.valueOf(notifyId));
					} else if (!isChecked
							&& mNotifyIdsList.contains(Integer
							.valueOf(notifyId))) {
						mCheckedSum--;
						mNotifyIdsList.remove(Integer.valueOf(notifyId));
					}

					mCheckedMap.put(position, isChecked);
					if (mCheckboxHandler != null) {
						mCheckboxHandler.onReceivedSum(mCheckedSum);
						mCheckboxHandler.onReceivedCheckedInfo(mNotifyIdsList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		if(fromNewSystemMessage){
			//sharedPreferences:存储已点击过的通知id，用来判断是否显示未读数
			final  SharedPreferences sharedPreferences=mContext.  getSharedPreferences("已经选择取消的系统通知id",Context.MODE_PRIVATE);
			String dateTime = null;
			String msg = "";
			String nickname = "";
			String avatar = "";
			String id = "";
			String new_num="";
			String url = "";

			// The keys are read in order, and the first missing one stops the rest. A missing
			// "uid" leaves every field at its default, and an empty new_num hides the badge.
			try {
				JSONObject json = jsonArray.getJSONObject(position);
				json.getString("uid");
				dateTime = json.getString("datetime");// 时间戳
				msg = json.getString("title");// 消息document
				new_num=json.getInt("new")+"";

				id = json.getString("id");
				avatar = json.getString("avatar");
				nickname = json.getString("nickname");
				url = json.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "e:" + e.getLocalizedMessage());
			}


			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_mine_notify, parent, false);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.mine_notify_cb);
				holder.msg = (TextView) convertView
						.findViewById(R.id.tv_mine_notify_msg);

				holder.date = (TextView) convertView
						.findViewById(R.id.tv_mine_notify_date);
				holder.dateNum = (TextView) convertView
						.findViewById(R.id.tv_mine_notify_date_num);
				holder.head = (ImageView) convertView
						.findViewById(R.id.iv_sysnotif_head);
				holder.username = (TextView) convertView
						.findViewById(R.id.tv_notify_username);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mIsCheckboxVisible)
				holder.checkBox.setVisibility(View.VISIBLE);
			else
				holder.checkBox.setVisibility(View.GONE);

			// A row shows its stored state. The first bind after select-all or select-none rewrites
			// the whole array through putValue and clears the flag.
			holder.checkBox.setChecked(mCheckedMap != null && Boolean.TRUE.equals(mCheckedMap.get(position)));
			if (mIsAllChosen) {
				holder.checkBox.setChecked(true);
				putValue(true);
				mIsAllChosen = false;
			}

			if (mIsNoneChosen) {
				holder.checkBox.setChecked(false);
				putValue(false);
				mIsNoneChosen = false;
			}

			// Recycled views keep old tags, so the position is reset on every bind.
			holder.checkBox.setTag(position);
			holder.checkBox.setOnClickListener(mOnCheckClickListener);

			Utilities.imageLoader.displayImage(avatar, holder.head,
					Utilities.getAvatarOptions(true));
			// Drops the first anchor element and then strips the remaining HTML. For example, "A<a
			// href=x>点击查看</a>" becomes "A".
			String multilineMsg = Html.fromHtml(
					msg.replaceFirst("<a href=[^<]*</a>", "")).toString();
			multilineMsg = multilineMsg.replace("批准申请", "");
			multilineMsg = multilineMsg.replace("点击查看", "");
			Pattern.compile("^回复了您的帖子");
			if (multilineMsg.contains("回复了您的帖子")) {
				multilineMsg = "回复了您的帖子。";
			}
			holder.msg.setText(multilineMsg);
			holder.date.setText(Utilities.formatTimeStamp(dateTime));
			// 已点击过的通知不再显示未读数
			Set<String> stringSet =  sharedPreferences.getStringSet("alreadySelectedArr", new HashSet<String>());

			// The badge shows only for an unread count above zero whose id has not been stored as
			// clicked.
			if (new_num.equals("") || stringSet.contains(id)) {
				holder.dateNum.setVisibility(View.INVISIBLE);
			} else {
				if (Util.getInt(new_num)>0) {
					holder.dateNum.setVisibility(View.VISIBLE);
					holder.dateNum.setText(new_num);
				}else {
					holder.dateNum.setVisibility(View.INVISIBLE);
				}
			}

			String finalId = id;
			String finalUrl = url;
			holder.username.setText(nickname);
			// The click handler finds this row's badge through the tag, not through the captured
			// holder.
			convertView.setTag(R.id.tag_item, holder.dateNum);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView tvNofiNum = (TextView) v
							.getTag(R.id.tag_item);
					if (tvNofiNum.getVisibility() == View.VISIBLE) {
						tvNofiNum.setVisibility(View.GONE);
						// The global count drops only when a visible badge is hidden, and never
						// below zero.
						if (GlobalMemConfig.msgCount_sys >= 1) {
							GlobalMemConfig.msgCount_sys--;
						}
					}
					/**
					 * 有url就跳转到url，如果没有，就调用系统消息详情接口，拼成一个url
					 */
					if ( !Util.isNullOrNil(finalUrl)) {
						AccurateAndHomepageDialogAdvHelper.JudgeURLToNewPage(
								mContext, finalUrl);

						// 标记该消息已读
						mineBusiness.setMessageHadRead(finalId,
								new DataResponseCallBack() {
									@Override
									public void onSuccess(JSONObject json) {
									}
								});
					} else {
						String url =ConstantCode.NEW_NOTIFY_MESSAGE+"/api/notice/detail?";
						RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
						//账号
						String username = memberInfo.uid;
						//Token
						String token = memberInfo.token;
						//分发渠道
						String channel = "xiaomi";
						//系统版本号
						String devicetype = "android12.0";
						String ver = "" + Util.getClientVersion();
						// &id是列表界面上的id
						String p = "uid=" + username + "&token=" + token+"&channel=" + channel + "&devicetype=" + devicetype+"&ver=" +ver+"&id="+finalId;
						String MESSAGE_DETAIL_URL=url+p;
						Intent intent = new Intent(mContext, NewSystemMessagDetailActivity.class);
						intent.putExtra("message_detail_url", MESSAGE_DETAIL_URL);
						mContext.startActivity(intent);

					}
					// The id is stored locally whatever the server replies, so the badge stays
					// hidden on later binds.
					holder.dateNum.setVisibility(View.INVISIBLE);
					stringSet.add(finalId);
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putStringSet("alreadySelectedArr",stringSet);
					edit.commit();
				}
			});

		}else {

			String msg = "";
			String dateTime = null;
			String category = null;
			String nickname = "";
			String email = "";
			String uid = "";
			String fromId = "";
			String id = "";

			String new_num="";
			String avatar = "";

			//sharedPreferences:存储已点击过的通知id，用来判断是否显示未读数
			final  SharedPreferences sharedPreferences=mContext.
					getSharedPreferences("已经选择取消的系统通知id",Context.MODE_PRIVATE);
			try {
				JSONObject json = jsonArray.getJSONObject(position);
				json.getString("uid");
				msg = json.getString("note");// 消息document
				dateTime = json.getString("dateline");// 时间戳
				category = json.getString("category");
				fromId = json.getString("from_id");
				JSONObject user = json.getJSONObject("user");
				// Name fallback: nickname, then a "username" cut to 7 characters plus "***", then
				// "author". For example, "abcdefghij" becomes "abcdefg***", while names of 7
				// characters or fewer stay whole.
				if (!Util.isNullOrNil(user.getString("nickname"))){
					nickname=user.getString("nickname");
				}else  if (!Util.isNullOrNil(user.getString("username"))){
					email = user.getString("username");
					//邮箱截取
					if (email.length() > 7) {
						email = email.substring(0, 7) + "***";
					}
					nickname=email;
				}
				if (Util.isNullOrNil(nickname)){
					nickname= json.getString("author");
				}

				// The user's uid is what category "6" opens as the member page.
				uid=user.getString("uid");
				new_num=json.getString("unread");
				id=json.getString("id");
				avatar = user.getString("avatar");

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "e:" + e.getLocalizedMessage());
			}

			ViewHolder holder2;
			if (convertView == null) {
				holder2 = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_mine_notify, parent, false);
				holder2.checkBox = (CheckBox) convertView
						.findViewById(R.id.mine_notify_cb);
				holder2.msg = (TextView) convertView
						.findViewById(R.id.tv_mine_notify_msg);

				holder2.date = (TextView) convertView
						.findViewById(R.id.tv_mine_notify_date);
				holder2.dateNum = (TextView) convertView
						.findViewById(R.id.tv_mine_notify_date_num);
				holder2.head = (ImageView) convertView
						.findViewById(R.id.iv_sysnotif_head);
				holder2.username = (TextView) convertView
						.findViewById(R.id.tv_notify_username);

				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder) convertView.getTag();
			}

			if (mIsCheckboxVisible)
				holder2.checkBox.setVisibility(View.VISIBLE);
			else
				holder2.checkBox.setVisibility(View.GONE);

			holder2.checkBox.setChecked(mCheckedMap != null && Boolean.TRUE.equals(mCheckedMap.get(position)));
			if (mIsAllChosen) {
				holder2.checkBox.setChecked(true);
				putValue(true);
				mIsAllChosen = false;
			}

			if (mIsNoneChosen) {
				holder2.checkBox.setChecked(false);
				putValue(false);
				mIsNoneChosen = false;
			}

			holder2.checkBox.setTag(position);
			holder2.checkBox.setOnClickListener(mOnCheckClickListener);

			Utilities.imageLoader.displayImage(avatar, holder2.head,
					Utilities.getAvatarOptions(true));
			String multilineMsg = Html.fromHtml(
					msg.replaceFirst("<a href=[^<]*</a>", "")).toString();
			multilineMsg = multilineMsg.replace("批准申请", "");
			multilineMsg = multilineMsg.replace("点击查看", "");
			Pattern.compile("^回复了您的帖子");
			if (multilineMsg.contains("回复了您的帖子")) {
				multilineMsg = "回复了您的帖子。";
			}
			holder2.msg.setText(multilineMsg);
			holder2.date.setText(Utilities.formatTimeStamp(dateTime));
			// 已点击过的通知不再显示未读数
			Set<String> stringSet =  sharedPreferences.getStringSet("alreadySelectedArr", new HashSet<String>());

			if (new_num.equals("") || stringSet.contains(id)) {
				holder2.dateNum.setVisibility(View.INVISIBLE);
			} else {
				if (Util.getInt(new_num)>0) {
					holder2.dateNum.setVisibility(View.VISIBLE);
					holder2.dateNum.setText(new_num);
				}else {
					holder2.dateNum.setVisibility(View.INVISIBLE);
				}
			}

			String finalCategory = category;
			String finalId = id;
			String finalUid = uid;
			String finalFromId = fromId;
			ViewHolder finalHolder = holder2;
			holder2.username.setText(nickname);
			convertView.setTag(R.id.tag_item, holder2.dateNum);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView tvNofiNum = (TextView) v
							.getTag(R.id.tag_item);
					if (tvNofiNum.getVisibility() == View.VISIBLE) {
						tvNofiNum.setVisibility(View.GONE);
						if (GlobalMemConfig.msgCount_sys >= 1) {
							GlobalMemConfig.msgCount_sys--;
						}
					}
					Intent intent;

					// Category "1" with a from_id opens the forum thread with that tid. Any other
					// category opens nothing here unless it is "6".
					if ("1".equals(finalCategory) && (finalFromId != null) && (!finalFromId.equals(""))) {
						intent = new Intent(mContext, ForumDetailActivity.class);
						intent.putExtra("fid", "1");
						intent.putExtra("tid", finalFromId);
						mContext.startActivity(intent);
						Log.e(TAG, "当前跳转的tid:" + finalFromId);

					}
					if ("6".equals(finalCategory)) {
						// Returning here skips the server call below, so the badge and the stored
						// id are left unchanged.
						if (!Utilities.getLoginStatus(mContext)) {
							mContext.sendBroadcast(new Intent(
									"show_linshiRegBroadcastReceiver"));
							return;
						}
						intent = new Intent(mContext, OtherMemberActivity.class);
						intent.putExtra("uid",
								finalUid);
						mContext.startActivity(intent);
					}
					// The id is stored as clicked only after a successful reply. A failed call
					// leaves the badge to reappear on the next bind.
					mineBusiness.getDeleNotifyList(1, finalId,
							new DataResponseCallBack() {
								@Override
								public void onSuccess(JSONObject json) {
									super.onSuccess(json);
									finalHolder.dateNum.setVisibility(View.INVISIBLE);
									stringSet.add(finalId);
									SharedPreferences.Editor edit = sharedPreferences.edit();
									edit.putStringSet("alreadySelectedArr",stringSet);
									edit.commit();
								}
							});
				}
			});


		}

		return convertView;
	}

	/**
	 * Sets every row's checked state, then resets the sum to the row count or zero. The sum
	 * therefore does not depend on how many ids parsed.
	 */
	private void putValue(boolean flag) {
		if (mCheckedMap != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					mCheckedMap.put(i, flag);
					int notifyId = Integer.parseInt(jsonArray.getJSONObject(i)
							.getString("id"));
					if (flag && !mNotifyIdsList.contains(Integer.valueOf(notifyId))) {
						mCheckedSum++;
						mNotifyIdsList.add(Integer.valueOf(notifyId));
					} else if (!flag
							&& mNotifyIdsList.contains(Integer.valueOf(notifyId))) {
						mCheckedSum--;
						mNotifyIdsList.remove(Integer.valueOf(notifyId));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (flag) {
				mCheckedSum = jsonArray.length();
			} else {
				mCheckedSum = 0;
			}
			if (mCheckboxHandler != null) {
				mCheckboxHandler.onReceivedSum(mCheckedSum);
				mCheckboxHandler.onReceivedCheckedInfo(mNotifyIdsList);
			}
		}
	}

	@Override
	public void initData() {
		mCheckedSum = 0;
		if (jsonArray != null) {
			mCheckedMap = new HashMap<Integer, Boolean>();
			mNotifyIdsList = new ArrayList<Integer>();
			for (int i = 0; i < jsonArray.length(); i++) {
				mCheckedMap.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		// Requires a non-null jsonArray.
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		CheckBox checkBox;
		TextView msg, date, username, dateNum;
		ImageView head;
	}

	@Override
	public void setCheckboxHandler(CheckboxHandler handler) {
		mCheckboxHandler = handler;
	}

	@Override
	public void setCheckboxVisible(boolean visible) {
		mIsCheckboxVisible = visible;

	}

	@Override
	public void chooseCheckBox(boolean flag) {

		if (flag) {
			mIsAllChosen = true;
			mIsNoneChosen = false;
		} else {

			mIsNoneChosen = true;
		}

		notifyDataSetChanged();
	}
}
