/*
 * Lists medicine or mailbox messages. Each row shows an avatar, an unread dot, the sender name,
 * the time and the content, and can also show the receiver and a reply tip. One listener handles
 * two kinds of click. The delete label appears only on the current user's own messages; it opens a
 * confirmation dialog, and a successful delete call removes the item and drops the cached list
 * under mCacheKey. A click on the row, when jumping is enabled, hides the unread dot, opens the
 * detail screen for a result and tells the activity's callback to update its cached entry.
 */
package com.zennotra.kindergarten.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultMedicineOrMailbox;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.MedicineOrMailboxActivity;
import com.zennotra.kindergarten.MedicineOrMailboxDetailActivity;
import com.zennotra.kindergarten.R;

import net.tsz.afinal.http.AjaxParams;

public class MedicineOrMailboxAdapter extends OneDataSourceAdapter<ResultMedicineOrMailbox.MedicineOrMailbox> implements View.OnClickListener {

	private static final String TAG = "childedu.MedicineOrMailboxAdapter";
	private Context mContext;
	// 信箱是否显示回复提示
	private boolean isShowReplyTip = false;
	/**
	 * Passed on to the detail screen as the msg_type extra.
	 */
	private int mMsgType;
	/**
	 * Compared with each item's sender to decide whether the delete label is shown.
	 */
	private String mUid;
	/**
	 * Fixed at construction: when false, row clicks do nothing and every avatar gets a 42-pixel
	 * left margin.
	 */
	private boolean mCanJump;
	/**
	 * When this key is set and not empty, the cached entry under it is removed after a successful
	 * delete, so the cache no longer holds the deleted message.
	 */
	private String mCacheKey;
	/**
	 * Optional; when it is null, opening an item skips the cache update.
	 */
	private MedicineOrMailboxActivity.ItemCallback mCallback;
	
	public void setmCacheKey(String cacheKey) {
		mCacheKey = cacheKey;
	}

	public void setmCallback(MedicineOrMailboxActivity.ItemCallback callBack) {
		mCallback = callBack;
	}

	public MedicineOrMailboxAdapter(Context context, int msgType, boolean canJump, boolean showReplyTip) {
		mContext = context;
		mMsgType = msgType;
		mCanJump = canJump;
		isShowReplyTip = showReplyTip;

		// The uid is read once here, so rows are compared against the member info stored at the
		// time the adapter was built.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		mUid = regInfo.uid;
	}

	@Override
	public int getCount() {
		return getDataSource().size();
	}

