/*
 * Shows one class album entry, passed in through the launching intent, and lets the user act on
 * it: the post time, a collapsible description, up to nine images in three rows, a summary of who
 * liked it, and its comments. The user can open the images in a full-screen pager, like or unlike
 * from a popup, reply to a comment, delete a comment with a long press, and delete the whole entry
 * when the caller allows it. Each server request goes through API with a CallBack; the loading
 * progress is shown before most requests and hidden in end(). The album object, op, likeId and
 * receiverUsername are fields shared between the setup code, the listeners and the callbacks.
 * Changes are reported to the caller through setResult(RESULT_OK).
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.brilemex.child.entity.ResultAlbumImage.AlbumImage;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultSchoolShareMsg.CommentItem;
import com.brilemex.child.entity.ResultSchoolShareMsg.PraiseItem;
import com.brilemex.child.entity.ResultSchoolShareMsg.PraiseUser;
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

/**
 * One onClick serves the delete view, the image container, the more button, the likers text and
 * the send button, and picks the action by view id.
 */
public class ClassAlbumInfoMoreCommentActivity extends NewBaseActivity implements OnClickListener {
    /**
     * Tag passed to every Log call in this class.
     */
    private static final String TAG = "childedu.ClassAlbumInfoMoreCommentActivity";

    /**
     * The nine image views in layout order; view i shows the i-th URL from the album's image
     * string.
     */
    private List<ImageView> imageList;

    /**
     * Index given by the caller, default 0; it is put back in the result intent after a like
     * change so the caller knows which entry changed.
     */
    private int position;

    /**
     * From the intent, default false; only when true is the delete view shown and wired to a
     * listener.
     */
    private boolean isShowDelete;

    private TextView timeTv;

    private CollapsibleTextView descTv;

    private LinearLayout row1LL, row2LL, row3LL;

    private TextView deleteTv;

    /**
     * The entry being shown, read from a Serializable extra. initView reads it without a null
     * check, so the caller must supply it. The like handlers change its like list in place.
     */
    private AlbumImage album;

    private LinearLayout containerLL;

    private ImageView moreIv;

    private TextView praiseInfoTv;

    private LinearLayout commentInfoLL;

    /**
     * Read from the stored account JSON. It is sent with every request as the acting user.
     */
    private String username;

    /**
     * Falls back to username when empty. Likes are matched by this name, and it is what gets added
     * to or removed from the likers text.
     */
    private String nickname;

    private EditText commentEt;

    /**
     * Author of the last tapped comment, taken from that row's tag. It is null until a row is
     * tapped, and send turns it into an empty string when it is the user's own name.
     */
    private String receiverUsername;

    private InputMethodManager imm;

    private Button sendBtn;

    private RelativeLayout commentRL;

    /**
     * Sent with addComment; it stays 0 when the intent has no key_album_type extra.
     */
    private int albumType;

    private RelativeLayout praiseAndCommentRL;

    /**
     * Action code for the like request: "2" adds a like and "4" removes one. showPopupWindow sets
     * it, and the success callback switches it to the other value.
     */
    private String op;

    /**
     * The album's like list id when removing a like, and an empty string when adding one.
     */
    private String likeId;

    private OnClickListener onDeleteClickListener;

    private OnClickListener onCommentClickListener;

    private OnLongClickListener onCommentDeleteListener;

    /**
     * From the intent, default 0; sent with the request that deletes the entry.
     */
    private int classId;

    /**
     * Set to this in initView so anonymous listeners and callbacks can reach the activity; some of
     * them cast it to NewBaseActivity to hide the progress dialog.
     */
    private Context mContext;

    /**
     * Layout resource this screen gives to the base activity.
     */
    @Override
    protected int getContainerLayout() {
        return R.layout.activity_class_album_info_more_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView finds every view with findViewById, so it runs only after super.onCreate.
        initView();
    }

