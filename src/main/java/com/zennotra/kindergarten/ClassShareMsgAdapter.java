/*
 * Backs a list of class-share posts, binding each SchoolShareMessage into a recycled row that
 * shows the author, the text, twelve fixed image slots with an expandable grid for any further
 * images, a video cover, praise names and a foldable comment list. Row widgets carry their data in
 * view tags. Taps go either to the adapter's own onClick or to three listeners built in the
 * constructor, which delete a post, open the image pager, or pass a comment tap to the
 * CommentListener. A praise tap updates the PraiseHandler before the server call and reverses that
 * update on failure. A reupload tap drives a two-step video upload, the file first and then the
 * record, copying each status change into UploadingVideoManager and announcing it by broadcast.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.activity.VideoPlayActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.PraiseSingle;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultSchoolShareMsg;
import com.brilemex.child.entity.ResultSchoolShareMsg.CommentItem;
import com.brilemex.child.entity.ResultSchoolShareMsg.PraiseItem;
import com.brilemex.child.entity.ResultSchoolShareMsg.SchoolShareMessage;
import com.brilemex.child.entity.ResultVideoItem;
import com.brilemex.child.entity.ResultVideoShowMsg;
import com.brilemex.child.entity.ResultVideoShowMsg.VideoShowMsg;
import com.brilemex.child.helper.PraiseHandler;
import com.brilemex.child.helper.UploadingVideoManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.CollapsibleTextView;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the row widgets whose ids appear in onClick's switch. Every
 * position used here indexes getDataSource.
 */
public class ClassShareMsgAdapter extends OneDataSourceAdapter<SchoolShareMessage> implements View.OnClickListener {

	private String TAG = "childedu.ClassShareMsgAdapter";
	private Context mContext;

	/**
	 * When true, the delete link appears for managers or for the sender, and the image-management
	 * label appears on any post with images.
	 */
	private boolean mIsShowDelete = false;

	/**
	 * Per-row flag recording whether all comments are shown rather than the first three. It is
	 * keyed by adapter position, so it is shifted whenever a row is removed. A missing key counts
	 * as folded.
	 */
	private Map<Integer, Boolean> mIsStretchMap = new HashMap<Integer, Boolean>();

	/**
	 * Decides whether the comment icon is visible in each bound row.
	 */
	private boolean mIsShowComment = true;

	/**
	 * Passed through unchanged as the message type of the video record upload.
	 */
	private int mMsgType;

	private ClassShareMsgActivity.CommentListener mCommentListener;

	/**
	 * Account name read from the stored account JSON. It is compared with the likers' user names
	 * to decide whether this user has already praised a post.
	 */
	private String mUsername;
	private String mNickname;

	/**
	 * Lets a manager see the delete link on posts sent by others.
	 */
	private boolean mIsManager;

	private View.OnClickListener mOnDeleteClick;
	private View.OnClickListener mImageViewClickListener;
	private View.OnClickListener mCommentClickListener;

	/**
	 * Key of the ApplicationHolder ACache entry that is removed after a successful delete. An
	 * empty key means there is no cache entry to clear.
	 */
	private String mCacheKey;

	/**
	 * op and mLikeId hold the most recent praise request; each request's callback works from its
	 * own copy of them.
	 */
	private String op;
	private int mLikeId;

	/**
	 * Receives every praise state change. handlePraiseInfo calls it without a null check, so it
	 * must be set before any praise tap.
	 */
	private PraiseHandler mPraiseHandler;

	/**
	 * Number of comments drawn while a row is folded. Longer lists get the expand tip.
	 */
	private static final int MAX_COMMENT_COUNT_AT_ONCE = 3;