	@Override
	public Object getItem(int position) {
		return getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled one is given; its views are looked up once
		// and kept in the ViewHolder, which is stored as the row's plain tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_medicine_or_mailbox, null);
			viewHolder.avatarIv = (ImageView) convertView.findViewById(R.id.item_medicine_or_mailbox_iv);
			viewHolder.notifyIv = (ImageView) convertView.findViewById(R.id.item_medicine_or_mailbox_notify_iv);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_medicine_or_mailbox_name_tv);
			viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_medicine_or_mailbox_time_tv);
			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.item_medicine_or_mailbox_content_tv);
			viewHolder.deleteTv = (TextView) convertView.findViewById(R.id.item_medicine_or_mailbox_delete_tv);
			viewHolder.receiverNameTv = (TextView) convertView
					.findViewById(R.id.item_medicine_or_mailbox_receiver_name_tv);
			viewHolder.replyTipTv = (TextView) convertView.findViewById(R.id.item_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ResultMedicineOrMailbox.MedicineOrMailbox item = getDataSource().get(position);
		if (item != null) {
			if (!mCanJump) {
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewHolder.avatarIv.getLayoutParams();
				// Layout params are in pixels, so this margin does not scale with screen density.
				param.leftMargin = 42;
				viewHolder.avatarIv.setLayoutParams(param);
			}
			if (!Util.isNullOrNil(item.getAvatar())) {
				ImageLoader.getInstance().displayImage(item.getAvatar(), viewHolder.avatarIv,
				        Utilities.getAvatarOptions(true));
			} else {
				// A null URI is still passed when there is no avatar URL, so the loader replaces
				// whatever image a recycled row held with what the avatar options give for an
				// empty URI.
				ImageLoader.getInstance().displayImage(null, viewHolder.avatarIv, Utilities.getAvatarOptions(true));
			}
			if (item.getIs_unread() == 1) {
				viewHolder.notifyIv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.notifyIv.setVisibility(View.GONE);
			}
			// The nickname wins over the user name, and only the user name is shortened to its
			// first 7 characters, so "abcdefghij" shows as "abcdefg***". With neither name, the
			// row shows empty text.
			String showName = "";
			if (!Util.isNullOrNil(item.getNick_name())) {
				showName = item.getNick_name();
			} else if (!Util.isNullOrNil(item.getUser_name())) {
				showName = item.getUser_name();
				if (showName.length() > 7) {
					showName = showName.substring(0, 7) + "***";
				}
			}
			viewHolder.nameTv.setText(Html.fromHtml(Util.nullAsNil(showName)));
			// The item's send time is shifted by the local time zone offset before it is
			// formatted.
			viewHolder.timeTv.setText(Utilities.showDateInfo(item.getSend_time() + Utilities.getTimeZoneOffset()));
			viewHolder.contentTv.setText(Html.fromHtml(Util.nullAsNil(item.getContent())));
			if (isShowReplyTip) {
				viewHolder.replyTipTv.setVisibility(View.VISIBLE);
				// is_reply 0 shows 详情 and 1 shows 回复; any other value keeps the text and color of
				// the recycled row.
				if (item.getIs_reply() == 0) {
					viewHolder.replyTipTv.setText("详情");
					viewHolder.replyTipTv.setTextColor(0xFF007AFF);
				} else if (item.getIs_reply() == 1) {
					viewHolder.replyTipTv.setText("回复");
					viewHolder.replyTipTv.setTextColor(0xFFF19309);
				}
			} else {
				viewHolder.replyTipTv.setVisibility(View.GONE);
			}
			// The content set above is handed again, stripped of HTML markup, to the emoji helper
			// in brief mode with a mediumblue color span.
			MsgFaceUtils.handlerEmojiText(viewHolder.contentTv, Html.fromHtml(Util.nullAsNil(item.getContent()))
			        .toString(), MsgFaceUtils.MODE_BRIEF_FACE, mContext, new ForegroundColorSpan(mContext
			        .getResources().getColor(R.color.mediumblue)), 0, 0);
			// Appending "" turns the sender into a string, so the check compares text forms, and
			// only the user's own messages get the delete label.
			if (mUid.equals(item.getSender() + "")) {
				viewHolder.deleteTv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deleteTv.setVisibility(View.GONE);
			}
			// The receiver line is hidden when getUtypeInSchool returns 1 or there is no receiver
			// nickname. A longer nickname keeps 5 characters, so "ABCDEFG" becomes "to: ABCDE***".
			if (Utilities.getUtypeInSchool(mContext) != 1) {
				if (!Util.isNullOrNil(item.getReceiver_nick_name())) {
					viewHolder.receiverNameTv.setVisibility(View.VISIBLE);
					String receiverName = item.getReceiver_nick_name();
					if (receiverName.length() > 5) {
						receiverName = receiverName.substring(0, 5) + "***";
					}
					viewHolder.receiverNameTv.setText("to: " + receiverName);
				} else {
					viewHolder.receiverNameTv.setVisibility(View.GONE);
				}
			} else {
				viewHolder.receiverNameTv.setVisibility(View.GONE);
			}
			// The delete label carries its position as a plain tag, while the row uses keyed tags
			// so that the ViewHolder in its plain tag stays intact. onClick tells the two apart by
			// view id.
			viewHolder.deleteTv.setTag(position);
			viewHolder.deleteTv.setOnClickListener(MedicineOrMailboxAdapter.this);

			convertView.setTag(R.id.tag_position, position);
			convertView.setTag(R.id.tag_item, viewHolder.notifyIv);
			convertView.setOnClickListener(MedicineOrMailboxAdapter.this);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.item_medicine_or_mailbox_delete_tv) {
			Number pos = (Number) v.getTag();
			final int position = pos.intValue();
			// The stored position is checked against the current count, since the list may have
			// changed after the row was bound.
			if (position >= 0 && position < getCount()) {
				final ResultMedicineOrMailbox.MedicineOrMailbox item = getDataSource().get(position);
				if (null != item) {
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
					builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
					builder.setTitle("");
					builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							API.deleteMedicineOrMailbox(Utilities.getUtypeInSchool(mContext), item.getMsg_id(),
							        new CallBack<ResultBase>() {
								@Override
								public void prepare(String url, AjaxParams params) {
									MedicineOrMailboxAdapter.this.showCancelableLoadingProgress(mContext, "");
								}

								@Override
								public void success(ResultBase resultBase) {
									Log.e(TAG, "deleteMedicineOrMailbox success");
									Utilities.showShortToast(mContext, R.string.delete_success);
									// Removes the item captured when the dialog opened. The list
									// refreshes before the cached copy is dropped.
									getDataSource().remove(item);
									notifyDataSetChanged();
									if (!Util.isNullOrNil(mCacheKey)) {
										ApplicationHolder.getInstance().getACache().remove(mCacheKey);
									}
								}

								@Override
								public void failure(int retCode, AppException e) {
									Log.e(TAG, "deleteMedicineOrMailbox failure, code = " + e.getCode()
									        + "; errormsg = " + e.getErrorMessage());
									Utilities.showShortToast(mContext, e.getErrorMessage());
								}

								@Override
								public void end() {
									MedicineOrMailboxAdapter.this.dismissLoadingProgress(mContext);
								}
							});
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					CustomDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		} else {
			// Any other click is a row click, which only acts when jumping is enabled. The keyed
			// tags give that row's position and its unread-dot view.
			if (mCanJump) {
				int position = (Integer) v.getTag(R.id.tag_position);
				if (position >= 0 && position < getDataSource().size()) {
					ResultMedicineOrMailbox.MedicineOrMailbox item = getDataSource().get(position);
					ImageView iv = (ImageView) v.getTag(R.id.tag_item);
					if (item != null && iv != null) {
						// The unread dot is hidden at once, without waiting for the detail screen.
						// The detail opens with REQUEST_CODE_DELETE, and the callback updates the
						// cached entry for this position.
						iv.setVisibility(View.GONE);
						Intent intent = new Intent(mContext, MedicineOrMailboxDetailActivity.class);
						intent.putExtra("msg_type", mMsgType);
						intent.putExtra("item", item);
						((Activity)mContext).startActivityForResult(intent, MedicineOrMailboxActivity.REQUEST_CODE_DELETE);
						if (mCallback != null) {
							mCallback.updateCacheData(position);
						}
					}
				}
			}
		}
	}

	private class ViewHolder {
		ImageView avatarIv;
		ImageView notifyIv;
		TextView nameTv;
		TextView timeTv;
		TextView contentTv;
		TextView deleteTv;
		TextView receiverNameTv;
		TextView replyTipTv;
	}

}