    private void initView() {
        mContext = this;

        // The field's own value, 0, is the default when the extra is missing.
        albumType = getIntent().getIntExtra("key_album_type", albumType);
        try {
            // The account string is parsed once per key. If "username" is missing, both names stay
            // null. If only "nickname" is missing, the exception skips the fallback and nickname
            // stays null. In both cases the exception is only printed.
            username = new JSONObject(Utilities.getAccountFromSharedPreferences(this)).getString("username");
            nickname = new JSONObject(Utilities.getAccountFromSharedPreferences(this)).getString("nickname");
            if (Util.isNullOrNil(nickname)) {
                nickname = username;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        setHeaderTitle(R.string.detail);

        position = this.getIntent().getIntExtra("position", 0);
        classId = getIntent().getIntExtra("class_id", 0);

        // Nine views fill rows of three, matching row1LL to row3LL.
        imageList = new ArrayList<ImageView>();
        imageList.add((ImageView) findViewById(R.id.class_album_more_comment_image1_iv));
        imageList.add((ImageView) findViewById(R.id.class_album_more_comment_image2_iv));
        imageList.add((ImageView) findViewById(R.id.class_album_more_comment_image3_iv));
        imageList.add((ImageView) findViewById(R.id.class_album_more_comment_image4_iv));
        imageList.add((ImageView) findViewById(R.id.class_album_more_comment_image5_iv));
        imageList.add((ImageView) findViewById(R.id.class_album_more_comment_image6_iv));
        imageList.add((ImageView) findViewById(R.id.class_album_more_comment_image7_iv));
        imageList.add((ImageView) findViewById(R.id.class_album_more_comment_image8_iv));
        imageList.add((ImageView) findViewById(R.id.class_album_more_comment_image9_iv));

        album = (AlbumImage) this.getIntent().getSerializableExtra("class_album_info_more_comment");

        isShowDelete = getIntent().getBooleanExtra("is_show_delete", false);

        containerLL = (LinearLayout) this.findViewById(R.id.class_album_more_comment_container_ll);
        timeTv = (TextView) this.findViewById(R.id.class_album_more_comment_time_tv);
        descTv = (CollapsibleTextView) this.findViewById(R.id.class_album_more_comment_desc);
        row1LL = (LinearLayout) this.findViewById(R.id.class_album_more_comment_row1_ll);
        row2LL = (LinearLayout) this.findViewById(R.id.class_album_more_comment_row2_ll);
        row3LL = (LinearLayout) this.findViewById(R.id.class_album_more_comment_row3_ll);
        deleteTv = (TextView) this.findViewById(R.id.class_album_more_comment_delete_tv);
        moreIv = (ImageView) this.findViewById(R.id.class_album_more_comment_more_iv);
        praiseAndCommentRL = (RelativeLayout) this.findViewById(R.id.class_album_more_comment_praise_and_comment_rl);
        praiseInfoTv = (TextView) this.findViewById(R.id.class_album_more_comment_praise_info_tv);
        commentInfoLL = (LinearLayout) this.findViewById(R.id.class_album_more_comment_comment_info_ll);
        commentEt = (EditText) this.findViewById(R.id.class_album_info_more_comment_comment_et);
        sendBtn = (Button) this.findViewById(R.id.class_album_info_more_comment_send_btn);
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        commentRL = (RelativeLayout) this.findViewById(R.id.class_album_info_more_comment_bottom_rl);

        // A tap on the image area opens the pager, and a tap on the more button opens the like
        // popup.
        containerLL.setOnClickListener(this);
        moreIv.setOnClickListener(this);

        // Tapping a comment row opens the input bar to reply. It stores the row's author in
        // receiverUsername, clears the text, focuses the field, asks for the soft keyboard, and
        // sets the hint. send later reads receiverUsername.
        onCommentClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                receiverUsername = (String) v.getTag(R.id.tag_username);

                commentRL.setVisibility(View.VISIBLE);
                // The field is made focusable again before requestFocus, so focus and the keyboard
                // can reach it.
                commentEt.setFocusable(true);
                commentEt.setFocusableInTouchMode(true);
                commentEt.requestFocus();
                commentEt.setText("");
                imm.showSoftInput(commentEt, InputMethodManager.SHOW_IMPLICIT);
                commentEt.setHint(R.string.comment);
                // With a null or empty author the generic comment hint stays. Otherwise the hint
                // is the reply prefix followed by the author's name.
                if (receiverUsername != null && receiverUsername.length() != 0) {
                    commentEt.setHint("回复" + receiverUsername);
                }
            }
        };

        // A long press asks for confirmation and then requests deletion of that comment by image
        // id and comment id. It returns false, so the press is not reported as consumed and
        // Android also delivers the row's click when the finger lifts.
        onCommentDeleteListener = new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                CommentItem tempComment = (CommentItem) v.getTag(R.id.tag_item);
                // Read before the dialog opens and kept final so the positive-button callback can
                // use it.
                final int commentId = tempComment.getComment_id();
                // The dialog appears only while album is non-null; otherwise the long press does
                // nothing.
                if (album != null) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setMessage(getString(R.string.delete_confirm_tips));
                    builder.setTitle("");

                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            try {
                                // Progress is shown before the request, and end() hides it
                                // whatever the outcome.
                                showLoadingProgress();
                                API.deleteCommentInfo(Utilities.getUtypeInSchool(mContext), username, false,
                                        album.getImg_id(), commentId, new CallBack<ResultBase>() {

                                            @Override
                                            public void prepare(String url, AjaxParams params) {
                                            }

                                            @Override
                                            public void success(ResultBase t) {
                                            }

                                            @Override
                                            public void failure(int retCode, AppException e) {
                                                // On failure the server's message is logged and a
                                                // delete-failure toast is shown.
                                                Log.i(TAG, "delete message failure, %s", e.getErrorMessage());
                                                Utilities.showShortToast(mContext,
                                                        mContext.getString(R.string.delete_failure));
                                            }

                                            @Override
                                            public void end() {
                                                ((NewBaseActivity) mContext).dismissLoadingProgress();
                                            }
                                        });
                            } catch (Exception e) {
                                // Only exceptions thrown while starting the request reach this
                                // catch; they are logged and printed.
                                Log.e(TAG, "ex in deleteSchoolShareMsg, %s", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    CustomDialog fdialog = builder.create();
                    // Cancelable, so the back key or an outside tap closes the dialog without
                    // deleting.
                    fdialog.setCancelable(true);
                    fdialog.show();
                }
                return false;
            }
        };