	/**
	 * Reads username and nickname from the stored account JSON. If parsing fails they stay null,
	 * and indexInPraiseInfo then reports no praise on any post.
	 */
	public ClassShareMsgAdapter(Context context, boolean isShowDelete,
			String dataCacheKey, int msgType) {
		mContext = context;
		mIsShowDelete = isShowDelete;
		mMsgType = msgType;
		try {
			mUsername = new JSONObject(
					Utilities
							.getAccountFromSharedPreferences(mContext)).getString("username");
			mNickname = new JSONObject(
					Utilities.getAccountFromSharedPreferences(mContext))
					.getString("nickname");
			// An empty nickname falls back to the username.
			if (Util.isNullOrNil(mNickname)) {
				mNickname = mUsername;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mCacheKey = dataCacheKey;

		// Delete link handler. The view's tag holds the row position that getView set.
		mOnDeleteClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int clickPos = (Integer) v.getTag();
				final SchoolShareMessage item = getItem(clickPos);
				if (item != null) {
					// A non-zero unique id marks a post that is still uploading, so a toast is
					// shown instead of the confirm dialog.
					if (item.getUniqueId() != 0) {
						Utilities.showShortToast(mContext, R.string.under_uploading);
					} else {
						CustomDialog.Builder builder = new CustomDialog.Builder(
								mContext);
						builder.setMessage(mContext
								.getString(R.string.delete_confirm_tips));
						builder.setTitle("");
						builder.setPositiveButton(R.string.delete,
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										try {
											// The request sends the user's role in the school,
											// read from preferences, and the post's message id.
											API.deleteSchoolShareMsg(
													Utilities
															.getUtypeInSchool(mContext),
													item.getMsg_id(),
													new CallBack<ResultBase>() {
														@Override
														public void prepare(String url,
																AjaxParams params) {
															showCancelableLoadingProgress(
																	mContext,
																	mContext.getString(R.string.delete));
		
														}
		
														@Override
														public void success(ResultBase t) {
															Log.i(TAG,
																	"delete message success");
															// Removes the row, then shifts the stretch flags so
															// rows below keep their expanded state. For example,
															// removing position 2 drops the flag at 2 and moves
															// the flag at 5 to 4.
															getDataSource().remove(clickPos);
															shiftStretchMapAfterRemove(clickPos);
															ClassShareMsgAdapter.this
																	.notifyDataSetChanged();
															if (!Util.isNullOrNil(mCacheKey)) {
																ApplicationHolder
																		.getInstance()
																		.getACache()
																		.remove(mCacheKey);
															}
															Utilities.showShortToast(
																	mContext,
																	mContext.getString(R.string.delete_success));
														}
		
														@Override
														public void failure(int retCode,
																AppException e) {
															Log.i(TAG,
																	"delete message failure, %s",
																	e.getErrorMessage());
															// delete_failure is a format string that receives
															// the server's error message.
															Utilities.showShortToast(mContext, String.format(mContext.getString(R.string.delete_failure), e.getErrorMessage()));
														}
		
														@Override
														public void end() {
															// Closes the progress dialog opened in prepare.
															dismissLoadingProgress(mContext);
														}
													});
										} catch (Exception e) {
											Log.e(TAG,
													"ex in deleteSchoolShareMsg, %s",
													e.getMessage());
											e.printStackTrace();
										}
									}
								});
		
						builder.setNegativeButton(R.string.cancel,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
		
						CustomDialog dialog = builder.create();
						// Touching outside does not close the dialog; only its buttons do.
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
				}
			}
		};

		// Image tap handler. Its tags carry the post and the tapped index. It builds the JSON
		// array that PicViewPagerActivity reads from pic_urls and opens the pager at that index.
		// It uses the full-size URLs from getImage_url, not the thumbnails.
		mImageViewClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					SchoolShareMessage item = (SchoolShareMessage) v.getTag();
					int imagePosition = (Integer) v.getTag(R.id.tag_position);
					JSONArray imageArr = new JSONArray();
					String image_urls = item.getImage_url();
					// URLs are separated by pipes. For example, "a|b|c" gives three entries, each
					// with an empty summary.
					String[] urls = image_urls.split("\\|");
					if (urls != null && urls.length > 0) {
						for (int i = 0; i < urls.length; i++) {
							JSONObject obj = new JSONObject();
							obj.put("attachment", urls[i]);
							obj.put("summary", "");
							imageArr.put(obj);
						}
						Intent i = new Intent(
								mContext,
								PicViewPagerActivity.class);
						i.putExtra("pic_urls", imageArr.toString());
						i.putExtra("position", imagePosition);
						mContext.startActivity(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Comment row tap. It passes the post position and the tapped comment with true, whereas
		// the comment icon passes a null comment and false.
		mCommentClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag(R.id.tag_position) == null
						|| v.getTag(R.id.tag_item) == null) {
					return;
				}

				int position = (Integer) v.getTag(R.id.tag_position);
				CommentItem comment = (CommentItem) v.getTag(R.id.tag_item);

				// Ignores positions that no longer fall inside the list.
				if (comment != null && position < getCount() && position >= 0) {
					if (mCommentListener != null) {
						mCommentListener.onComment(position, comment, true);
					}
				}
			}
		};
	}

	public void setPraiseHandler(PraiseHandler praiseHandler) {
		this.mPraiseHandler = praiseHandler;
	}

	public void setmIsManager(boolean mIsManager) {
		this.mIsManager = mIsManager;
	}

	public void setmIsShowComment(boolean mIsShowComment) {
		this.mIsShowComment = mIsShowComment;
	}

	public void setmCommentListener(ClassShareMsgActivity.CommentListener mCommentListener) {
		this.mCommentListener = mCommentListener;
	}

	@Override
	public int getCount() {
		return getDataSource().size();
	}

	@Override
	public SchoolShareMessage getItem(int position) {
		return getDataSource() == null ? null : getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one post. On the first use of a row view it inflates the layout and caches the widget
	 * lookups in a ViewHolder; otherwise it reuses the cached holder. It then sets the widgets
	 * that depend on the post, because a recycled row still holds the previous post's state. The
	 * sections run in order: delete link, text, name, avatar, time, images, praise, upload
	 * styling, video, and comments.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_second_class_for_parent, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.itemRoot = (RelativeLayout) convertView.findViewById(R.id.item_second_class_for_parent_rl);
			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.item_class_share_msg_avatar);
			viewHolder.container = convertView
					.findViewById(R.id.class_share_msg_container_ll);
			viewHolder.content = (CollapsibleTextView) convertView
					.findViewById(R.id.class_share_msg_content);
			viewHolder.imageGroup1 = (RelativeLayout) convertView
					.findViewById(R.id.class_share_msg_image_group_1);
			viewHolder.imageGroup2 = (RelativeLayout) convertView
					.findViewById(R.id.class_share_msg_image_group_2);
			viewHolder.imageGroup3 = (RelativeLayout) convertView
					.findViewById(R.id.class_share_msg_image_group_3);
			viewHolder.moreImagesTv = (TextView) convertView
					.findViewById(R.id.class_share_msg_more_images_tv);
			viewHolder.moreImagesGrid = (GridLayout) convertView.findViewById(R.id.class_share_msg_more_images_gl);
			// Twelve fixed image slots in layout order. Slot i shows URL i.
			viewHolder.images = new ArrayList<ImageView>();
			viewHolder.images.add((ImageView) convertView
					.findViewById(R.id.class_share_msg_image_1));
			viewHolder.images.add((ImageView) convertView
					.findViewById(R.id.class_share_msg_image_2));
			viewHolder.images.add((ImageView) convertView
					.findViewById(R.id.class_share_msg_image_3));
			viewHolder.images.add((ImageView) convertView
					.findViewById(R.id.class_share_msg_image_4));
			viewHolder.images.add((ImageView) convertView
					.findViewById(R.id.class_share_msg_image_5));
			viewHolder.images.add((ImageView) convertView
					.findViewById(R.id.class_share_msg_image_6));
			viewHolder.images.add((ImageView) convertView
					.findViewById(R.id.class_share_msg_image_7));
			viewHolder.images.add((ImageView) convertView
					.findViewById(R.id.class_share_msg_image_8));
			viewHolder.images.add((ImageView) convertView
					.findViewById(R.id.class_share_msg_image_9));
			viewHolder.images.add((ImageView) convertView
					.findViewById(R.id.class_share_msg_image_10));
			viewHolder.images.add((ImageView) convertView
					.findViewById(R.id.class_share_msg_image_11));
			viewHolder.images.add((ImageView) convertView
					.findViewById(R.id.class_share_msg_image_12));
			viewHolder.username = (TextView) convertView
					.findViewById(R.id.class_share_msg_username);
			viewHolder.timeTv = (TextView) convertView
					.findViewById(R.id.class_share_msg_time);
			viewHolder.deleteTv = (TextView) convertView
					.findViewById(R.id.class_share_msg_delete_tv);
			viewHolder.praiseIcon = (ImageView) convertView
					.findViewById(R.id.class_share_msg_praise_iv);
			viewHolder.praiseAndCommentLayout = (RelativeLayout) convertView
					.findViewById(R.id.class_share_msg_praise_and_comment_rl);
			viewHolder.praiseInfoTv = (TextView) convertView
					.findViewById(R.id.class_share_msg_praise_info_tv);
			viewHolder.videoLayout = (RelativeLayout) convertView
					.findViewById(R.id.class_share_msg_video_rl);
			viewHolder.thumbIcon = (ImageView) convertView
					.findViewById(R.id.class_share_msg_thumb_iv);
			viewHolder.imagesMgrTv = (TextView) convertView
					.findViewById(R.id.class_share_msg_images_mgr_tv);
			viewHolder.commentIcon = (ImageView) convertView
					.findViewById(R.id.class_share_msg_comment_iv);
			viewHolder.commentLayout = (LinearLayout) convertView
					.findViewById(R.id.item_second_class_comment_ll);
			viewHolder.commentTipTv = (TextView) convertView
					.findViewById(R.id.item_second_class_comment_tip_tv);

			// Underlines the comment expand/collapse tip.
			viewHolder.commentTipTv.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);

			viewHolder.uploadingTipTv = (TextView) convertView
					.findViewById(R.id.class_share_msg_uploading_tip_tv);
			viewHolder.reuploadBtn = (Button) convertView
					.findViewById(R.id.item_second_class_reupload_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SchoolShareMessage item = getItem(position);
		if (item != null) {
			// The delete link needs delete mode, plus either manager rights or the current user
			// being the sender.
			if (mIsShowDelete && (mIsManager || isSelfMsg(item.getSender()))) {
				viewHolder.deleteTv.setVisibility(View.VISIBLE);
				viewHolder.deleteTv.setTag(position);
				viewHolder.deleteTv.setOnClickListener(mOnDeleteClick);
			} else {
				viewHolder.deleteTv.setVisibility(View.GONE);
			}

			// The text collapses when it runs beyond six lines.
			viewHolder.content.setMaxLineCount(6);
			
			if (!Util.isNullOrNil(item.getContent())) {
				viewHolder.content.setText(item.getContent(), null);
				viewHolder.content.setVisibility(View.VISIBLE);
			} else {
				viewHolder.content.setVisibility(View.GONE);
			}

			if (!Util.isNullOrNil(item.getNick_name())) {
				viewHolder.username.setText(item.getNick_name());
			} else {
				String name = item.getUser_name();
				if (!Util.isNullOrNil(name)) {
					// When there is no nickname, user names longer than seven characters keep
					// their first seven characters followed by three asterisks. For example, an
					// eleven-character name shows seven characters and "***".
					if (name.length() > 7) {
						name = name.substring(0, 7) + "***";
					}
					viewHolder.username.setText(name);
				}
			}

			if (!Util.isNullOrNil(item.getAvatar())) {
				ImageLoader
						.getInstance()
						.displayImage(
								item.getAvatar(),
								viewHolder.avatar,
								Utilities.getAvatarOptions(true));
			} else {
				// Cancels any pending load so that a recycled row does not receive the previous
				// post's avatar.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.avatar);
				viewHolder.avatar.setImageDrawable(null);
			}

			// The time label changes only for a non-zero send time whose formatted result is not
			// null.
			if (item.getSend_time() != 0) {
				if (Utilities.showDateInfo(item.getSend_time()) != null)
					viewHolder.timeTv.setText(Utilities
							.showDateInfo(item.getSend_time()));
			}

			// thumbnails are preferred over the full-size images when present
			String image_url = item.getImage_url();

			if (!Util.isNullOrNil(item.getThumb_urls())) {
				image_url = item.getThumb_urls();
			}

			// The extra-image grid starts hidden on every bind; the more-images label toggles it.
			viewHolder.moreImagesGrid.setVisibility(View.GONE);

			if (image_url == null || image_url.equals("")) {
				viewHolder.container.setVisibility(View.GONE);
				viewHolder.imagesMgrTv.setVisibility(View.GONE);
				viewHolder.moreImagesTv.setVisibility(View.GONE);
			} else {
				String[] imageUrls = image_url.split("\\|");
				if (imageUrls == null) {
					viewHolder.container.setVisibility(View.GONE);
					viewHolder.imagesMgrTv.setVisibility(View.GONE);
				} else {
					viewHolder.container.setVisibility(View.VISIBLE);
					if (mIsShowDelete) {
						viewHolder.imagesMgrTv.setVisibility(View.VISIBLE);
					} else {
						viewHolder.imagesMgrTv.setVisibility(View.GONE);
					}

					// Resets the first slot to 65dp, because a single-image post enlarges it to
					// 160dp and this row view may be reused.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.images.get(0).getLayoutParams();
					params.width = dpToPx(65);
					params.height = dpToPx(65);
					viewHolder.images.get(0).setLayoutParams(params);

					// images beyond the first 12 go into the collapsible grid
					if (imageUrls.length > 12) {
						// The label's tag holds the grid, so onClick can toggle it without a
						// ViewHolder.
						viewHolder.moreImagesTv.setTag(viewHolder.moreImagesGrid);
						viewHolder.moreImagesTv.setOnClickListener(this);
						viewHolder.moreImagesTv.setVisibility(View.VISIBLE);
						viewHolder.moreImagesTv.setText("全部（" + imageUrls.length + "张）");
						viewHolder.imageGroup1.setVisibility(View.VISIBLE);
						viewHolder.imageGroup2.setVisibility(View.VISIBLE);
						viewHolder.imageGroup3.setVisibility(View.VISIBLE);
						viewHolder.moreImagesGrid.removeAllViews();
						// Grid cells start at URL index 12 and are tagged with that absolute
						// index, so the pager opens on the right image. For example, 15 URLs give
						// three cells tagged 12, 13 and 14.
						for (int i = 12; i < imageUrls.length; i++) {
							View view = LayoutInflater.from(mContext).inflate(R.layout.item_image, viewHolder.moreImagesGrid, false);
							ImageView iv = (ImageView) view.findViewById(R.id.item_more_images_iv);
							ImageLoader.getInstance().displayImage(Util.nullAsNil(imageUrls[i]), iv, Utilities.getOptions());
							iv.setTag(item);
							iv.setTag(R.id.tag_position, Integer.valueOf(i));
							iv.setOnClickListener(mImageViewClickListener);
							viewHolder.moreImagesGrid.addView(view);
						}
						
					} else {
						viewHolder.moreImagesTv.setVisibility(View.GONE);
						// The count decides how many slot groups are visible: 9 to 12 URLs show
						// all three groups, 5 to 8 show two, and 1 to 4 show one.
						if (imageUrls.length > 8) {
							viewHolder.imageGroup1.setVisibility(View.VISIBLE);
							viewHolder.imageGroup2.setVisibility(View.VISIBLE);
							viewHolder.imageGroup3.setVisibility(View.VISIBLE);
						} else if (imageUrls.length > 4) {
							viewHolder.imageGroup1.setVisibility(View.VISIBLE);
							viewHolder.imageGroup2.setVisibility(View.VISIBLE);
							viewHolder.imageGroup3.setVisibility(View.GONE);
						} else if (imageUrls.length > 0) {
							viewHolder.imageGroup1.setVisibility(View.VISIBLE);
							viewHolder.imageGroup2.setVisibility(View.GONE);
							viewHolder.imageGroup3.setVisibility(View.GONE);
							// A single image is shown at 160dp.
							if (imageUrls.length == 1) {
								RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) viewHolder.images.get(0).getLayoutParams();
								params1.width = dpToPx(160);
								params1.height = dpToPx(160);
								viewHolder.images.get(0).setLayoutParams(params1);
							}
						} else {
							viewHolder.container.setVisibility(View.GONE);
						}
					}

					// Slots beyond the URL count, or whose entry is empty, are cleared. The other
					// slots load the thumbnails, or the full images when there are no thumbnails.
					for (int i = 0; i < viewHolder.images.size(); i++) {
						if (i >= imageUrls.length
								|| Util.isNullOrNil(imageUrls[i])) {
							viewHolder.images.get(i).setImageDrawable(null);
						} else {
							ImageLoader
									.getInstance()
									.displayImage(
											imageUrls[i],
											viewHolder.images.get(i),
											Utilities.getOptions());
						}
					}
					// The management label shows the URL count. Its tag carries the post for
					// ClassShareImageMgrActivity.
					viewHolder.imagesMgrTv.setText("管理(" + imageUrls.length
							+ "张)");
					viewHolder.imagesMgrTv.setTag(item);
					viewHolder.imagesMgrTv.setOnClickListener(this);
				}
			}

			// The praise-and-comment block is hidden only when there are no likers and no
			// comments.
			if (item.getLike_list() == null
					|| item.getLike_list().getLikers().size() == 0) {
				viewHolder.praiseInfoTv.setVisibility(View.GONE);
				if (item.getComment_list() == null
						|| item.getComment_list().size() == 0) {
					viewHolder.praiseAndCommentLayout.setVisibility(View.GONE);
				} else {
					viewHolder.praiseAndCommentLayout.setVisibility(View.VISIBLE);
				}
			} else {
				String nameArr = "";
				// Up to six liker nicknames are joined with a comma and space, and the trailing
				// separator is cut off. With more likers, the first six names are followed by the
				// total; for example, eight likers show six names and then 8.
				if (item.getLike_list().getLikers().size() <= 6) {
					for (int i = 0; i < item.getLike_list().getLikers().size(); i++) {
						nameArr = nameArr
								+ item.getLike_list().getLikers().get(i)
										.getNick_name() + ", ";
					}
					nameArr = nameArr.substring(0, nameArr.length() - 2);
				} else {
					for (int i = 0; i < 6; i++) {
						nameArr = nameArr
								+ item.getLike_list().getLikers().get(i)
										.getNick_name() + ", ";
					}
					nameArr = nameArr.substring(0, nameArr.length() - 2);
					nameArr = nameArr + "等"
							+ item.getLike_list().getLikers().size() + "人";
				}

				viewHolder.praiseInfoTv.setText(nameArr);
				// The whole PraiseItem goes into the tag, so a tap can list every liker.
				viewHolder.praiseInfoTv.setTag(item.getLike_list());
				viewHolder.praiseInfoTv.setOnClickListener(this);
				viewHolder.praiseInfoTv.setVisibility(View.VISIBLE);
				viewHolder.praiseAndCommentLayout.setVisibility(View.VISIBLE);
			}

			// The icon is filled when the current username is among the likers.
			if (indexInPraiseInfo(item) != -1) {
				viewHolder.praiseIcon.setImageResource(R.drawable.praise_fill);
			} else {
				viewHolder.praiseIcon.setImageResource(R.drawable.praise_off);
			}

			viewHolder.praiseIcon.setTag(item);
			viewHolder.praiseIcon.setTag(R.id.tag_position, Integer.valueOf(position));
			viewHolder.praiseIcon.setOnClickListener(this);

			// Image clicks are wired from slot 0 up to the first slot without a drawable. Each
			// slot's tag index is its slot number, which is also its URL index.
			for (int i = 0; i < viewHolder.images.size(); i++) {
				if (viewHolder.images.get(i).getDrawable() != null) {
					viewHolder.images.get(i).setTag(item);
					viewHolder.images.get(i).setTag(R.id.tag_position, Integer.valueOf(i));
					viewHolder.images.get(i).setOnClickListener(mImageViewClickListener);
				} else {
					break;
				}
			}
			
			// a non-zero unique id marks a message that is still uploading
			if (item.getUniqueId() != 0) {
				// Uploading rows get a gray background and darker time text. Other rows are reset
				// to a white background and light time text.
				viewHolder.itemRoot.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
				viewHolder.timeTv.setTextColor(mContext.getResources().getColor(R.color.gray));
			} else {
				viewHolder.itemRoot.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				viewHolder.timeTv.setTextColor(mContext.getResources().getColor(R.color.light_gray));
			}

			if (item.isVideo()) {
				viewHolder.videoLayout.setVisibility(View.VISIBLE);

				if (!Util.isNullOrNil(item.getVideo_cover())) {
					// For an uploaded video the cover loads by URL. For one still uploading, a
					// local bitmap is read from the cover path and the uploading tip is shown;
					// reupload is offered after either failure status.
					if (item.getUniqueId() == 0) {
						ImageLoader.getInstance().displayImage(
								item.getVideo_cover(),
								viewHolder.thumbIcon,
								Utilities.getOptions());

						viewHolder.uploadingTipTv.setVisibility(View.GONE);
						viewHolder.reuploadBtn.setVisibility(View.GONE);
					} else {
						viewHolder.thumbIcon.setImageBitmap(Utilities
								.getLoacalBitmap(item.getVideo_cover()));
						viewHolder.uploadingTipTv.setVisibility(View.VISIBLE);
						if (item.getUploadStatus() == SchoolShareMessage.STATUS_UPLOAD_VIDEO_FAIL
								|| item.getUploadStatus() == SchoolShareMessage.STATUS_UPLOAD_VIDEO_INFO_FAIL) {
							viewHolder.reuploadBtn.setVisibility(View.VISIBLE);
						} else {
							viewHolder.reuploadBtn.setVisibility(View.GONE);
						}
					}
				} else {
					// With no cover, any pending cover load from a previous post is cancelled.
					ImageLoader.getInstance().cancelDisplayTask(viewHolder.thumbIcon);
					viewHolder.thumbIcon.setImageDrawable(null);
					viewHolder.uploadingTipTv.setVisibility(View.GONE);
					viewHolder.reuploadBtn.setVisibility(View.GONE);
				}

				viewHolder.videoLayout.setTag(item);
				viewHolder.videoLayout.setOnClickListener(this);
			} else {
				viewHolder.videoLayout.setVisibility(View.GONE);
				viewHolder.uploadingTipTv.setVisibility(View.GONE);
				viewHolder.reuploadBtn.setVisibility(View.GONE);
			}

			// The reupload tag is the position, which onClick checks again against getCount.
			viewHolder.reuploadBtn.setTag(position);
			viewHolder.reuploadBtn.setOnClickListener(this);

			// Rebuilds the comments using this position's stretch flag; a missing flag means
			// folded.
			updateCommentUIByData(
					position,
					viewHolder.commentTipTv,
					viewHolder.commentLayout,
					item.getComment_list(),
					(mIsStretchMap.get(position) == null ? false : mIsStretchMap
							.get(position)));

			// The tip carries the position, the comment container and the comment list, so onClick
			// can flip the flag and redraw without a ViewHolder.
			viewHolder.commentTipTv.setTag(position);
			viewHolder.commentTipTv.setTag(R.id.tag_item, viewHolder.commentLayout);
			viewHolder.commentTipTv.setTag(R.id.tag_item_1, item.getComment_list());
			viewHolder.commentTipTv.setOnClickListener(this);

			viewHolder.commentIcon.setTag(position);
			viewHolder.commentIcon.setOnClickListener(this);
			if (mIsShowComment) {
				viewHolder.commentIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.commentIcon.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Converts dp to pixels using the display density, truncating the result. For example, 65dp at
	 * density 2.0 gives 130px.
	 */
	protected int dpToPx(int dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, mContext.getResources().getDisplayMetrics());
	}

	/**
	 * Rebuilds the flag map after a removal. Keys below the removed position stay, the removed key
	 * is dropped, and keys above move down by one. For example, {1:true, 3:true} after removing 1
	 * becomes {2:true}.
	 */
	private void shiftStretchMapAfterRemove(int removedPos) {
		Map<Integer, Boolean> shifted = new HashMap<Integer, Boolean>();
		for (Map.Entry<Integer, Boolean> entry : mIsStretchMap.entrySet()) {
			int key = entry.getKey();
			if (key < removedPos) {
				shifted.put(key, entry.getValue());
			} else if (key > removedPos) {
				shifted.put(key - 1, entry.getValue());
			}
		}
		mIsStretchMap = shifted;
	}

	/**
	 * Compares the sender id with the stored member uid as strings. Ids of zero or below never
	 * match.
	 */
	private boolean isSelfMsg(int senderId) {
		boolean isSelf = false;
		if (senderId <= 0) {
			isSelf = false;
		} else {
			RegInfo memberInfo = Utilities
					.getMemberInfoFromSharedPreferences(ApplicationHolder
							.getInstance().getContext());
			if (memberInfo.uid.equals(senderId + "")) {
				isSelf = true;
			} else {
				isSelf = false;
			}
		}
		return isSelf;
	}

	/**
	 * Rebuilds one post's comment container; a null list, tip or container leaves the row as it
	 * was. When folded, the tip shows the total count; when expanded, it shows the collapse label.
	 * The tip is visible only when there are more than three comments.
	 */
	private void updateCommentUIByData(int position, TextView tipsTv,
			LinearLayout commentLL, List<CommentItem> commentList,
			boolean isStretch) {
		if (commentList == null || tipsTv == null || commentLL == null) {
			return;
		}

		if (isStretch) {
			tipsTv.setText("收回");
		} else {
			tipsTv.setText("查看全部" + commentList.size() + "条评论");
		}

		if (commentList == null || commentList.size() == 0) {
			commentLL.setVisibility(View.GONE);
			tipsTv.setVisibility(View.GONE);
		} else {

			commentLL.setVisibility(View.VISIBLE);
			// Existing children are removed because the container may still hold a recycled row's
			// comments.
			commentLL.removeAllViews();

			if (commentList.size() <= MAX_COMMENT_COUNT_AT_ONCE) {
				tipsTv.setVisibility(View.GONE);
			} else {
				tipsTv.setVisibility(View.VISIBLE);
			}

			int count = commentList.size();
			// Folded rows draw at most three comments. For example, five comments draw indexes 0
			// to 2 when folded and all five when expanded.
			if (count > MAX_COMMENT_COUNT_AT_ONCE && !isStretch) {
				count = MAX_COMMENT_COUNT_AT_ONCE;
			}

			for (int i = 0; i < count; i++) {
				CommentItem comment = commentList.get(i);
				// A null entry is skipped but still counts toward the limit.
				if (comment != null) {
					View view = LayoutInflater.from(mContext).inflate(
							R.layout.item_comment_info, null);
					TextView nicknameTv = (TextView) view
							.findViewById(R.id.item_comment_info_nickname_tv);
					TextView dateTv = (TextView) view
							.findViewById(R.id.item_comment_info_date_tv);
					TextView contentTv = (TextView) view
							.findViewById(R.id.item_comment_info_content_tv);
					TextView tipTv = (TextView) view
							.findViewById(R.id.item_comment_info_tip_tv);

					nicknameTv.setText(Util.nullAsNil(comment.getUser_name()));
					// The add time is shifted by the time-zone offset before it is formatted.
					dateTv.setText(Utilities.formatTimeStamp3(comment
							.getAdd_time()
							+ Utilities.getTimeZoneOffset()));

					// replies are highlighted between the prefix and the colon
					String commentStr = Util.nullAsNil(comment.getContent());
					int index = commentStr.indexOf(":");
					// A reply must contain a colon that is not the last character. The highlight
					// span runs from index 2 to the colon, covering the text between the
					// two-character prefix and the colon.
					if (commentStr.startsWith("回复") && index != -1 && index != commentStr.length() - 1) {
						MsgFaceUtils.handlerEmojiText(contentTv, commentStr,
								MsgFaceUtils.MODE_BRIEF_FACE, mContext,
								new ForegroundColorSpan(mContext.getResources()
										.getColor(R.color.mediumblue)), 2, index);
					} else {
						MsgFaceUtils.handlerEmojiText(contentTv, commentStr,
								MsgFaceUtils.MODE_BRIEF_FACE, mContext,
								new ForegroundColorSpan(mContext.getResources()
										.getColor(R.color.mediumblue)), 0, 0);
					}

					// The divider tip shows on every drawn comment except the last.
					if (i != count - 1) {
						tipTv.setVisibility(View.VISIBLE);
					} else {
						tipTv.setVisibility(View.GONE);
					}

					// Each comment view is tagged with its position and comment for
					// mCommentClickListener.
					view.setTag(R.id.tag_position, position);
					view.setTag(R.id.tag_item, comment);
					view.setOnClickListener(mCommentClickListener);

					commentLL.addView(view);
				}
			}
		}
	}

	/**
	 * Widget lookups cached in the row view's tag. images holds the twelve slots in order.
	 */
	private class ViewHolder {
		RelativeLayout itemRoot;
		ImageView avatar;
		View container;
		CollapsibleTextView content;
		RelativeLayout imageGroup1;
		RelativeLayout imageGroup2;
		RelativeLayout imageGroup3;
		List<ImageView> images;
		TextView username;
		TextView deleteTv;
		TextView timeTv;
		ImageView praiseIcon;
		RelativeLayout praiseAndCommentLayout;
		TextView praiseInfoTv;
		TextView moreImagesTv;
		GridLayout moreImagesGrid;
		RelativeLayout videoLayout;
		ImageView thumbIcon;
		TextView imagesMgrTv;
		ImageView commentIcon;
		LinearLayout commentLayout;
		TextView commentTipTv;

		TextView uploadingTipTv;
		Button reuploadBtn;
	}

	/**
	 * Dispatches by widget id. Each case reads what getView stored in that widget's tags.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_second_class_reupload_btn:
			if (v.getTag() != null) {
				int pos = (Integer) v.getTag();
				// A position tagged before the list shrank may be out of range; such taps do
				// nothing.
				if (pos < 0 || pos >= getCount()) {
					break;
				}

				SchoolShareMessage reuploadItem = getDataSource().get(pos);
				if (reuploadItem != null
						&& reuploadItem.getUniqueId() != 0) {
					// Resumes at the step that failed. A failed file upload starts again from the
					// file; a failed record upload resends only the record, using the saved temp
					// path.
					if (reuploadItem.getUploadStatus() == SchoolShareMessage.STATUS_UPLOAD_VIDEO_FAIL) {
						uploadVideo(pos);
					} else if (reuploadItem.getUploadStatus() == SchoolShareMessage.STATUS_UPLOAD_VIDEO_INFO_FAIL) {
						uploadVideoInfo(pos);
					}
				}
			}
			break;
		case R.id.class_share_msg_video_rl:
			SchoolShareMessage videoItem = (SchoolShareMessage) v.getTag();
			if (videoItem != null) {
				if (videoItem.getUniqueId() != 0) {
					Utilities.showShortToast(mContext, R.string.under_uploading);
				} else {
					Intent intent = new Intent(mContext,
							VideoPlayActivity.class);
					intent.putExtra("item", videoItem);
					mContext.startActivity(intent);
				}
			}
			break;
		case R.id.class_share_msg_images_mgr_tv:
			SchoolShareMessage imageMgrItem = (SchoolShareMessage) v.getTag();
			Intent intent = new Intent(mContext, ClassShareImageMgrActivity.class);
			intent.putExtra("item", imageMgrItem);
			intent.putExtra("is_images_manager", true);
			((Activity) mContext).startActivityForResult(intent, 10089);
			break;
		case R.id.class_share_msg_more_images_tv:
			if (v.getTag() != null) {
				GridLayout gl = (GridLayout) v.getTag();
				TextView tv = (TextView) v;
				if (gl != null && tv != null) {
					// Toggles the grid. The collapsed label counts the 12 slot images plus the
					// grid's children; for example, three children give 15.
					if (gl.getVisibility() == View.VISIBLE) {
						gl.setVisibility(View.GONE);
						tv.setText("共有"+ (gl.getChildCount() + 12) + "张相片");
					} else if (gl.getVisibility() == View.GONE) {
						gl.setVisibility(View.VISIBLE);
						tv.setText(R.string.shrink_up);
					}
				}
			}
			break;
		case R.id.class_share_msg_comment_iv:
			if (v.getTag() != null) {
				int commentPosition = (Integer) v.getTag();
				// For a finished post, passes the position with a null comment and false to the
				// listener.
				SchoolShareMessage msgItem = getDataSource().get(commentPosition);
				if (msgItem != null) {
					if (msgItem.getUniqueId() != 0) {
						Utilities.showShortToast(mContext, R.string.under_uploading);
					} else {
						if (mCommentListener != null) {
							mCommentListener.onComment(commentPosition, null, false);
						}
					}
				}
			}
			break;

		case R.id.class_share_msg_praise_iv:
			final int position = (Integer) v.getTag(R.id.tag_position);
			SchoolShareMessage item = (SchoolShareMessage) v.getTag();
			
			if (item != null) {
				if (item.getUniqueId() != 0) {
					Utilities.showShortToast(mContext, R.string.under_uploading);
				} else {
					// The icon stays disabled until the request's end callback enables it again,
					// so a second tap cannot start another request in the meantime.
					v.setEnabled(false);
					handlePraiseInfo(v, item, position);
				}
			}
			
			break;
		case R.id.class_share_msg_praise_info_tv:
			PraiseItem praiseItem = (PraiseItem) v.getTag();
			String nameArr = "";
			// Lists every liker, unlike the row label, which stops at six.
			for (int i = 0; i < praiseItem.getLikers().size(); i++) {
				nameArr = nameArr
						+ praiseItem.getLikers().get(i).getNick_name() + ", ";
			}
			nameArr = nameArr.substring(0, nameArr.length() - 2);
			nameArr = nameArr + "点过赞";

			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setMessage(nameArr);
			builder.setTitle("");
			builder.setPositiveButton(R.string.confirm,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			CustomDialog dialog = builder.create();
			dialog.setCancelable(true);
			dialog.show();
			break;
		case R.id.item_second_class_comment_tip_tv:
			TextView tipsTv = (TextView)v;
			int tipPosition = (Integer) v.getTag();
			LinearLayout commentLL = (LinearLayout)v.getTag(R.id.tag_item);
			List<CommentItem> commentList = (List<CommentItem>)v.getTag(R.id.tag_item_1);
			if (tipsTv != null && commentLL != null && commentList != null
					&& tipPosition >= 0 && tipPosition < getDataSource().size()) {
				// Flips the flag, treating a missing flag as folded, so the first tap expands the
				// list.
				mIsStretchMap
						.put(tipPosition,
								(mIsStretchMap.get(tipPosition) == null ? true : !mIsStretchMap
										.get(tipPosition)));
				updateCommentUIByData(tipPosition, tipsTv, commentLL, commentList,
						mIsStretchMap.get(tipPosition));
			}
			break;
		default:
			break;
		}
	}

	private void handlePraiseInfo(final View view, final SchoolShareMessage item, final int position) {
		
		// op "4" removes an existing praise, "2" adds one
		int index = indexInPraiseInfo(item);
		String msgId = item.getMsg_id();
		if (index != -1) {
			op = "4";
			mLikeId = item.getLike_list().getLike_id();
		} else {
			op = "2";
			mLikeId = 0;
		}
		final String reqOp = op;
		final int reqLikeId = mLikeId;
		// The listener is told first, with true, so the UI changes before the server answers.
		mPraiseHandler.onPraiseListener(op, mLikeId, position, true);
		
		API.handlePraiseInfo(Utilities.getUtypeInSchool(mContext), mUsername,
				op, true, mLikeId + "", msgId, new CallBack<PraiseSingle>() {

					@Override
					public void prepare(String url, AjaxParams params) {
						
					}

					@Override
					public void success(PraiseSingle t) {
						// Only an add returns a new like id, which is passed on with false after
						// the earlier change.
						if ("2".equals(reqOp)) {
							int like_id = t.getData().getLike_id();
							mPraiseHandler.onPraiseListener(reqOp, like_id, position, false);
						}
					}

					@Override
					public void failure(int retCode, AppException e) {
						// Failure reverses the earlier change. A failed removal is undone by
						// re-adding with the post's like id; a failed add is undone by removing
						// with the request's like id, which is 0.
						if ("4".equals(reqOp)) {
							Utilities.showShortToast(mContext, e.getErrorMessage());
							mPraiseHandler.onPraiseListener("2", item.getLike_list().getLike_id(), position, true);
						} else {
							Utilities.showShortToast(mContext, e.getErrorMessage());
							mPraiseHandler.onPraiseListener("4", reqLikeId, position, true);
						}
					}

					@Override
					public void end() {
						// Enables the icon again after the request finishes.
						view.setEnabled(true);
					}
				});
	}
	
	/**
	 * Returns the index of the liker whose user name equals mUsername. Returns -1 when there is no
	 * account name, no post, no like list, or no match.
	 */
	private int indexInPraiseInfo(SchoolShareMessage item) {
		if (mUsername == null || mUsername.length() == 0 || item == null
				|| item.getLike_list() == null) {
			return -1;
		}

		for (int i = 0; i < item.getLike_list().getLikers().size(); i++) {
			if (Util.nullAsNil(item.getLike_list().getLikers().get(i).getUser_name()).equals(mUsername)) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * First upload step, which sends the local video file. Before the request, the status is set
	 * to init, copied into the uploading manager and broadcast. On success the server path is
	 * saved as the temp path and uploadVideoInfo runs at the post's current index. On failure the
	 * status becomes STATUS_UPLOAD_VIDEO_FAIL, so a reupload starts again here.
	 */
	private void uploadVideo(final int position) {
		if (mContext == null) {
			return;
		}
		if (position < 0 || position >= getCount()) {
			return;
		}
		
		final ResultSchoolShareMsg.SchoolShareMessage item = getDataSource().get(position);
		if (item == null || item.getUploadItem() == null) {
			return;
		}
		
		ResultSchoolShareMsg.SchoolShareMessage.UploadItem uploadItem = item.getUploadItem();
		final String videoPath = uploadItem.getVideoPath();
		final int videoShowFlag = uploadItem.getVideoShowFlag();
		final long uniqueId = uploadItem.getUniqueId();
		if (Util.isNullOrNil(videoPath)) {
			return;
		}
		// A zero unique id marks a finished post, so there is nothing to upload.
		if (uniqueId == 0) {
			return;
		}
		
		item.setUploadStatus(ResultSchoolShareMsg.SchoolShareMessage.STATUS_UPLOAD_VIDEO_INIT);
		updateUploadingItem(uploadItem.isShouldSelectClass(), uploadItem.getUniqueId(), uploadItem.getSelectedClassId(),
				item, uploadItem.getClassList(), uploadItem.getSelectClassList());
		sendBroadcaset("childedu.action.ACTION_UPLOAD_VIDEO_FAIL");
		
		API.uploadVideo(Utilities.getUtypeInSchool(mContext), videoPath, videoShowFlag, uniqueId, new CallBack<ResultVideoItem>() {
			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(ResultVideoItem t) {
				if (t == null || t.getData() == null || Util.isNullOrNil(t.getData().getPath())) {
					Log.v(TAG, "uploadVideo success, but data null");
					return;
				}
				
				item.getUploadItem().setTempVideoPath(t.getData().getPath());
				
				item.setUploadStatus(ResultSchoolShareMsg.SchoolShareMessage.STATUS_UPLOAD_VIDEO_SUCCESS);
				// The post's position is looked up again because the list may have changed during
				// the upload. A post that has been removed ends the chain.
				int currentPos = getDataSource().indexOf(item);
				if (currentPos == -1) {
					return;
				}
				getDataSource().set(currentPos, item);
				
				uploadVideoInfo(currentPos);
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "uploadVideo failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
				Utilities.showShortToast(mContext, R.string.upload_fail);
				item.setUploadStatus(ResultSchoolShareMsg.SchoolShareMessage.STATUS_UPLOAD_VIDEO_FAIL);
				updateUploadingItem(item.getUploadItem().isShouldSelectClass(), item.getUploadItem().getUniqueId(), item.getUploadItem().getSelectedClassId(),
						item, item.getUploadItem().getClassList(), item.getUploadItem().getSelectClassList());
				sendBroadcaset("childedu.action.ACTION_UPLOAD_VIDEO_FAIL");
			}

			@Override
			public void end() {

			}

		});
	}
	
	/**
	 * Second step, which sends the post record that references the uploaded temp path. On success
	 * the post is removed from the uploading manager, a success broadcast is sent, and the local
	 * video and preview files are deleted. On failure the status becomes
	 * STATUS_UPLOAD_VIDEO_INFO_FAIL, so a reupload retries only this step.
	 */
	private void uploadVideoInfo(final int position) {
		if (mContext == null) {
			return;
		}
		if (position < 0 || position >= getCount()) {
			return;
		}
		
		final ResultSchoolShareMsg.SchoolShareMessage item = getDataSource().get(position);
		if (item == null || item.getUploadItem() == null) {
			return;
		}
		
		ResultSchoolShareMsg.SchoolShareMessage.UploadItem uploadItem = item.getUploadItem();
		final String videoPath = uploadItem.getVideoPath();
		final String tempVideoPath = uploadItem.getTempVideoPath();
		final String content = uploadItem.getContent();
		final int videoShowFlag = uploadItem.getVideoShowFlag();
		final long uniqueId = uploadItem.getUniqueId();
		final String selectedClassId = uploadItem.getSelectedClassId();
		final int recordTime = uploadItem.getRecordTime();
		final String videoPreviewPath = uploadItem.getVideoPreviewPath();
		
		item.setUploadStatus(ResultSchoolShareMsg.SchoolShareMessage.STATUS_UPLOAD_VIDEO_INFO_INIT);
		updateUploadingItem(uploadItem.isShouldSelectClass(), uploadItem.getUniqueId(), uploadItem.getSelectedClassId(),
				item, uploadItem.getClassList(), uploadItem.getSelectClassList());
		sendBroadcaset("childedu.action.ACTION_UPLOAD_VIDEO_FAIL");
		
		// The record time is multiplied by 1000, so 12 is sent as 12000. A null preview path is
		// sent as empty.
		API.uploadVideoRecord(Utilities.getUtypeInSchool(mContext), uniqueId, mMsgType, content,
				selectedClassId, recordTime * 1000, tempVideoPath, Util.nullAsNil(videoPreviewPath),
				videoShowFlag, new CallBack<ResultVideoShowMsg>() {
			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(ResultVideoShowMsg t) {
				if (t == null || t.getData() == null || t.getData().size() == 0) {
					Log.v(TAG, "uploadVideoRecord success, but data null");
					return;
				}
				
				Log.v(TAG, "uploadVideoRecord success");
				
				Utilities.showShortToast(mContext, R.string.upload_success);
				VideoShowMsg msg = t.getData().get(0);
				if (msg != null) {
					item.setUploadStatus(ResultSchoolShareMsg.SchoolShareMessage.STATUS_UPLOAD_VIDEO_INFO_SUCCESS);
					
					removeUploadingItem(item.getUploadItem().isShouldSelectClass(), item.getUploadItem().getUniqueId(), item.getUploadItem().getSelectedClassId(),
							item.getUploadItem().getClassList(), item.getUploadItem().getSelectClassList());
					sendBroadcaset("childedu.action.ACTION_UPLOAD_VIDEO_SUCCESS");
					
					// the local recording and its preview are no longer needed
					File file = new File(videoPath);
					if (file != null && file.exists()) {
						file.delete();
					}
					
					if (!Util.isNullOrNil(videoPreviewPath)) {
						file = new File(videoPreviewPath);
						if (file != null && file.exists()) {
							file.delete();
						}
					}
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "uploadVideoRecord failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
				Utilities.showShortToast(mContext, R.string.upload_fail);
				item.setUploadStatus(ResultSchoolShareMsg.SchoolShareMessage.STATUS_UPLOAD_VIDEO_INFO_FAIL);
				updateUploadingItem(item.getUploadItem().isShouldSelectClass(), item.getUploadItem().getUniqueId(), item.getUploadItem().getSelectedClassId(),
						item, item.getUploadItem().getClassList(), item.getUploadItem().getSelectClassList());
				sendBroadcaset("childedu.action.ACTION_UPLOAD_VIDEO_FAIL");
			}

			@Override
			public void end() {

			}
		});
	}

	// class id "0" means all classes; index 0 of the class list is skipped in that case
	private void removeUploadingItem(boolean mShouldSelectClass, long mUniqueId, String mSelectedClassId,
			List<TabCode> mClassList, List<TabCode> mSelectedClassList) {
		// Without class selection, the item is tracked under class 0.
		if (!mShouldSelectClass) {
			UploadingVideoManager.getInstance().removeUploadingItem(0, mUniqueId);
		} else {
			// With "0", every class from index 1 onward gets the removal; otherwise each selected
			// class does.
			if (mSelectedClassId.equals("0")) {
				for (int i = 1; i < mClassList.size(); i++) {
					int classId = mClassList.get(i).getCode();
					UploadingVideoManager.getInstance().removeUploadingItem(classId, mUniqueId);
				}
			} else {
				for (int i = 0; i < mSelectedClassList.size(); i++) {
					int classId = mSelectedClassList.get(i).getCode();
					UploadingVideoManager.getInstance().removeUploadingItem(classId, mUniqueId);
				}
			}
		}
	}
	
	/**
	 * Uses the same class fan-out as removeUploadingItem, storing the post with its current status
	 * under each class.
	 */
	private void updateUploadingItem(boolean mShouldSelectClass, long mUniqueId, String mSelectedClassId,
			SchoolShareMessage item, List<TabCode> mClassList, List<TabCode> mSelectedClassList) {
		if (!mShouldSelectClass) {
			UploadingVideoManager.getInstance().updateUploadingItem(0, mUniqueId, item);
		} else {
			if (mSelectedClassId.equals("0")) {
				for (int i = 1; i < mClassList.size(); i++) {
					int classId = mClassList.get(i).getCode();
					UploadingVideoManager.getInstance().updateUploadingItem(classId, mUniqueId, item);
				}
			} else {
				for (int i = 0; i < mSelectedClassList.size(); i++) {
					int classId = mSelectedClassList.get(i).getCode();
					UploadingVideoManager.getInstance().updateUploadingItem(classId, mUniqueId, item);
				}
			}
		}
	}
	
	/**
	 * Sends the broadcast only to this app's own package. An empty action name sends nothing.
	 */
	private void sendBroadcaset(String actionName) {
		if (!Util.isNullOrNil(actionName)) {
			Intent intent = new Intent(actionName);
			intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName()); 
			ApplicationHolder.getInstance().getIApp().getApplication().sendBroadcast(intent);
		}
	}
}
