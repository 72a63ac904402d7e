/*
 * Renders a list of album posts, each with up to twelve thumbnails in three rows, an expandable
 * grid for images past the twelfth, a date, a collapsible description with an inline edit/save
 * control, and a like button with a summary of who liked it. getView binds each row through a
 * cached ViewHolder and stores the post, its position and related views as view tags. The adapter
 * is itself the click listener for several of those views, and onClick reads the tags back,
 * dispatching on view id. Deleting an image, saving a description and liking each call the API
 * asynchronously and then update the data source, the ACache entry or the PraiseHandler.
 */
package com.zennotra.kindergarten;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.PraiseSingle;
import com.brilemex.child.entity.ResultAlbumImage;
import com.brilemex.child.entity.ResultAlbumImage.AlbumImage;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultSchoolShareMsg;
import com.brilemex.child.helper.PraiseHandler;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.CollapsibleTextView;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.ClassAlbumInfoActivity.ItemListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data comes from OneDataSourceAdapter; the adapter also serves as the shared click handler for
 * the manage, more-images, edit/save, praise and praise-info views of every row.
 */
public class ClassAlbumInfoAdapter extends OneDataSourceAdapter<ResultAlbumImage.AlbumImage> implements
		OnClickListener {

	private static final String TAG = "childedu.ClassAlbumInfoAdapter";
	/**
	 * Holds what getDataSource() returned when the field was initialized; getCount and getView
	 * read through this field, while getItem and the delete callback go through getDataSource().
	 */
	public List<ResultAlbumImage.AlbumImage> mImages = getDataSource();
	/**
	 * When true, rows show the delete, manage and description-editing controls, subject to the
	 * owner and role check in getView.
	 */
	private boolean mIsShowDelete = false;
	private Context mContext;
	private int mClassId;
	private int mAlbumType;
	/**
	 * Key of the ACache entry for this album's data; it is removed after a delete and rewritten
	 * after a description save.
	 */
	private String mCacheKey;
	private OnClickListener mOnDeleteClick, mImageViewClickListener;
	private ItemListener mListener;
	private String mUserId;
	private String mUsername;
	/**
	 * Roles 1 and 2 may edit descriptions of posts they did not publish.
	 */
	private int mRole_id;
	private PraiseHandler mPraiseHandler;
	/**
	 * "2" means add a like and "4" means remove one; handlePraiseInfo sets these, and its failure
	 * callback overwrites them.
	 */
	private String op;
	private int mLikeId;

	/**
	 * 构造方法
	 * 
	 * @param context Context
	 * @param isShowDelete 是否显示删除按钮
	 * @param dataCacheKey 删除时，需要删除缓存用
	 * @param albumType 相册类型
	 * @param clsId
	 */
	public ClassAlbumInfoAdapter(Context context, boolean isShowDelete, String dataCacheKey, int albumType,
			int clsId, int role_id) {
		super();
		this.mContext = context;
		this.mIsShowDelete = isShowDelete;
		// If the account JSON cannot be parsed, mUsername stays null, and indexInPraiseInfo then
		// returns -1 for every post, so every row shows the unliked icon.
		try {
			RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance()
					.getContext());
			mUserId = memberInfo.uid;
			mUsername = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext)).getString("username");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		this.mCacheKey = dataCacheKey;
		this.mAlbumType = albumType;
		this.mClassId = clsId;
		this.mRole_id = role_id;
		// The delete control's tag is the row position set in getView; the item is looked up again
		// through getItem when the click happens.
		mOnDeleteClick = new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final int clickPos = (Integer) v.getTag();
				final ResultAlbumImage.AlbumImage item = getItem(clickPos);
				if (item != null) {
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
					builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
					builder.setTitle("");
					builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							try {
								API.deleteAlbumImage(Utilities.getUtypeInSchool(mContext), item.getImg_id(),
										mClassId, "", new CallBack<ResultBase>() {
											@Override
											public void success(ResultBase t) {
												Log.i(TAG, "delete image success");
												// The listener gets the position before the item is
												// removed from the data source. Then the list is
												// redrawn, and the cached copy of the list, which
												// still contains the deleted image, is dropped.
												mListener.onReceived(clickPos);
												getDataSource().remove(clickPos);
												notifyDataSetChanged();
												if (!Util.isNullOrNil(mCacheKey)) {
													ApplicationHolder.getInstance().getACache()
															.remove(mCacheKey);
												}
												Utilities.showShortToast(
														mContext,
														mContext.getString(R.string.delete_success));
											}

											@Override
											public void prepare(String url, AjaxParams params) {
												// The progress shown here is dismissed in end(), so
												// it closes on both success and failure.
												showCancelableLoadingProgress(mContext,
														mContext.getString(R.string.delete));
											}

											@Override
											public void failure(int retCode, AppException e) {
												Log.i(TAG, "delete image failure, %s", e.getErrorMessage());
												Utilities.showShortToast(
														mContext,
														mContext.getString(R.string.delete_failure));
											}

											@Override
											public void end() {
												dismissLoadingProgress(mContext);
											}
										});

							} catch (Exception e) {
								Log.e(TAG, "ex in deleteSchoolShareMsg, %s", e.getMessage());
								e.printStackTrace();
							}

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
		};

		// Opens the full-size viewer. It splits the post's images string (not the thumbnails) on
		// "|" and wraps each URL as {attachment, summary:""}. Then it starts PicViewPagerActivity
		// at the clicked view's tag_position. Example: "a|b|c" with tag_position 1 gives a
		// three-entry array, and the viewer opens on b.
		mImageViewClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ResultAlbumImage.AlbumImage albumImage = (ResultAlbumImage.AlbumImage) v.getTag();
					int imagePosition = (int) v.getTag(R.id.tag_position);
					JSONArray imageArr = new JSONArray();
					String[] urls = albumImage.getImages().split("\\|");

					if (urls != null && urls.length > 0) {
						for (int i = 0; i < urls.length; i++) {
							JSONObject obj = new JSONObject();
							obj.put("attachment", urls[i]);
							obj.put("summary", "");
							imageArr.put(obj);
						}
					} else {
						return;
					}
					Intent i = new Intent(mContext, PicViewPagerActivity.class);
					i.putExtra("pic_urls", imageArr.toString());
					i.putExtra("position", imagePosition);
					mContext.startActivity(i);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public void setListener(ItemListener listener) {
		this.mListener = listener;
	}

	public void setPraiseHandler(final PraiseHandler praiseHandler) {
		this.mPraiseHandler = praiseHandler;
	}

	@Override
	public void addData(List<AlbumImage> data) {
		super.addData(data);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// An inflated row keeps its ViewHolder as its tag, so a recycled convertView skips every
		// findViewById lookup.
		ViewHolder holderTemp;
		if (convertView == null) {
			holderTemp = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_class_album_info, null);
			holderTemp.containerLl = convertView.findViewById(R.id.class_album_container_ll);
			holderTemp.timeTv = (TextView) convertView.findViewById(R.id.class_album_time_tv);
			holderTemp.descTv = (CollapsibleTextView) convertView.findViewById(R.id.class_album_desc);

			holderTemp.row1Ll = convertView.findViewById(R.id.class_album_item_row1_ll);
			holderTemp.row2Ll = convertView.findViewById(R.id.class_album_item_row2_ll);
			holderTemp.row3Ll = convertView.findViewById(R.id.class_album_item_row3_ll);

			// The order of the twelve views fixes the mapping: view i shows URL i of the split
			// image string.
			holderTemp.imageViews = new ArrayList<ImageView>();
			holderTemp.imageViews.add((ImageView) convertView.findViewById(R.id.album_image1_iv));
			holderTemp.imageViews.add((ImageView) convertView.findViewById(R.id.album_image2_iv));
			holderTemp.imageViews.add((ImageView) convertView.findViewById(R.id.album_image3_iv));
			holderTemp.imageViews.add((ImageView) convertView.findViewById(R.id.album_image4_iv));
			holderTemp.imageViews.add((ImageView) convertView.findViewById(R.id.album_image5_iv));
			holderTemp.imageViews.add((ImageView) convertView.findViewById(R.id.album_image6_iv));
			holderTemp.imageViews.add((ImageView) convertView.findViewById(R.id.album_image7_iv));
			holderTemp.imageViews.add((ImageView) convertView.findViewById(R.id.album_image8_iv));
			holderTemp.imageViews.add((ImageView) convertView.findViewById(R.id.album_image9_iv));
			holderTemp.imageViews.add((ImageView) convertView.findViewById(R.id.album_image10_iv));
			holderTemp.imageViews.add((ImageView) convertView.findViewById(R.id.album_image11_iv));
			holderTemp.imageViews.add((ImageView) convertView.findViewById(R.id.album_image12_iv));

			holderTemp.manageImagesTv = (TextView) convertView.findViewById(R.id.class_album_mgr_images_tv);
			holderTemp.deleteTv = (TextView) convertView.findViewById(R.id.class_album_delete_tv);
			holderTemp.praiseIv = (ImageView) convertView.findViewById(R.id.item_class_album_praise_iv);
			holderTemp.praiseAndCommentRl = (RelativeLayout) convertView
					.findViewById(R.id.item_class_album_praise_and_comment_rl);
			holderTemp.praiseInfoTv = (TextView) convertView.findViewById(R.id.item_class_album_praise_info_tv);
			holderTemp.descLl = (LinearLayout) convertView.findViewById(R.id.item_class_album_desc_ll);
			holderTemp.descEt = (EditText) convertView.findViewById(R.id.item_class_album_desc_et);
			holderTemp.editSaveTv = (TextView) convertView.findViewById(R.id.item_class_album_edit_save_tv);

			// 更多图片
			holderTemp.moreImagesTv = (TextView) convertView.findViewById(R.id.item_album_info_more_images_tv);
			holderTemp.moreImagesGl = (GridLayout) convertView.findViewById(R.id.item_class_album_info_more_images_gl);

			convertView.setTag(holderTemp);
		} else {
			holderTemp = (ViewHolder) convertView.getTag();
		}

		AlbumImage album = mImages.get(position);
		if (album != null) {

			// 处理点赞信息
			if (indexInPraiseInfo(album) != -1) {
				holderTemp.praiseIv.setImageResource(R.drawable.praise_fill);
			} else {
				holderTemp.praiseIv.setImageResource(R.drawable.praise_off);
			}
			// onClick's praise branch reads the post and its position back from these tags.
			holderTemp.praiseIv.setTag(album);
			holderTemp.praiseIv.setTag(R.id.tag_position, position);
			holderTemp.praiseIv.setOnClickListener(this);

			// The text is cleared in the fallback so that a recycled row never keeps an earlier
			// post's date.
			if (album.getAdd_time() != 0
					&& Utilities.showDateInfo(album.getAdd_time()) != null) {
				holderTemp.timeTv.setText(Utilities.showDateInfo(album.getAdd_time()));

			} else {
				holderTemp.timeTv.setText("");
			}
			// Long descriptions are collapsed at six lines.
			holderTemp.descTv.setMaxLineCount(6);

			if (!Util.isNullOrNil(album.getImg_desc())) {
				holderTemp.descTv.setVisibility(View.VISIBLE);
				holderTemp.descTv.setText(album.getImg_desc(), null);
			} else {
				holderTemp.descTv.setVisibility(View.GONE);
			}
			// The edit box is filled even when it stays hidden, with a null description shown as
			// empty, so it is ready when the row switches to edit mode.
			holderTemp.descEt.setText(Util.nullAsNil(album.getImg_desc()));

			// In delete mode, the editable description replaces the read-only text, but the editor
			// is hidden again for posts by other users unless the role is 1 or 2. Outside delete
			// mode, those same posts hide the editor, delete and manage controls; otherwise their
			// visibility is left as the layout or the recycled row had it.
			if (mIsShowDelete) {
				holderTemp.deleteTv.setVisibility(View.VISIBLE);
				holderTemp.deleteTv.setTag(position);
				holderTemp.deleteTv.setOnClickListener(mOnDeleteClick);

				// 管理图片
				holderTemp.manageImagesTv.setVisibility(View.VISIBLE);

				// 可编辑描述
				holderTemp.descLl.setVisibility(View.VISIBLE);
				holderTemp.descTv.setVisibility(View.GONE);

				// 非本人发布且角色不是1或2时，隐藏描述编辑
				if (!mUserId.equals(album.getUser_id() + "") && mRole_id != 1 && mRole_id != 2) {
					holderTemp.descLl.setVisibility(View.GONE);
				}

			} else if (!mUserId.equals(album.getUser_id() + "") && mRole_id != 1 && mRole_id != 2) {
				holderTemp.descLl.setVisibility(View.GONE);
				holderTemp.deleteTv.setVisibility(View.GONE);
				holderTemp.manageImagesTv.setVisibility(View.GONE);
			}

			// The first image is reset to 75dp on every bind, because the single-image case below
			// enlarges it to 180dp and a recycled row would otherwise keep that size.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holderTemp.imageViews.get(0)
					.getLayoutParams();
			params.width = dpToPx(75);
			params.height = dpToPx(75);
			holderTemp.imageViews.get(0).setLayoutParams(params);
			// 加载图片
			String imageUrl = album.getImages();

			// Thumbnails are preferred for display when present; the viewer opened on click still
			// uses the full image URLs.
			if (!Util.isNullOrNil(album.getThumb_urls())) {
				imageUrl = album.getThumb_urls();
			}
			if (!Util.isNullOrNil(imageUrl)) {
				String[] urls = imageUrl.split("\\|");
				// Each of the twelve views either loads its URL or is cleared of drawable, tag and
				// listener. Example: five URLs load views 0-4 and clear views 5-11.
				for (int i = 0; i < holderTemp.imageViews.size(); i++) {
					if (urls != null && i < urls.length) {
						ImageLoader.getInstance().displayImage(
								urls[i],
								holderTemp.imageViews.get(i),
								Utilities.getOptions());
					} else {
						holderTemp.imageViews.get(i).setImageDrawable(null);
						holderTemp.imageViews.get(i).setTag(null);
						holderTemp.imageViews.get(i).setOnClickListener(null);
					}
				}
				// The extra grid and its toggle start hidden and are shown only in the
				// more-than-twelve branch.
				holderTemp.moreImagesGl.setVisibility(View.GONE);
				holderTemp.moreImagesTv.setVisibility(View.GONE);

				// Rows are chosen by image_count, not by the number of URLs. Over 12 shows all
				// rows plus the toggle, 9-12 shows rows 2 and 3, 5-8 shows row 2, and 1-4 shows
				// only the first row. Exactly 1 also enlarges the single image to 180dp.
				if (album.getImage_count() > 12) {
					holderTemp.moreImagesTv.setVisibility(View.VISIBLE);
					// The toggle carries its grid as its tag, so onClick can show or hide it
					// without a holder.
					holderTemp.moreImagesTv.setTag(holderTemp.moreImagesGl);
					holderTemp.moreImagesTv.setOnClickListener(this);
					holderTemp.row1Ll.setVisibility(View.VISIBLE);
					holderTemp.row2Ll.setVisibility(View.VISIBLE);
					holderTemp.row3Ll.setVisibility(View.VISIBLE);
					// 更多图片
					holderTemp.moreImagesGl.removeAllViews();
					if (urls != null && urls.length > 12) {
						// Each extra image gets a 75dp square with 5dp right and bottom margins.
						// Its tag_position is its index in the full URL list, so the viewer opens
						// on the matching picture; for example, the 14th URL uses index 13.
						for (int i = 12; i < urls.length; i++) {
							View view = LayoutInflater.from(mContext).inflate(R.layout.item_image,
									holderTemp.moreImagesGl, false);
							ImageView iv = (ImageView) view.findViewById(R.id.item_more_images_iv);

							int width = Util.dip2px(mContext, 75);
							int height = Util.dip2px(mContext, 75);
							LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(width, height);
							param0.rightMargin = Util.dip2px(mContext, 5);
							param0.bottomMargin = Util.dip2px(mContext, 5);
							iv.setLayoutParams(param0);

							ImageLoader.getInstance().displayImage(Util.nullAsNil(urls[i]), iv,
									Utilities.getOptions());
							iv.setTag(album);
							iv.setTag(R.id.tag_position, i);
							iv.setOnClickListener(mImageViewClickListener);
							holderTemp.moreImagesGl.addView(view);
						}
					}

				} else if (album.getImage_count() > 8) {
					holderTemp.row2Ll.setVisibility(View.VISIBLE);
					holderTemp.row3Ll.setVisibility(View.VISIBLE);

				} else if (album.getImage_count() > 4) {
					holderTemp.row2Ll.setVisibility(View.VISIBLE);
					holderTemp.row3Ll.setVisibility(View.GONE);
				} else {
					holderTemp.row2Ll.setVisibility(View.GONE);
					holderTemp.row3Ll.setVisibility(View.GONE);

					if (album.getImage_count() == 1) {
						LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holderTemp.imageViews
								.get(0).getLayoutParams();
						params1.width = dpToPx(180);
						params1.height = dpToPx(180);
						holderTemp.imageViews.get(0).setLayoutParams(params1);
					}
				}

				// The count in the label is the number of URLs in the split string, not
				// image_count.
				holderTemp.manageImagesTv.setText("管理" + "(" + urls.length + "张)");
				holderTemp.manageImagesTv.setTag(album);
				holderTemp.manageImagesTv.setTag(R.id.tag_position, position);
				holderTemp.manageImagesTv.setOnClickListener(this);

			}

			// Up to six nicknames are joined with ", " and the trailing two characters are
			// removed. With more than six likers, the first six are followed by 等 and the total.
			// Example: eight likers give "A, B, C, D, E, F等8人".
			if (album.getLike_list() == null || album.getLike_list().getLikers().size() == 0) {// 没有点赞信息
				holderTemp.praiseInfoTv.setVisibility(View.GONE);
				holderTemp.praiseAndCommentRl.setVisibility(View.GONE);
			} else {
				String nameArr = "";
				if (album.getLike_list().getLikers().size() <= 6) {
					for (int i = 0; i < album.getLike_list().getLikers().size(); i++) {
						nameArr += album.getLike_list().getLikers().get(i).getNick_name() + "," + " ";
					}
					nameArr = nameArr.substring(0, nameArr.length() - 2);
				} else {
					for (int i = 0; i < 6; i++) {
						nameArr += album.getLike_list().getLikers().get(i).getNick_name() + "," + " ";
					}
					nameArr = nameArr.substring(0, nameArr.length() - 2);
					nameArr = nameArr + "等" + album.getLike_list().getLikers().size() + "人";
				}
				holderTemp.praiseInfoTv.setText(nameArr);
				holderTemp.praiseInfoTv.setTag(album.getLike_list());
				holderTemp.praiseInfoTv.setOnClickListener(this);
				holderTemp.praiseInfoTv.setVisibility(View.VISIBLE);
				holderTemp.praiseAndCommentRl.setVisibility(View.VISIBLE);
			}

			// Listeners go only to the leading image views that have a drawable at this moment.
			// Views cleared above have none, so the loop stops at the first of them, and any view
			// still without a drawable also ends the loop.
			for (int i = 0; i < holderTemp.imageViews.size(); i++) {
				if (holderTemp.imageViews.get(i).getDrawable() != null) {// 只给非空的ImageView添加点击事件，遇到空的即停止
					holderTemp.imageViews.get(i).setTag(album);
					holderTemp.imageViews.get(i).setTag(R.id.tag_position, i);
					holderTemp.imageViews.get(i).setOnClickListener(mImageViewClickListener);
				} else {
					break;
				}
			}

			// The save control carries the post, its position and its EditText, because the
			// edit/save branch of onClick needs all three.
			holderTemp.editSaveTv.setTag(R.id.tag_item, album);
			holderTemp.editSaveTv.setTag(R.id.tag_position, position);
			holderTemp.editSaveTv.setTag(holderTemp.descEt);
			holderTemp.editSaveTv.setOnClickListener(this);

		}
		return convertView;
	}

	/**
	 * 输入框是否有显示
	 * @return
	 */
	private boolean isSoftShowing() {
		// 获取当屏幕内容的高度
		int screenHeight = ((ClassAlbumInfoActivity) mContext).getWindow().getDecorView().getHeight();
		// 获取View可见区域的bottom
		Rect rect = new Rect();
		// DecorView即为activity的顶级view
		((ClassAlbumInfoActivity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// 考虑到虚拟导航栏的情况（虚拟导航栏情况下：screenHeight = rect.bottom + 虚拟导航栏高度）
		return screenHeight - rect.bottom - (getSoftButtonsBarHeight()) != 0;
	}

	@TargetApi(17)
	private int getSoftButtonsBarHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		// 这个方法获取可能不是真实屏幕的高度
		((ClassAlbumInfoActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int usableHeight = metrics.heightPixels;
		// 获取当前屏幕的真实高度
		((ClassAlbumInfoActivity) mContext).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int realHeight = metrics.heightPixels;
		if (realHeight > usableHeight) {
			return realHeight - usableHeight;
		} else {
			return 0;
		}
	}

	/**
	 * Converts with the display density and truncates toward zero; at density 3.0, 75dp is 225px.
	 */
	protected int dpToPx(int dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, mContext.getResources()
				.getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return this.mImages.size();
	}

	@Override
	public AlbumImage getItem(int position) {
		// Returns null only when there is no data source; a position outside the list is not
		// checked here.
		return getDataSource() == null ? null : getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Holds one inflated row's views; they are cached once per row and rebound on every getView
	 * call.
	 */
	static class ViewHolder {
		View containerLl;
		TextView timeTv;
		CollapsibleTextView descTv;
		ArrayList<ImageView> imageViews;

		View row1Ll, row2Ll, row3Ll;

		TextView manageImagesTv, deleteTv;
		ImageView praiseIv;
		RelativeLayout praiseAndCommentRl;
		TextView praiseInfoTv;
		LinearLayout descLl;
		TextView editSaveTv;
		EditText descEt;

		// 更多图片
		TextView moreImagesTv;
		GridLayout moreImagesGl;
	}

	@Override
	public void onClick(final View v) {
		// Each case reads back the tags that getView stored on the clicked view.
		switch (v.getId()) {
			case R.id.class_album_mgr_images_tv:
				// Opens the image manager for a result, with the post, its position, the class and
				// album type. This requires mContext to be an Activity.
				AlbumImage ai = (AlbumImage) v.getTag();
				int position = (int) v.getTag(R.id.tag_position);
				Intent intent = new Intent(mContext, ImagesManagerActivity.class);
				intent.putExtra("item", ai);
				intent.putExtra("position", position);
				intent.putExtra("is_images_manager", true);
				intent.putExtra("class_id", mClassId);
				intent.putExtra("key_album_type", this.mAlbumType);
				((Activity) mContext).startActivityForResult(intent, ClassAlbumInfoActivity.REQUEST_CODE_IMAGE_MRG);
				break;

			case R.id.item_album_info_more_images_tv:// 查看更多图片
				// Toggles between VISIBLE and GONE and swaps the label to match; a grid in any
				// other visibility state is left as it is.
				if (v.getTag() != null) {
					GridLayout gl = (GridLayout) v.getTag();
					TextView tv1 = (TextView) v;
					if (gl != null && tv1 != null) {
						if (gl.getVisibility() == View.VISIBLE) {
							gl.setVisibility(View.GONE);
							tv1.setText(R.string.more_images);
						} else if (gl.getVisibility() == View.GONE) {
							gl.setVisibility(View.VISIBLE);
							tv1.setText(R.string.shrink_up);
						}
					}
				}
				break;
			case R.id.item_class_album_edit_save_tv:
				final TextView tv = (TextView) v;
				final EditText descEt = (EditText) v.getTag();
				final AlbumImage albumImage = (AlbumImage) v.getTag(R.id.tag_item);
				final int position2 = (int) v.getTag(R.id.tag_position);
				// The button label is the mode: "edit" text enters edit mode, and "save" text
				// saves.
				if (tv.getText().toString().equals(mContext.getResources().getString(R.string.edit))) {
					descEt.setEnabled(true);
					tv.setText(R.string.save);
					tv.setCompoundDrawables(null, null, null, null);

					descEt.requestFocus();
					descEt.setFocusable(true);
					descEt.setSelection(descEt.getText().toString().length());

					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					// 7.0及以上系统通过切换的方式显示软键盘
					if (Build.VERSION.SDK_INT < 24) {
						imm.showSoftInput(descEt, InputMethodManager.SHOW_IMPLICIT);
					} else {
						if (!isSoftShowing()) {
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
						}
					}

				} else if (tv.getText().toString().equals(mContext.getResources().getString(R.string.save))) {
					// When the text is unchanged, the control reports success, leaves edit mode
					// and closes the keyboard without sending a request.
					if (descEt.getText().toString().equals(albumImage.getImg_desc())) {
						Utilities.showShortToast(mContext, R.string.modify_success);
						descEt.setEnabled(false);
						tv.setText(R.string.edit);
						Drawable drawable = mContext.getResources().getDrawable(R.drawable.edit);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						tv.setCompoundDrawables(drawable, null, null, null);

						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);

						// 7.0及以上系统通过切换的方式隐藏软键盘
						if (Build.VERSION.SDK_INT < 24) {
							imm
									.hideSoftInputFromWindow(((ClassAlbumInfoActivity) mContext)
											.getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_IMPLICIT_ONLY);
						} else {
							if (isSoftShowing()) {
								imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
							}
						}
						return;
					} else if (descEt.getText().toString().trim().contains("_")) {
						Utilities.showShortToast(mContext, R.string.some_special_chars_tip);
						return;
					}

					API.updateImageDesc(Utilities.getUtypeInSchool(mContext), albumImage.getImg_id(), mClassId,
							descEt.getText().toString(), new CallBack<ResultBase>() {
								@Override
								public void prepare(String url, AjaxParams params) {
									showCancelableLoadingProgress(mContext, "");
								}

								@Override
								public void success(ResultBase t) {
									Utilities.showShortToast(mContext, R.string.modify_success);
									descEt.setEnabled(false);

									tv.setText(R.string.edit);
									Drawable drawable = mContext.getResources().getDrawable(R.drawable.edit);
									drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
											.getMinimumHeight());
									tv.setCompoundDrawables(drawable, null, null, null);

									// The in-memory post is updated first. The cached list is then
									// patched at the same position when that index exists;
									// position 4, for example, needs at least five cached entries.
									// The keyboard is closed only when the cache entry was read
									// and holds image data.
									albumImage.setImg_desc(descEt.getText().toString());
									ResultAlbumImage cacheData = null;
									try {
										cacheData = (ResultAlbumImage) ApplicationHolder.getInstance().getACache()
												.getAsObject(mCacheKey);
									} catch (Exception e) {
										e.printStackTrace();
										return;
									}

									if (cacheData != null && cacheData.getData() != null
											&& cacheData.getData().getImage_info() != null) {
										if (cacheData.getData().getImage_info().size() >= (position2 + 1)) {
											albumImage.setImg_desc(descEt.getText().toString());
											cacheData.getData().getImage_info().set(position2, albumImage);
											ApplicationHolder.getInstance().getACache()
													.put(mCacheKey, cacheData, 60 * 3);
										}

										InputMethodManager imm = (InputMethodManager) mContext
												.getSystemService(Context.INPUT_METHOD_SERVICE);
										if (Build.VERSION.SDK_INT < 24) {
											imm
													.hideSoftInputFromWindow(
															((ClassAlbumInfoActivity) mContext)
																	.getCurrentFocus().getWindowToken(),
															InputMethodManager.HIDE_IMPLICIT_ONLY);
										} else {
											if (isSoftShowing()) {
												imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
											}
										}
									}
								}

								@Override
								public void failure(int retCode, AppException e) {
									Log.v(TAG, "update images desc fail : %s, error code = %s", e.getErrorMessage(),
											e.getCode());
									Utilities.showShortToast(mContext, e.getErrorMessage());
								}

								@Override
								public void end() {
									dismissLoadingProgress(mContext);
								}
							});
				}

				break;

			case R.id.item_class_album_praise_iv:// 点赞
				int position1 = (int) v.getTag(R.id.tag_position);
				final AlbumImage album = (AlbumImage) v.getTag();
				// The button stays disabled until the request's end() callback re-enables it, so
				// one like request runs at a time per button.
				v.setEnabled(false);
				handlePraiseInfo(v, album, position1);
				break;
			case R.id.item_class_album_praise_info_tv:// 查看点赞信息
				// The dialog lists every liker, not only the first six. This listener is only set
				// when the list is non-empty, and a GONE view takes no clicks, so trimming the
				// last two characters always has text to trim.
				final ResultSchoolShareMsg.PraiseItem praiseItem = (ResultSchoolShareMsg.PraiseItem) v.getTag();
				String nameArr = "";
				for (int i = 0; i < praiseItem.getLikers().size(); i++) {
					nameArr += praiseItem.getLikers().get(i).getNick_name() + ", ";
				}
				nameArr = nameArr.substring(0, nameArr.length() - 2);
				nameArr = nameArr + "点过赞";
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setMessage(nameArr);
				builder.setTitle("");
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				CustomDialog dialog = builder.create();
				dialog.setCancelable(true);
				dialog.show();
				break;

			default:
				break;
		}
	}

	private void handlePraiseInfo(final View view, final AlbumImage album, final int position) {
		// A post the user already likes gets op "4" with its existing like_id; otherwise op "2"
		// with like id 0.
		int index = indexInPraiseInfo(album);
		final int imgId = album.getImg_id();
		if (index != -1) {
			op = "4";
			mLikeId = album.getLike_list().getLike_id();
		} else {
			op = "2";
			mLikeId = 0;
		}
		// The handler is told about the change before the request is sent, with true as the last
		// argument. On success a new like is reported again with the server's like_id and false;
		// on failure the opposite op is reported to undo the change. The callbacks use the op and
		// like id as they were at click time.
		final String reqOp = op;
		final int reqLikeId = mLikeId;
		mPraiseHandler.onPraiseListener(reqOp, reqLikeId, position, true);
		// The request sends the op, like id and image id as strings, together with the account's
		// username.
		API.handlePraiseInfo(Utilities.getUtypeInSchool(mContext), mUsername, op, false, "" + mLikeId, ""
				+ imgId, new CallBack<PraiseSingle>() {

			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(PraiseSingle t) {
				// Compares references, but reqOp is always one of the literals "2" or "4" assigned
				// above, so this matches exactly when a like was added.
				if (reqOp == "2") {
					int like_id = t.getData().getLike_id();
					mPraiseHandler.onPraiseListener(reqOp, like_id, position, false);
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				// A failed removal is undone by reporting "2" with the post's like_id, and a
				// failed add by reporting "4" with the id sent. The op and mLikeId fields are
				// overwritten as well.
				if (reqOp == "4") {
					Utilities.showShortToast(mContext, e.getErrorMessage());
					op = "2";
					mLikeId = album.getLike_list().getLike_id();
					mPraiseHandler.onPraiseListener(op, mLikeId, position, true);
				} else {
					Utilities.showShortToast(mContext, e.getErrorMessage());
					op = "4";
					mPraiseHandler.onPraiseListener(op, reqLikeId, position, true);
				}
			}

			@Override
			public void end() {
				// Runs after both success and failure, so the button is always re-enabled.
				view.setEnabled(true);
			}
		});
	}

	private int indexInPraiseInfo(final AlbumImage album) {
		int index = -1;
		// Returns -1 without a username, post or like list; otherwise it returns the index of the
		// first liker whose user_name, with null read as empty, equals the account's username.
		if (mUsername == null || mUsername.length() == 0 || album == null || album.getLike_list() == null) {
			return index;
		}

		for (int i = 0; i < album.getLike_list().getLikers().size(); i++) {
			if (Util.nullAsNil(album.getLike_list().getLikers().get(i).getUser_name())
					.equals(this.mUsername)) {
				index = i;
				break;
			}
		}
		return index;
	}

}