        // The position tag is set on the delete view together with its listener, only when
        // deletion is allowed.
        if (isShowDelete) {
            deleteTv.setVisibility(View.VISIBLE);
            deleteTv.setTag(position);
            deleteTv.setOnClickListener(this);
        }

        // The time shows only when add_time is non-zero and the formatter gives a non-null string;
        // otherwise the text is blank. The formatter runs twice for the same value.
        if (album.getAdd_time() != 0 && Utilities.showDateInfo(album.getAdd_time()) != null) {
            timeTv.setText(Utilities.showDateInfo(album.getAdd_time()));
        } else {
            timeTv.setText("");
        }

        // The description collapses to six lines and is hidden entirely when empty.
        descTv.setMaxLineCount(6);
        if (!Util.isNullOrNil(album.getImg_desc())) {
            descTv.setText(album.getImg_desc(), null);
        } else {
            descTv.setVisibility(View.GONE);
        }

        // Row 1 is always visible. Rows 2 and 3 depend on image_count: 1 to 3 images show one row,
        // 4 to 6 show two, 7 or more show three. For example, 5 images show rows 1 and 2, and row
        // 3 is gone.
        if (album.getImage_count() > 6) {
            row2LL.setVisibility(View.VISIBLE);
            row3LL.setVisibility(View.VISIBLE);
        } else if (album.getImage_count() > 3) {
            row2LL.setVisibility(View.VISIBLE);
            row3LL.setVisibility(View.GONE);
        } else {
            row2LL.setVisibility(View.GONE);
            row3LL.setVisibility(View.GONE);
        }

        if (!Util.isNullOrNil(album.getImages())) {
            // split takes a regex, so the pipe separator is escaped.
            String[] urls = album.getImages().split("\\|");
            // For example, "a|b" loads views 0 and 1 and clears views 2 to 8. URLs past the ninth
            // are ignored. When the image string is empty, the views are left as they are.
            for (int i = 0; i < imageList.size(); i++) {
                if (urls != null && i < urls.length) {
                    ImageLoader.getInstance().displayImage(urls[i], imageList.get(i), Utilities.getOptions());
                } else {
                    imageList.get(i).setImageDrawable(null);
                }
            }
        }

        // At most six nicknames are joined with commas, and the trailing comma is cut off. With
        // more than six, the first six are followed by a suffix holding the total. For example, 8
        // likers give six names and then the suffix with 8. A non-null like list is assumed to
        // have a non-null likers list.
        if (album.getLike_list() == null || album.getLike_list().getLikers().size() == 0) {
            praiseInfoTv.setVisibility(View.GONE);
        } else {
            String nameArr = "";
            if (album.getLike_list().getLikers().size() <= 6) {
                for (int i = 0; i < album.getLike_list().getLikers().size(); i++) {
                    nameArr += album.getLike_list().getLikers().get(i).getNick_name() + ",";
                }
                nameArr = nameArr.substring(0, nameArr.length() - 1);
            } else {
                for (int i = 0; i < 6; i++) {
                    nameArr += album.getLike_list().getLikers().get(i).getNick_name() + ",";
                }

                nameArr = nameArr.substring(0, nameArr.length() - 1);
                nameArr += "等" + album.getLike_list().getLikers().size() + "人";
            }

            praiseInfoTv.setText(nameArr);
            // The likers text opens the full-list dialog only when there is at least one liker.
            praiseInfoTv.setOnClickListener(this);
        }

