/*
 * Shows one class-share post in detail: its text, an image grid of up to nine pictures, the likers
 * line and the comment rows, and lets the user like or unlike the post, comment or reply, and
 * delete the post or a comment. initView reads the post and flags from the launching Intent, binds
 * every view and wires the listeners. onClick dispatches taps by view id, and showPopupWindow
 * toggles the like through the API, then updates the in-memory post and the likers line. The
 * fields receiverUsername, op and likeId pass state between handlers: a comment-row tap sets the
 * reply target read by Send, and opening the popup sets the like operation read by its button.
 * Outcomes go back to the caller through setResult.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.CommentSingle;
import com.brilemex.child.entity.PraiseSingle;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultSchoolShareMsg;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.CollapsibleTextView;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassShareMsgMoreCommentActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.ClassShareMsgMoreCommentActivity";
	private Context mContext;
	private String username;
	private String nickname;
	/**
	 * Message type forwarded to addComment; it is 8 when the Intent carries no "msg_type" extra.
	 */
	private int msgType;
	/**
	 * Like operation code sent to handlePraiseInfo. It is chosen each time the popup opens and
	 * flipped in the success callback after a like change.
	 */
	private String op;
	/**
	 * Like-list id sent when cancelling a like; empty when adding one.
	 */
	private String likeId;
	/**
	 * Username of the comment author being replied to, read from the tapped row's tag. Send clears
	 * it to "" when the user is replying to their own comment.
	 */
	private String receiverUsername;
	/**
	 * Nine image slots in grid order: slot i shows the i-th URL of the post's image list.
	 */
	private List<ImageView> imageList;
	
	private View containerRL;
	private CollapsibleTextView contentTv;
	private RelativeLayout row1LL;
	private RelativeLayout row2LL;
	private RelativeLayout row3LL;
	private ImageView avatarIv;
	private TextView usernameTv;
	private TextView deleteTv;
	private TextView timeTv;
	private ImageView moreIv;
	private RelativeLayout praiseAndCommentRL;
	private TextView praiseInfoTv;
	private LinearLayout commentInfoLL;
	private RelativeLayout commentRL;
	private EditText commentEt;
	private Button sendBtn;
	private InputMethodManager imm;

	private View.OnClickListener onCommentClickListener;
	private View.OnLongClickListener onCommentDeleteListener;

	/**
	 * Post deserialized from the "class_share_msg_more_comment" extra. initView dereferences it
	 * without a check, so the extra must be present. Like callbacks mutate its like list in place.
	 */
	private ResultSchoolShareMsg.SchoolShareMessage classShareMsg;
	private boolean isShowDelete;

	/**
	 * List position supplied by the caller and echoed back in the result after a like change; -1
	 * when absent.
	 */
	private int position;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_class_share_msg_more_comment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mContext = this;
		msgType = getIntent().getIntExtra("msg_type", 8);

        // Both names come from the stored account JSON, and an empty nickname falls back to the
        // username. On a JSONException the trace is printed and the fields keep their previous
        // values.
        try {
            username = new JSONObject(Utilities.getAccountFromSharedPreferences(this)).getString("username");
			nickname=new JSONObject(Utilities.getAccountFromSharedPreferences(mContext)).getString("nickname");
			if(Util.isNullOrNil(nickname)){
				nickname=username;
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }

		setHeaderTitle(R.string.detail);
		// Defaults to -1 when the caller passes no "position".
		position = getIntent().getIntExtra("position", -1);
		
		// The add order fixes the URL-to-slot mapping, so it must follow the layout's row order:
		// images 1 to 3 sit in row 1, 4 to 6 in row 2, and 7 to 9 in row 3.
		this.imageList = new ArrayList<ImageView>();
		imageList.add((ImageView) findViewById(R.id.class_share_msg_more_comment_image_1));
		imageList.add((ImageView) findViewById(R.id.class_share_msg_more_comment_image_2));
		imageList.add((ImageView) findViewById(R.id.class_share_msg_more_comment_image_3));
		imageList.add((ImageView) findViewById(R.id.class_share_msg_more_comment_image_4));
		imageList.add((ImageView) findViewById(R.id.class_share_msg_more_comment_image_5));
		imageList.add((ImageView) findViewById(R.id.class_share_msg_more_comment_image_6));
		imageList.add((ImageView) findViewById(R.id.class_share_msg_more_comment_image_7));
		imageList.add((ImageView) findViewById(R.id.class_share_msg_more_comment_image_8));
		imageList.add((ImageView) findViewById(R.id.class_share_msg_more_comment_image_9));
		
		this.classShareMsg = (ResultSchoolShareMsg.SchoolShareMessage) getIntent().getSerializableExtra("class_share_msg_more_comment");
		this.isShowDelete = getIntent().getBooleanExtra("is_show_delete", false);

		this.avatarIv = (ImageView)findViewById(R.id.class_share_msg_more_comment_avatar);
		containerRL = findViewById(R.id.class_share_msg_more_comment_container_ll);
		contentTv = (CollapsibleTextView)findViewById(R.id.class_share_msg_more_comment_content);
		row1LL = (RelativeLayout)findViewById(R.id.class_share_msg_more_comment_image_group_1);
		row2LL = (RelativeLayout)findViewById(R.id.class_share_msg_more_comment_image_group_2);
		row3LL = (RelativeLayout)findViewById(R.id.class_share_msg_more_comment_image_group_3);
		this.usernameTv = (TextView)findViewById(R.id.class_share_msg_more_comment_username);
		deleteTv = (TextView) findViewById(R.id.class_share_msg_more_comment_delete_tv);
		this.timeTv = (TextView)findViewById(R.id.class_share_msg_more_comment_time_tv);
		this.moreIv = (ImageView)findViewById(R.id.class_share_msg_more_comment_more_iv);
		praiseAndCommentRL = (RelativeLayout)findViewById(R.id.class_share_msg_more_comment_praise_and_comment_rl);
		praiseInfoTv = (TextView)findViewById(R.id.class_share_msg_more_comment_praise_info_tv);
		commentInfoLL = (LinearLayout)findViewById(R.id.class_share_msg_more_comment_comment_info_ll);
		commentRL = (RelativeLayout)findViewById(R.id.class_share_msg_more_comment_bottom_rl);
		commentEt = (EditText) findViewById(R.id.class_share_msg_more_comment_comment_et);
		sendBtn = (Button) findViewById(R.id.class_share_msg_more_comment_send_btn);
		// The input bar stays hidden until a comment row is tapped.
		commentRL.setVisibility(View.GONE);
		this.imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		if(isShowDelete){
			deleteTv.setVisibility(View.VISIBLE);
			deleteTv.setOnClickListener(this);
		}else{
			deleteTv.setVisibility(View.GONE);
		}
		
		// Long text collapses after six lines. Empty content hides the view entirely.
		contentTv.setMaxLineCount(6);
		if(!Util.isNullOrNil(classShareMsg.getContent())){
			contentTv.setText(classShareMsg.getContent(), null);
		}else{
			contentTv.setVisibility(View.GONE);
		}


		if(!Util.isNullOrNil(classShareMsg.getUser_name())){
			usernameTv.setText(classShareMsg.getUser_name());
		}else{
			usernameTv.setText("");
		}
		if(!Util.isNullOrNil(classShareMsg.getAvatar())){
			ImageLoader.getInstance().displayImage(classShareMsg.getAvatar(), avatarIv, Utilities.getAvatarOptions(true));
		}
		// A send time of 0 leaves the time label untouched, and so does a null result from
		// showDateInfo.
		if (classShareMsg.getSend_time() != 0) {
			if (Utilities.showDateInfo(classShareMsg.getSend_time()) != null) {
				this.timeTv.setText(Utilities.showDateInfo(classShareMsg.getSend_time()));
			}
		}

		// image_url holds URLs joined by "|". The row count follows the URL count in threes: 1 to
		// 3 URLs show one row, 4 to 6 show two, and 7 or more show all three. For example,
		// "a|b|c|d" splits to 4 URLs and shows rows 1 and 2. A value made only of separators, such
		// as "|", splits to an empty array and hides the container.
		String image_url = classShareMsg.getImage_url();

		 containerRL.setOnClickListener(this);
		if (image_url != null && !image_url.equals("")) {
			String [] imageUrls  = image_url.split("\\|");
			if (imageUrls != null) {
				if(imageUrls.length > 6){
					row1LL.setVisibility(View.VISIBLE);
					row2LL.setVisibility(View.VISIBLE);
					row3LL.setVisibility(View.VISIBLE);
				}else if (imageUrls.length > 3) {
					row1LL.setVisibility(View.VISIBLE);
					row2LL.setVisibility(View.VISIBLE);
					row3LL.setVisibility(View.GONE);
				}else if (imageUrls.length > 0) {
					row1LL.setVisibility(View.VISIBLE);
					row2LL.setVisibility(View.GONE);
					row3LL.setVisibility(View.GONE);
				}else {
					containerRL.setVisibility(View.GONE);
				}

				// Each slot either loads its URL or has its drawable cleared, so slots past the
				// URL count or holding empty entries stay blank. URLs past the ninth get no slot
				// here but are still passed to the pager when the container is tapped.
				for (int i = 0; i < imageList.size(); i++) {
					if(i < imageUrls.length && !Util.isNullOrNil(imageUrls[i])){
						ImageLoader.getInstance().displayImage(imageUrls[i], imageList.get(i), Utilities.getOptions());
					}else{
						imageList.get(i).setImageDrawable(null);
					}

				}
			}else {
				containerRL.setVisibility(View.GONE);
			}
		} else {
			containerRL.setVisibility(View.GONE);
		}
		// The likers line joins up to six nicknames with commas. Past six it shows the first six,
		// then "等" and the total count plus "人". For example, 8 likers give
		// "n1,n2,n3,n4,n5,n6等8人".
		if (classShareMsg.getLike_list() == null || classShareMsg.getLike_list().getLikers().size() == 0) {
			praiseInfoTv.setVisibility(View.GONE);
		} else {
			String nameArr = "";
			if (classShareMsg.getLike_list().getLikers().size() <= 6) {
				for(int i = 0; i < classShareMsg.getLike_list().getLikers().size(); i++) {
					nameArr = nameArr + classShareMsg.getLike_list().getLikers().get(i).getNick_name() + ",";
				}
				// Drops the trailing comma left by the join loop.
				nameArr = nameArr.substring(0, nameArr.length() - 1);
			} else {
				for(int i = 0; i < 6; i++) {
					nameArr = nameArr + classShareMsg.getLike_list().getLikers().get(i).getNick_name() + ",";
				}
				nameArr = nameArr.substring(0, nameArr.length() - 1);
				nameArr = nameArr + "等" + classShareMsg.getLike_list().getLikers().size() + "人";
			}
			praiseInfoTv.setText(nameArr);
			praiseInfoTv.setOnClickListener(this);
		}

		moreIv.setOnClickListener(this);

		// Tapping a comment row opens the input bar, focuses the field and clears it. The keyboard
		// is shown and the hint becomes "回复" plus the author only when the row's tag_username is
		// non-empty. Otherwise the hint stays the generic comment string.
		onCommentClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				receiverUsername  = (String) v.getTag(R.id.tag_username);

				commentRL.setVisibility(View.VISIBLE);
				commentEt.setFocusable(true);
				commentEt.setFocusableInTouchMode(true);
				commentEt.requestFocus();
				commentEt.setHint(R.string.comment);
				commentEt.setText("");

				if (receiverUsername != null && receiverUsername.length() != 0) {
					commentEt.setText("");
					imm.showSoftInput(commentEt, 0);
					commentEt.setHint("回复" + receiverUsername);
				}
			}
		};

		// Long-pressing a comment row asks for confirmation, then calls deleteCommentInfo with the
		// post id and that row's comment id. A failure is logged and toasted, and end() always
		// hides the progress. Returning false leaves the long press unconsumed, so Android may
		// also deliver the row's click when the finger lifts.
		onCommentDeleteListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ResultSchoolShareMsg.CommentItem item = (ResultSchoolShareMsg.CommentItem)v.getTag(R.id.tag_item);
				// The comment object comes from the tag_item set when the row was built.
				final int commentId = item.getComment_id();
				if (classShareMsg != null) {
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
					builder.setMessage(getString(R.string.delete_confirm_tips));
					builder.setTitle("");
					builder.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
									try {
										showLoadingProgress();
										// The string msg id is converted with Util.getInt, because
										// this API takes an int.
										API.deleteCommentInfo(
												Utilities.getUtypeInSchool(mContext),
												username,
												true,
												Util.getInt(classShareMsg.getMsg_id()),
												commentId,
												new CallBack<ResultBase>() {
													@Override
													public void prepare(String action_name, AjaxParams params) {
													}
													@Override
													public void success(
															ResultBase item) {
													}
													@Override
													public void failure(int errorNo, AppException e) {
														Log.i(TAG, "delete message failure, %s", e.getErrorMessage());
														Utilities.showShortToast(mContext, mContext.getString(R.string.delete_failure));
													}
													@Override
													public void end() {
														((NewBaseActivity)mContext).dismissLoadingProgress();
													}

												});
									} catch (Exception e) {
										Log.e(TAG, "ex in deleteSchoolShareMsg, %s", e.getMessage());
										e.printStackTrace();
									}

								}
							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							});

					CustomDialog dialog = builder.create();
					dialog.setCancelable(true);
					dialog.show();
				}
				return false;
			}
		};

		// Each comment gets a row: a tap replies to its author, a long press offers to delete it.
		if (classShareMsg.getComment_list() == null || classShareMsg.getComment_list().size() == 0) {
			commentInfoLL.setVisibility(View.GONE);
		} else {
			// Clears any existing rows before one row per comment is inflated.
			commentInfoLL.removeAllViews();
			for (ResultSchoolShareMsg.CommentItem comment : classShareMsg.getComment_list()) {
				// Inflating against commentInfoLL without attaching gives the row that parent's
				// layout params. The row is then added explicitly at the end of the loop.
				View view = LayoutInflater.from(this).inflate(R.layout.item_comment_info, commentInfoLL, false);
				((TextView) view.findViewById(R.id.item_comment_info_nickname_tv)).setText(Util.nullAsNil(comment.getUser_name()));
				((TextView) view.findViewById(R.id.item_comment_info_date_tv)).setText(
						Utilities.formatTimeStamp3(comment.getAdd_time() + Utilities.getTimeZoneOffset()));
				((TextView) view.findViewById(R.id.item_comment_info_content_tv)).setText(Util.nullAsNil(comment.getContent()));
				// These two tags are the only channel from a row to its listeners: tag_username
				// feeds the reply target and tag_item feeds the delete.
				view.setTag(R.id.tag_username, comment.getUser_name());
				view.setTag(R.id.tag_item, comment);
				view.setOnClickListener(onCommentClickListener);
				view.setOnLongClickListener(onCommentDeleteListener);
				commentInfoLL.addView(view);
			}
		}

		// The like-and-comment block is hidden only when there are no comments, even if likes
		// exist. A successful like shows it again.
		if (classShareMsg.getComment_list() == null || classShareMsg.getComment_list().size() == 0) {
			praiseAndCommentRL.setVisibility(View.GONE);
		}


		sendBtn.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Deleting the whole post asks for confirmation first. On success it toasts, sets
			// RESULT_OK and finishes, so the caller learns the post is gone. Failure only toasts,
			// and end() hides the progress either way.
			case R.id.class_share_msg_more_comment_delete_tv:
				if (classShareMsg != null) {
					CustomDialog.Builder builder = new CustomDialog.Builder(this);
					builder.setMessage(getString(R.string.delete_confirm_tips));
					builder.setTitle("");
					builder.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
									try {
										ClassShareMsgMoreCommentActivity.this.showLoadingProgress();
										API.deleteSchoolShareMsg(Utilities.getUtypeInSchool(ClassShareMsgMoreCommentActivity.this),classShareMsg.getMsg_id(), new CallBack<ResultBase>(){

											@Override
											public void prepare(String action_name, AjaxParams params) {
											}
											@Override
											public void success(
													ResultBase item) {
												Log.i(TAG, "delete message success");
												Utilities.showShortToast(ClassShareMsgMoreCommentActivity.this, getString(R.string.delete_success));

												Intent intent = new Intent();
												setResult(RESULT_OK, intent);
												finish();
											}
											@Override
											public void failure(int errorNo, AppException e) {
												Log.i(TAG, "delete message failure, %s", e.getErrorMessage());
												Utilities.showShortToast(ClassShareMsgMoreCommentActivity.this, getString(R.string.delete_failure));
											}
											@Override
											public void end() {
												ClassShareMsgMoreCommentActivity.this.dismissLoadingProgress();
											}
										});
									} catch (Exception e) {
										Log.e(TAG, "ex in deleteSchoolShareMsg, %s", e.getMessage());
										e.printStackTrace();
									}
								}
							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							});

					CustomDialog dialog = builder.create();
					dialog.setCancelable(true);
					dialog.show();
				}
				break;
			// Tapping the image area opens the pager with a JSON array holding one {"attachment":
			// url, "summary": ""} object per split URL. For example, "a|b" gives two objects. Any
			// exception, such as a null image_url, is only printed.
			case R.id.class_share_msg_more_comment_container_ll:
				try{
					JSONArray imageArr = new JSONArray();
					String[] urls = classShareMsg.getImage_url().split("\\|");
					if (urls != null && urls.length > 0) {
						for (int i = 0; i < urls.length; i++) {
							JSONObject obj = new JSONObject();
							obj.put("attachment", urls[i]);
							obj.put("summary", "");
							imageArr.put(obj);
						}
						Intent i = new Intent(this, PicViewPagerActivity.class);
						i.putExtra("pic_urls", imageArr.toString());
						startActivity(i);
					}

				}catch (Exception ex){
					ex.printStackTrace();
				}
				break;
			// The input bar and keyboard are closed first, so they do not overlap the popup.
			case R.id.class_share_msg_more_comment_more_iv:
				commentRL.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
				this.showPopupWindow(v);
				break;
			// Lists every liker, with no six-name cap, followed by "点过赞" in a confirm dialog. This
			// listener is attached only in initView and only when the initial like list is
			// non-empty.
			case R.id.class_share_msg_more_comment_praise_info_tv:
				String nameArr = "";
				for(int i = 0; i < classShareMsg.getLike_list().getLikers().size(); i++) {
					nameArr = nameArr + classShareMsg.getLike_list().getLikers().get(i).getNick_name() + ",";
				}
				nameArr = nameArr.substring(0, nameArr.length() - 1);
				nameArr = nameArr + "点过赞";

				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setMessage(nameArr);
				builder.setTitle("");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				CustomDialog dialog = builder.create();
				dialog.setCancelable(true);
				dialog.show();
				break;
			// Send re-reads the username from the account JSON and rejects empty text with a
			// toast. A reply to oneself is sent as a plain comment by clearing receiverUsername.
			// On success the field is cleared and the bar and keyboard are hidden. Errors show the
			// server message.
			case R.id.class_share_msg_more_comment_send_btn:
				String commentStr = commentEt.getText().toString();
				int msgId = Util.getInt(classShareMsg.getMsg_id());
				try {
					username=new JSONObject(Utilities.getAccountFromSharedPreferences(this)).getString("username");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (Util.isNullOrNil(commentStr)) {
					Utilities.showShortToast(ClassShareMsgMoreCommentActivity.this, R.string.please_input_comment);
					return;
				}

				if (username.equals(receiverUsername)) {
					receiverUsername = "";
				}
				ClassShareMsgMoreCommentActivity.this.showLoadingProgress();
				API.addComment(Utilities.getUtypeInSchool(this),
						this.username,
						receiverUsername,
						true,
						msgId,
						commentStr,
						msgType,
						new CallBack<CommentSingle>() {
							@Override
							public void prepare(String action_name, AjaxParams params) {

							}

							@Override
							public void success(CommentSingle item) {
								commentEt.setText("");
								commentRL.setVisibility(View.GONE);
								imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
							}

							@Override
							public void failure(int errorNo, AppException e) {
								Utilities.showShortToast(ClassShareMsgMoreCommentActivity.this, e.getErrorMessage());
							}

							@Override
							public void end() {
								ClassShareMsgMoreCommentActivity.this.dismissLoadingProgress();
							}
						});
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the like popup below the "more" icon. Whether the current user already likes the post
	 * is found by a nickname lookup, and that result picks the label, op and likeId before the
	 * popup is shown.
	 */
	private void showPopupWindow(View view) {
		int index = indexInPraiseInfo(classShareMsg);
		final int msgId = Util.getInt(classShareMsg.getMsg_id());
		View attachView = LayoutInflater.from(this).inflate(R.layout.popup_window_more, null);
		LinearLayout praiseLL = (LinearLayout)attachView.findViewById(R.id.popup_window_more_praise_ll);
		TextView praiseTv = (TextView)attachView.findViewById(R.id.popup_window_praise);
		// op "4" cancels an existing like, "2" adds one
		if (index != -1) {
			praiseTv.setText(R.string.cancel);
			op = "4";
			// The cancel request carries the id of the whole like list, taken from the post.
			likeId = "" + classShareMsg.getLike_list().getLike_id();
		} else {
			praiseTv.setText(R.string.up);
			op = "2";
			likeId = "";
		}

		// The popup is 160x70 and focusable. A background drawable is set so that, as PopupWindow
		// requires, touches outside it dismiss it.
		final PopupWindow popupWindow = new PopupWindow(attachView, 160, 70, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		praiseLL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				((NewBaseActivity)mContext).showLoadingProgress();
				// The post id is sent as a string here, with the op and likeId captured when the
				// popup opened.
				API.handlePraiseInfo(Utilities.getUtypeInSchool(mContext), username, op, true, likeId, "" + msgId, new CallBack<PraiseSingle>() {
					@Override
					public void prepare(String action_name, AjaxParams params) {

					}

					@Override
					public void success(PraiseSingle item) {
						if (op == "2") {
							// Adding a like appends the current user locally. There are three
							// cases: with no like list, a new one is created with the returned
							// like id; when the returned id matches, the user is appended; when it
							// differs, the list is replaced by one holding only this user.
							ResultSchoolShareMsg.PraiseUser user = new ResultSchoolShareMsg.PraiseUser();
							user.setUser_name(username);
							user.setNick_name(nickname);

							if (classShareMsg.getLike_list() == null) {
								ResultSchoolShareMsg.PraiseItem p = new ResultSchoolShareMsg.PraiseItem();
								p.setLike_id(item.getData().getLike_id());

								List<ResultSchoolShareMsg.PraiseUser> users = new ArrayList<ResultSchoolShareMsg.PraiseUser>();
								users.add(user);
								p.setLikers(users);
								classShareMsg.setLike_list(p);

							}else if (classShareMsg.getLike_list().getLike_id() == item.getData().getLike_id()) {
								classShareMsg.getLike_list().getLikers().add(user);
							}else {
								List<ResultSchoolShareMsg.PraiseUser> users = new ArrayList<ResultSchoolShareMsg.PraiseUser>();
								users.add(user);
								classShareMsg.getLike_list().setLike_id(item.getData().getLike_id());
								classShareMsg.getLike_list().setLikers(users);
							}

							// A non-empty likers line is rebuilt from the updated list. An empty
							// one simply becomes the user's nickname.
							if (praiseInfoTv.getText().toString() != null && praiseInfoTv.getText().toString().length() != 0) {
								praiseInfoTv.setText(buildPraiseText());
							}else {
								praiseInfoTv.setText(nickname);
							}
							praiseInfoTv.setVisibility(View.VISIBLE);
							praiseAndCommentRL.setVisibility(View.VISIBLE);

							op = "4";
						} else if (op == "4") {

							// The current user's entry, found again by nickname, is removed from
							// the local like list.
							classShareMsg.getLike_list().getLikers().remove(indexInPraiseInfo(classShareMsg));

							op = "2";
							// When the line holds several names, the username and its adjoining
							// comma are stripped. A line holding only the nickname is cleared and
							// hidden.
							String str = praiseInfoTv.getText().toString();
							if (str.contains(",")) {
								if (str.contains(username + ",")) {
									str = str.replaceAll(username + ",", "");
								} else if (str.contains("," + username)) {
									str = str.replaceAll("," + username, "");
								}

								praiseInfoTv.setText(str);
								praiseInfoTv.setVisibility(View.VISIBLE);
							}else {
								if (str.equals(nickname)) {
									str = "";
									praiseInfoTv.setText(str);
									praiseInfoTv.setVisibility(View.GONE);
								}
							}

							str.replace(username, "");
							// The line is then rebuilt from the updated like list, so it matches
							// the list whatever the string edits left.
							praiseInfoTv.setText(buildPraiseText());
						}
						// The result carries the list position so the caller can refresh that row.
						// The activity stays open after a like change.
						Intent intent = new Intent();
						intent.putExtra("position", position);
						setResult(RESULT_OK, intent);
					}

					@Override
					public void failure(int errorNo, AppException e) {
						Utilities.showShortToast(mContext, e.getErrorMessage());
					}

					@Override
					public void end() {
						((NewBaseActivity)mContext).dismissLoadingProgress();
					}
				});
			}
		});

		// Negative offsets move the popup left of and above the anchor's bottom-left corner, so it
		// sits beside the icon.
		popupWindow.showAsDropDown(view, -180, -60);
	}

	/**
	 * Formats the likers line the same way initView does: up to six comma-joined nicknames, plus
	 * "等N人" past six. For example, 7 likers give six names then "等7人". An empty list yields "".
	 * The like list must be non-null.
	 */
	private String buildPraiseText() {
		List<ResultSchoolShareMsg.PraiseUser> likers = classShareMsg.getLike_list().getLikers();
		String nameArr = "";
		for (int i = 0; i < likers.size() && i < 6; i++) {
			nameArr = nameArr + likers.get(i).getNick_name() + ",";
		}
		if (nameArr.length() > 0) {
			nameArr = nameArr.substring(0, nameArr.length() - 1);
		}
		if (likers.size() > 6) {
			nameArr = nameArr + "等" + likers.size() + "人";
		}
		return nameArr;
	}

	/**
	 * Returns the index of the first liker whose nickname equals the current nickname, matching on
	 * nickname rather than username. It returns -1 when the nickname is empty, the post is null,
	 * the post has no like list, or no liker matches.
	 */
	private int indexInPraiseInfo(ResultSchoolShareMsg.SchoolShareMessage item){
		int index = -1;

		if (nickname != null && nickname.length() != 0 && item !=  null && item.getLike_list() != null) {
			for (int i = 0; i < item.getLike_list().getLikers().size(); i++) {
				if (item.getLike_list().getLikers().get(i).getNick_name().equals(nickname)) {
					index = i;
					break;
				}
			}
		}else {
			index = -1;
		}
		return index;
	}
}