        // With no comments, both the comment list and the shared praise/comment area are hidden,
        // even when there are likers.
        // Otherwise each comment gets a row: a tap replies to its author, a long press offers to
        // delete it.
        if (album.getComment_list() == null || album.getComment_list().size() == 0) {
            commentInfoLL.setVisibility(View.GONE);
        } else {
            for (CommentItem comment : album.getComment_list()) {
                // The row is inflated against commentInfoLL without attaching, so it gets the
                // parent's layout params, and addView below attaches it.
                View view = LayoutInflater.from(this).inflate(R.layout.item_comment_info, commentInfoLL, false);
                ((TextView) view.findViewById(R.id.item_comment_info_nickname_tv)).setText(Util.nullAsNil(comment.getUser_name()));
                ((TextView) view.findViewById(R.id.item_comment_info_date_tv)).setText(
                        Utilities.formatTimeStamp3(comment.getAdd_time() + Utilities.getTimeZoneOffset()));
                ((TextView) view.findViewById(R.id.item_comment_info_content_tv)).setText(Util.nullAsNil(comment.getContent()));
                // The row tags carry the author, which the tap listener reads for replies, and the
                // comment, which the long-press listener reads for its id.
                view.setTag(R.id.tag_username, comment.getUser_name());
                view.setTag(R.id.tag_item, comment);
                view.setOnClickListener(onCommentClickListener);
                view.setOnLongClickListener(onCommentDeleteListener);
                commentInfoLL.addView(view);
            }
        }

        if (album.getComment_list() == null || album.getComment_list().size() == 0) {
            praiseAndCommentRL.setVisibility(View.GONE);
        }

        // Send is wired last; its case reads album, username and receiverUsername.
        sendBtn.setOnClickListener(this);
    }

    /**
     * View ids without a case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_album_more_comment_delete_tv:
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
                builder.setTitle("");

                // The positive button hands the actual deletion to decorationDeleteImage; the
                // negative one only closes the dialog.
                builder.setPositiveButton("删除", new decorationDeleteImage());

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                CustomDialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.show();
                break;
            case R.id.class_album_more_comment_container_ll:
                try {
                    // Each URL becomes {"attachment": url, "summary": ""}, and the array is passed
                    // as a string in the pic_urls extra. For example, "a|b" gives a two-element
                    // array. Any exception here, such as a null image string, is caught and
                    // printed, and the pager is not opened.
                    JSONArray imageArr = new JSONArray();
                    String[] urls = album.getImages().split("\\|");
                    if (urls != null && urls.length > 0) {
                        for (int i = 0; i < urls.length; i++) {
                            JSONObject obj = new JSONObject();
                            obj.put("attachment", urls[i]);
                            obj.put("summary", "");
                            imageArr.put(obj);
                        }

                        Intent i = new Intent(mContext, PicViewPagerActivity.class);
                        i.putExtra("pic_urls", imageArr.toString());
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.class_album_more_comment_more_iv:
                // The reply bar and keyboard are closed before the popup opens.
                commentRL.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);

                showPopupWindow(v);
                break;
            case R.id.class_album_more_comment_praise_info_tv:
                // Unlike the six-name summary, this lists every liker with commas, followed by a
                // fixed suffix. Both dialog buttons only close it.
                String nameArr = "";
                for (int i = 0; i < album.getLike_list().getLikers().size(); i++) {
                    nameArr += album.getLike_list().getLikers().get(i).getNick_name() + ",";
                }

                nameArr = nameArr.substring(0, nameArr.length() - 1);
                nameArr += "点过赞";

                CustomDialog.Builder praiseBuilder = new CustomDialog.Builder(this);
                praiseBuilder.setMessage(nameArr);
                praiseBuilder.setTitle("");

                praiseBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                CustomDialog praiseDialog = praiseBuilder.create();
                praiseDialog.setCancelable(true);
                praiseDialog.show();
                break;
            case R.id.class_album_info_more_comment_send_btn:
                String commentStr = commentEt.getText().toString();
                int imgId = album.getImg_id();

                // Empty input shows a toast and returns without sending a request.
                if (Util.isNullOrNil(commentStr)) {
                    Utilities.showShortToast(this, R.string.please_input_comment);
                    return;
                }

                // username must be non-null here. A reply to one's own comment is sent with an
                // empty receiver. When no row was tapped, receiverUsername is null and is passed
                // as is.
                if (username.equals(receiverUsername)) {
                    receiverUsername = "";
                }

                // end() hides the progress whatever the outcome.
                showLoadingProgress();
                API.addComment(Utilities.getUtypeInSchool(this), username, receiverUsername, false, imgId, commentStr,
                        albumType, new CallBack<CommentSingle>() {

                            @Override
                            public void prepare(String url, AjaxParams params) {
                            }

                            @Override
                            public void success(CommentSingle t) {
                            }

                            @Override
                            public void failure(int retCode, AppException e) {
                            }

                            @Override
                            public void end() {
                                dismissLoadingProgress();
                            }
                        });

                break;
        }
    }

    /**
     * Builds and shows the like popup. It works out whether the current nickname is already among
     * the likers and sets op, likeId and the button text to match. A tap on the button sends the
     * like or unlike request. On success, the album's like list and the likers text are updated
     * and the caller is told which position changed.
     */
    private void showPopupWindow(View view) {

        final int index = indexInPraiseInfo(album);// 定位位置
        final int imgId = album.getImg_id();

        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_more, null);
        LinearLayout praiseLL = (LinearLayout) contentView.findViewById(R.id.popup_window_more_praise_ll);
        TextView praiseTv = (TextView) contentView.findViewById(R.id.popup_window_praise);

        if (index != -1) {// 判断是否点过赞
            praiseTv.setText(R.string.cancel);
            op = "4";
            // Removing a like sends the id of the album's whole like list.
            likeId = "" + album.getLike_list().getLike_id();
        } else {
            praiseTv.setText(R.string.up);
            op = "2";
            likeId = "";
        }

        // The size is in raw pixels. With focusable true, the popup takes focus, and once it has
        // the background below, an outside touch closes it.
        final PopupWindow popupWindow = new PopupWindow(contentView, 160, 70, true);

        popupWindow.setTouchable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 要为popupWindow设置一个背景才有效
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow.showAsDropDown(view, -320, -60);

        praiseLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes before the request, so a second tap cannot send it again.
                popupWindow.dismiss();

                ((NewBaseActivity) mContext).showLoadingProgress();
                // The request reads op and likeId at tap time; the image id is sent as a string.
                API.handlePraiseInfo(Utilities.getUtypeInSchool(mContext), username, op, false, likeId, "" + imgId,
                        new CallBack<PraiseSingle>() {

                            @Override
                            public void prepare(String url, AjaxParams params) {
                            }

                            @Override
                            public void success(PraiseSingle t) {
                                if (op == "2") {// 点赞
                                    // Adding a like: the current user becomes a PraiseUser. With
                                    // no like list, a new one is made using the server's like id.
                                    // When the ids match, the user is appended. When they differ,
                                    // the likers are replaced by just this user under the new id.
                                    // For example, local id 5 with 3 likers and a server id of 7
                                    // leave [me] under id 7.
                                    PraiseUser user = new PraiseUser();
                                    user.setUser_name(username);
                                    user.setNick_name(nickname);

                                    if (album.getLike_list() == null) {
                                        PraiseItem praiseItem = new PraiseItem();
                                        praiseItem.setLike_id(t.getData().getLike_id());

                                        List<PraiseUser> users = new ArrayList<PraiseUser>();
                                        users.add(user);
                                        praiseItem.setLikers(users);
                                        album.setLike_list(praiseItem);
                                    } else {
                                        if (album.getLike_list().getLike_id() == t.getData().getLike_id()) {
                                            album.getLike_list().getLikers().add(user);
                                        } else {
                                            List<PraiseUser> users = new ArrayList<PraiseUser>();
                                            users.add(user);

                                            album.getLike_list().setLike_id(t.getData().getLike_id());
                                            album.getLike_list().setLikers(users);
                                        }
                                    }

                                    // The nickname is appended to the visible text, or becomes the
                                    // whole text when the text is empty. The view is shown and
                                    // wired again because it may have been hidden when nobody had
                                    // liked yet.
                                    if (praiseInfoTv.getText().toString() == null
                                            || praiseInfoTv.getText().toString().length() == 0) {
                                        praiseInfoTv.setText(nickname);
                                    } else {
                                        praiseInfoTv.setText(praiseInfoTv.getText().toString() + "," + nickname);// 名字之间以逗号分隔
                                    }
                                    praiseInfoTv.setVisibility(View.VISIBLE);
                                    praiseInfoTv.setOnClickListener(ClassAlbumInfoMoreCommentActivity.this);

                                    op = "4";
                                } else if (op == "4") {// 取消
                                    // Relies on the current nickname still being among the likers;
                                    // that liker is removed from the list.
                                    album.getLike_list().getLikers().remove(indexInPraiseInfo(album));
                                    op = "2";

                                    String str = praiseInfoTv.getText().toString();
                                    // With a single name, the text is cleared and hidden only when
                                    // it is exactly the nickname.
                                    if (!str.contains(",")) {// 更新点赞信息
                                        if (str.equals(nickname)) {
                                            str = "";
                                            praiseInfoTv.setText(str);
                                            praiseInfoTv.setVisibility(View.GONE);
                                        }

                                    } else {
                                        // With several names, "nick," or otherwise ",nick" is
                                        // removed, so for nickname Bob, "Ann,Bob,Cy" becomes
                                        // "Ann,Cy" and "Ann,Bob" becomes "Ann". replace removes
                                        // every occurrence of the chosen form.
                                        if (str.contains(nickname + ",")) {
                                            str = str.replace(nickname + ",", "");
                                        } else if (str.contains("," + nickname)) {
                                            str = str.replace("," + nickname, "");
                                        }

                                        praiseInfoTv.setText(str);
                                        praiseInfoTv.setVisibility(View.VISIBLE);
                                    }

                                    str.replace(nickname, "");
                                    praiseInfoTv.setText(str);
                                }

                                Intent intent = new Intent();
                                // The caller gets the position so it can refresh that entry.
                                intent.putExtra("position", position);
                                setResult(RESULT_OK, intent);
                            }

                            @Override
                            public void failure(int retCode, AppException e) {
                            }

                            @Override
                            public void end() {
                                ((NewBaseActivity) mContext).dismissLoadingProgress();
                            }
                        });
            }
        });

        popupWindow.showAsDropDown(view, -180, -60);
    }

    /**
     * Returns the index of the first liker whose nickname equals the current nickname, or -1. It
     * returns -1 at once when the nickname is empty, the album is null or there is no like list. A
     * null liker nickname compares as empty and so never matches. Matching is by nickname, not
     * username.
     */
    private int indexInPraiseInfo(AlbumImage mAlbum) {
        int index = -1;
        if (nickname == null || nickname.length() == 0 || mAlbum == null || mAlbum.getLike_list() == null) {
            return index;
        }

        for (int i = 0; i < mAlbum.getLike_list().getLikers().size(); i++) {
            if (Util.nullAsNil(mAlbum.getLike_list().getLikers().get(i).getNick_name()).equals(nickname)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Confirm handler for deleting the whole entry. It closes the dialog and requests deletion by
     * image id and classId, with an empty string as the fourth argument. No progress is shown, and
     * end() does nothing.
     */
    class decorationDeleteImage implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            try {
                API.deleteAlbumImage(Utilities.getUtypeInSchool(mContext), album.getImg_id(), classId, "",
                        new CallBack<ResultBase>() {

                            @Override
                            public void prepare(String url, AjaxParams params) {
                            }

                            @Override
                            public void success(ResultBase t) {
                                Log.i(TAG, "delete image success");

                                // On success a toast is shown and RESULT_OK is set with an empty
                                // intent, with no position extra, leaving the caller to act on the
                                // result.
                                Utilities.showShortToast(mContext, mContext.getString(R.string.delete_success));
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                            }

                            @Override
                            public void failure(int retCode, AppException e) {
                                // On failure the server message is logged and a delete-failure
                                // toast is shown; the screen stays as it is.
                                Log.i(TAG, "delete image failure, %s", e.getErrorMessage());
                                Utilities.showShortToast(mContext, mContext.getString(R.string.delete_failure));
                            }

                            @Override
                            public void end() {
                            }

                        });
            } catch (Exception e) {
                // Only exceptions thrown while starting the request are caught here, logged and
                // printed.
                Log.e(TAG, "ex in deleteSchoolShareMsg, %s", e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
