/*
 * Binds a list of DrawBooks entries into picture-book rows and sends taps on each row to the
 * matching screen. getView fills a recycled ViewHolder and picks one of three layouts from the
 * mode code, the hideAvatar flag and the item's video-dubbing flag. It stores the item as view
 * tags, plus the list position for the praise button. onClick reads those tags back, switches on
 * the clicked view's id, and either starts an activity or sends a praise toggle to the server. A
 * successful praise reply is posted to zanHandler, which flips the praised state and count in the
 * data source and then calls the PraiseHandler.
 */
package com.brilemex.child.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.DrawBooksDetailActivity;
import com.brilemex.child.activity.DrawBooksDubbingActivity;
import com.brilemex.child.activity.DrawBooksDubbingShowActivity;
import com.brilemex.child.activity.DrawVideoDetailActivity;
import com.brilemex.child.activity.DrawVideoUserDetailActivity;
import com.brilemex.child.activity.LoadingImageActivity;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultDrawBooksIndex;
import com.brilemex.child.entity.ResultDrawBooksIndex.DrawBooksData.DrawBooks;
import com.brilemex.child.helper.PraiseHandler;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 涂图画绘本 Adapter
 */
public class DrawBooksAdapter extends OneDataSourceAdapter<DrawBooks>
		implements OnClickListener {

	/**
	 * Log tag used only by the praise request callbacks in onClick.
	 */
	private static final String TAG = "childedu.DrawBooksAdapter";

	private Context mContext;
	private DrawBooks mItem;
	
	/**
	 * Shows or hides the dub button, but mode -1 always forces it visible after this flag is
	 * applied.
	 */
	private boolean mIsBtn1Show;
	/**
	 * Shows or hides the look button; mode -1 rows and video-dubbing rows hide it anyway.
	 */
	private boolean mIsBtn2Show;
	
	private OnClickListener mConvertClickListener;

	/**
	 * zanHandler calls this unconditionally after each confirmed praise, so it has to be set
	 * before any praise reply arrives.
	 */
	private PraiseHandler mPraiseListener;
	
	//用于记录返回后是否需要刷新某个特定的课程
	private int mUpdateMsgId = -1;

	/**
	 * A value of -1 switches rows to the dubbing-works layout and click routing; any other value
	 * uses the picture-book layout.
	 */
	private int mCode = 999999;

	/**
	 * Read only when mCode is -1. True gives a compact row that opens the video detail on tap;
	 * false shows the child's avatar, name and praise count.
	 */
	private boolean hideAvatar = false;

	public DrawBooksAdapter(Context context, boolean isBtn1Show,
			boolean isBtn2Show, int code) {
		mContext = context;
		mIsBtn1Show = isBtn1Show;
		mIsBtn2Show = isBtn2Show;
		mCode = code;

		mConvertClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				DrawBooks item = (DrawBooks) v.getTag(R.id.tag_item);
				if (item != null) {
					Intent intent = new Intent(mContext,
							DrawBooksDetailActivity.class);
					intent.putExtra("item", item);
					mContext.startActivity(intent);
				}
			}
		};
	}

	/**
	 * One-shot marker: the next tap on a non-video book whose msg_id matches adds is_refresh to
	 * the detail intent, then resets this to -1.
	 */
	public void setmUpdateMsgId(int mUpdateMsgId) {
		this.mUpdateMsgId = mUpdateMsgId;
	}

	public void setmPraiseListener(PraiseHandler mPraiseListener) {
		this.mPraiseListener = mPraiseListener;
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

	/**
	 * Recycled rows keep whatever visibility and cover size the last bind left. That is why every
	 * branch below sets the same views explicitly.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_draw_books, null);
			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.item_draw_books_newest_iv);
			viewHolder.childName = (TextView) convertView
					.findViewById(R.id.item_draw_books_newest_tv);
			viewHolder.cover = (ImageView) convertView
					.findViewById(R.id.item_draw_books_iv);
			viewHolder.bookName = (TextView) convertView
					.findViewById(R.id.item_draw_books_name_tv);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.item_draw_books_title_tv);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.item_draw_books_desc_tv);
			viewHolder.playCount = (TextView) convertView
					.findViewById(R.id.item_draw_books_play_count_tv);
			viewHolder.commentCount = (TextView) convertView
					.findViewById(R.id.item_draw_books_comment_count_tv);
			viewHolder.dubButton = (TextView) convertView
					.findViewById(R.id.item_draw_books_dub_tv);
			viewHolder.lookButton = (TextView) convertView
					.findViewById(R.id.item_draw_books_look_tv);
			viewHolder.dubbingCount = (TextView) convertView
					.findViewById(R.id.item_draw_books_dubbing_count_tv);
			viewHolder.dubbingZan = (TextView) convertView
					.findViewById(R.id.item_draw_books_dubbing_zan_tv);
			viewHolder.bottomDubbingLayout = (LinearLayout) convertView.findViewById(R.id.bottom_dubbing_ll);
			// Captured once at inflation from the layout's own height. Square layouts change this
			// same LayoutParams object, so picture-book rows later restore the height from here.
			viewHolder.coverHeight = viewHolder.cover.getLayoutParams().height;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A null item returns the recycled view untouched, still showing its previous content.
		final DrawBooks item = getDataSource().get(position);

		if (item != null) {

			// load cover
			if (!Util.isNullOrNil(item.getBook_cover())) {
				ImageLoader.getInstance().displayImage(item.getBook_cover(),
						viewHolder.cover, Utilities.getOptions());
			} else {
				ImageLoader.getInstance().displayImage(null, viewHolder.cover, Utilities.getOptions());
			}

			viewHolder.bookName.setText(Util.nullAsNil(item.getBook_name()));
			viewHolder.title.setText(Html.fromHtml(Util.nullAsNil(
					item.getTitle())));
			viewHolder.description.setText(Html.fromHtml(Util.nullAsNil(
					item.getContent())));

			// Shows the play count in units of 万 (10,000), with one unit added. Anything under
			// 10000 shows 1万; 25000 gives 25000/10000+1 = 3, so "3万"; exactly 20000 also gives 3万.
			if(item.getPlay_count() < 10000) {
				viewHolder.playCount.setText("1万");
			} else {
				int playCount = item.getPlay_count() / 10000 + 1;
				viewHolder.playCount.setText(playCount + "万");
			}

			viewHolder.commentCount.setText(item.getComment_count() + "");
			// onClick reads this URL tag back to open the full-size picture viewer.
			viewHolder.cover.setTag(item.getBook_cover());
			viewHolder.cover.setOnClickListener(this);

			if(mIsBtn1Show) {
				viewHolder.dubButton.setVisibility(View.VISIBLE);
			} else {
				viewHolder.dubButton.setVisibility(View.GONE);
			}
			if(mIsBtn2Show) {
				viewHolder.lookButton.setVisibility(View.VISIBLE);
			} else {
				viewHolder.lookButton.setVisibility(View.GONE);
			}

			// 配音作品
			if (mCode == -1) {

				if (hideAvatar) {
					viewHolder.avatar.setVisibility(View.GONE);
					viewHolder.commentCount.setVisibility(View.GONE);
					viewHolder.dubbingZan.setVisibility(View.GONE);
					viewHolder.bookName.setVisibility(View.GONE);
					viewHolder.title.setText(item.getBook_name());
					viewHolder.dubbingCount.setVisibility(View.VISIBLE);
					viewHolder.dubbingCount.setText("" + item.getDubbing_count());
					viewHolder.lookButton.setVisibility(View.GONE);
					
					ViewGroup.LayoutParams params = viewHolder.cover.getLayoutParams();
					// Makes the cover square (height = width). Because the LayoutParams object
					// stays with the recycled view, other branches must reset the height
					// themselves.
					params.height = params.width;
					viewHolder.cover.setLayoutParams(params);
					viewHolder.description.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.avatar.setVisibility(View.VISIBLE);
					viewHolder.dubbingZan.setVisibility(View.VISIBLE);
					viewHolder.dubbingZan.setText(item.getZan_count() + "");
					viewHolder.commentCount.setVisibility(View.VISIBLE);
					viewHolder.lookButton.setVisibility(View.GONE);
					
					viewHolder.description.setVisibility(View.GONE);
					ViewGroup.LayoutParams params = viewHolder.cover.getLayoutParams();
					params.height = params.width;
					viewHolder.cover.setLayoutParams(params);
					viewHolder.title.setText(item.getShort_desc());
					viewHolder.title.setLines(3);
					viewHolder.title.setMaxLines(3);
					viewHolder.childName.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(item.getAvatar(),
							viewHolder.avatar, Utilities.getAvatarOptions(true));
					viewHolder.childName.setText(item.getChild_name());
					viewHolder.commentCount.setText(item.getDub_comment_count()
							+ "");

					// Both branches store the position and the item under keyed tags for onClick's
					// praise path. Only the icon differs: the filled icon marks an item already
					// praised.
					if (item.getIs_praised() == 1) {
						viewHolder.dubbingZan
								.setTag(R.id.tag_position, position);
						viewHolder.dubbingZan.setTag(R.id.tag_item, item);
						Drawable d = mContext.getResources().getDrawable(
								R.drawable.ic_tag_up_new_2_fill);
						d.setBounds(0, 0, d.getMinimumWidth(),
								d.getMinimumHeight());
						viewHolder.dubbingZan.setCompoundDrawables(d, null,
								null, null);
					} else {
						viewHolder.dubbingZan
								.setTag(R.id.tag_position, position);
						viewHolder.dubbingZan.setTag(R.id.tag_item, item);
						Drawable d = mContext.getResources().getDrawable(
								R.drawable.ic_tag_up_new_2);
						d.setBounds(0, 0, d.getMinimumWidth(),
								d.getMinimumHeight());
						viewHolder.dubbingZan.setCompoundDrawables(d, null,
								null, null);
					}
				}

				// Runs after either branch, so in this mode the title ends up as the book name,
				// replacing the short description set above.
				viewHolder.title.setText(item.getBook_name());
				viewHolder.dubButton.setVisibility(View.VISIBLE);
				viewHolder.bookName.setVisibility(View.GONE);
			} else {
				// Picture-book mode: hides the avatar and child name and always shows the dubbing
				// count.
				viewHolder.bookName.setVisibility(View.VISIBLE);
				viewHolder.avatar.setVisibility(View.GONE);
				viewHolder.childName.setVisibility(View.GONE);

				viewHolder.dubbingCount.setVisibility(View.VISIBLE);
				viewHolder.dubbingCount.setText("" + item.getDubbing_count());

				// Video-dubbing entries get the square compact layout. Other books restore the
				// cover height saved in coverHeight.
				if (item.getIs_video_dubbing() == 1) {
					viewHolder.avatar.setVisibility(View.GONE);
					viewHolder.commentCount.setVisibility(View.GONE);
					viewHolder.dubbingZan.setVisibility(View.GONE);
					viewHolder.bookName.setVisibility(View.GONE);
					viewHolder.title.setText(item.getBook_name());
					viewHolder.dubbingCount.setVisibility(View.VISIBLE);
					viewHolder.dubbingCount
							.setText("" + item.getDubbing_count());
					viewHolder.lookButton.setVisibility(View.GONE);

					ViewGroup.LayoutParams params = viewHolder.cover
							.getLayoutParams();
					params.height = params.width;
					viewHolder.cover.setLayoutParams(params);
					viewHolder.description.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.commentCount.setVisibility(View.VISIBLE);
					viewHolder.description.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams params = viewHolder.cover
							.getLayoutParams();
					params.height = viewHolder.coverHeight;
					viewHolder.cover.setLayoutParams(params);
				}
			}

			// listener
			viewHolder.dubButton.setTag(item);
			// The dub, look and praise views carry the item as their plain tag, while the row uses
			// the R.id.tag_item key. onClick reads each the matching way.
			viewHolder.dubButton.setOnClickListener(this);
			viewHolder.lookButton.setTag(item);
			viewHolder.lookButton.setOnClickListener(this);
			viewHolder.dubbingZan.setTag(item);
			viewHolder.dubbingZan.setOnClickListener(this);

			convertView.setTag(R.id.tag_item, item);
			// The row's own id matches none of the ids onClick checks, so row taps land in its
			// final else branch.
			convertView.setOnClickListener(this);
		}

		return convertView;
	}

	/**
	 * Dispatches on the clicked view's id: cover, dub button, look button, praise button, or
	 * otherwise the whole row.
	 */
	@Override
	public void onClick(View v) {

		// Wraps the single cover URL as a one-element JSON array of {attachment, summary} and
		// opens the pager at index 0.
		if (v.getId() == R.id.item_draw_books_iv) {
			String picUrl = (String) v.getTag();
			if (!Util.isNullOrNil(picUrl)) {
				try {
					JSONArray imageArr = new JSONArray();
					JSONObject obj = new JSONObject();
					obj.put("attachment", picUrl);
					obj.put("summary", "");
					imageArr.put(obj);

					Intent i = new Intent(mContext, PicViewPagerActivity.class);
					i.putExtra("pic_urls", imageArr.toString());
					i.putExtra("position", 0);
					mContext.startActivity(i);
				} catch (Exception e) {
					// Any JSON or launch exception is only printed; no screen opens.
					e.printStackTrace();
				}
			}
		} else if (v.getId() == R.id.item_draw_books_dub_tv) {
			DrawBooks item = (DrawBooks) v.getTag();
			if (item != null) {
				Intent intent = null;
				// Video dubbings open the video detail. Otherwise music stops and the dubbing
				// screen opens, or the loading screen if not every page image is in the disk
				// cache. Both get the same extras.
				if (item.getIs_video_dubbing() == 1) {
					intent = new Intent(mContext, DrawVideoDetailActivity.class);
					intent.putExtra("msg_id", item.getMsg_id());
					mContext.startActivity(intent);

				} else {
					Utilities.stopPlayMusic(mContext);
					intent = new Intent(mContext,
							DrawBooksDubbingActivity.class);
					if (!Utilities.isAllImageExistInDiskCache(item
							.getImage_url())) {
						intent = new Intent(mContext,
								LoadingImageActivity.class);
					}
					intent.putExtra("msg_id", item.getMsg_id());
					intent.putExtra("key_name", item.getBook_name());
					intent.putExtra("image_urls", item.getImage_url());
					intent.putExtra("texts", item.getPage_text());
					intent.putExtra("is_jump_to_dubbing_page", true);
					intent.putExtra("item_1", item);
					mContext.startActivity(intent);
				}
			}
		} else if (v.getId() == R.id.item_draw_books_look_tv) {
			DrawBooks item = (DrawBooks) v.getTag();
			if (item != null) {
				// An original dubbing id of 0 means there is no sample dubbing, so only a toast is
				// shown.
				if (item.getOriginal_dubbing_id() == 0) {
					Utilities.showShortToast(mContext, "暂无范例配音");
				} else {
					// 图片未全部缓存时先进入加载页
					Intent intent = new Intent(mContext,
							LoadingImageActivity.class);
					if (Utilities.isAllImageExistInDiskCache(item
							.getImage_url())) {
						intent = new Intent(mContext,
								DrawBooksDubbingShowActivity.class);
					}
					intent.putExtra("msg_id", item.getMsg_id());
					intent.putExtra("key_name",
							Util.nullAsNil(item.getBook_name()));
					intent.putExtra("image_urls",
							Util.nullAsNil(item.getImage_url()));
					intent.putExtra("texts", item.getPage_text());
					intent.putExtra("dubbing_id", item.getOriginal_dubbing_id());
					intent.putExtra("item_1", item);
					// 是否跳转到配音页面
					intent.putExtra("is_jump_to_dubbing_page", false);

					mContext.startActivity(intent);
				}
			}
		} else if (v.getId() == R.id.item_draw_books_dubbing_zan_tv) {

			final DrawBooks mItem = (DrawBooks) v
					.getTag(R.id.tag_item);
			// These keyed tags are set only by the mode -1 branch with avatars shown, which is the
			// only branch that makes this button visible.
			final int position = (Integer) v.getTag(R.id.tag_position);

			// 1 asks the server to add a praise and 0 to withdraw it. An is_praised value other
			// than 0 or 1 sends 0.
			int praise_type = 0;
			if (mItem.getIs_praised() == 1) {
				praise_type = 0;
			} else if (mItem.getIs_praised() == 0) {
				praise_type = 1;
			}

			API.updateMediaShowDubZan(mItem.getDubbing_id(), praise_type,
					new CallBack<ResultBase>() {

						@Override
						public void prepare(String url, AjaxParams params) {
							Log.v(TAG, "updateMediaShowDubZan prepare");
						}

						@Override
						public void success(ResultBase t) {
							// A null result is only logged. Otherwise the position is posted to
							// zanHandler, which runs on the thread that built this adapter and
							// updates the local data.
							if (t == null) {
								Log.v(TAG, "updateMediaShowDubZan success");
							} else {
								Message msg = new Message();
								msg.arg1 = position;
								zanHandler.sendMessage(msg);
								Utilities.showShortToast(mContext, "操作成功");
							}
						}

						@Override
						public void failure(int retCode, AppException e) {
							Log.v(TAG,
									"updateMediaShowDubZan failure reason: + "
											+ e.getErrorMessage());
						}

						@Override
						public void end() {
							Log.v(TAG, "updateMediaShowDubZan end");
						}
					});
		} else {

			// Row taps: mode -1 routes to dubbing-work screens, any other mode to book or video
			// detail.
			if (mCode == -1) {
				// 配音作品
				if (hideAvatar) {
					final DrawBooks item = (DrawBooks) v
							.getTag(R.id.tag_item);

					Intent intent = new Intent(mContext,
							DrawVideoDetailActivity.class);
					intent.putExtra("msg_id", item.getMsg_id());
					mContext.startActivity(intent);
				} else {
					final DrawBooks mItem = (DrawBooks) v
							.getTag(R.id.tag_item);

					// Video dubbings open the user's video detail, with the dubbing id passed as a
					// string.
					if (mItem.getIs_video_dubbing() == 1) {

						int dubbingId = mItem.getDubbing_id();

						Intent intent = new Intent(mContext,
								DrawVideoUserDetailActivity.class);
						intent.putExtra("draw_video_dubbing_id", dubbingId + "");
						intent.putExtra("uid", mItem.getUser_id());
						mContext.startActivity(intent);

					} else if (mItem.getMsg_id() != 0
							&& !Util.isNullOrNil(mItem.getImage_url())) {

						// Reached only when msg_id is non-zero and image URLs exist; otherwise the
						// tap does nothing. Starting for result with request code 1001 casts
						// mContext to Activity, so the adapter must be built with an Activity.
						Utilities.stopPlayMusic(mContext);
						Intent intent = new Intent(mContext,
								LoadingImageActivity.class);
						if (Utilities.isAllImageExistInDiskCache(mItem
								.getImage_url())) {
							intent = new Intent(mContext,
									DrawBooksDubbingShowActivity.class);
						}

						intent.putExtra("msg_id", mItem.getMsg_id());
						intent.putExtra("key_name", mItem.getBook_name());
						intent.putExtra("image_urls", mItem.getImage_url());
						intent.putExtra("dubbing_id", mItem.getDubbing_id());
						intent.putExtra("texts", mItem.getPage_text());
						intent.putExtra("item_1", mItem);
						// 不跳转至录音页面
						intent.putExtra("is_jump_to_dubbing_page", false);

						((Activity) mContext).startActivityForResult(intent,
								1001);
					}
				}
			} else {
				//绘本
				DrawBooks item = (DrawBooks) v.getTag(R.id.tag_item);
				// A row with no item tag does nothing.
				if (item != null) {
					Intent intent = null;
					
					if (item.getIs_video_dubbing() == 1) {
						//视频配音
						intent = new Intent(mContext,
								DrawVideoDetailActivity.class);
						intent.putExtra("msg_id", item.getMsg_id());
					} else {
						//绘本
						intent = new Intent(mContext,
								DrawBooksDetailActivity.class);
						intent.putExtra("texts",
								Util.nullAsNil(item.getPage_text()));
						intent.putExtra("item", item);
						// Consumes the one-shot refresh marker so only the first matching tap asks
						// the detail screen to refresh.
						if(mUpdateMsgId != -1 && mUpdateMsgId == item.getMsg_id()) {
							intent.putExtra("is_refresh", true);
							mUpdateMsgId = -1;
						}
					}
					
					mContext.startActivity(intent);
				} 
			} 
		}
	}

	/**
	 * Applies a praise the server has confirmed, using the position sent from onClick. 1 becomes 0
	 * with one less praise, for example 5 becomes 4; 0 becomes 1 with one more. Any other value
	 * becomes 0 with the count unchanged. The new state is then passed to mPraiseListener as a
	 * string.
	 */
	private Handler zanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int position = msg.arg1;
			DrawBooks item = getDataSource()
					.get(position);

			int isPraised = 0;
			if (item.getIs_praised() == 1) {
				isPraised = 0;
				getDataSource().get(position).setZan_count(
						item.getZan_count() - 1);
			} else if (item.getIs_praised() == 0) {
				isPraised = 1;
				getDataSource().get(position).setZan_count(
						item.getZan_count() + 1);
			} 
			
			getDataSource().get(position).setIs_praised(isPraised);

			mPraiseListener.onPraiseListener(isPraised + "", 0, position, true);
		}
	};

	/**
	 * Only read during getView and onClick, so rows already drawn keep their layout until they are
	 * bound again.
	 */
	public void setHideAvatar(boolean isHide) {
		hideAvatar = isHide;
	}

	/**
	 * Caches the row's view lookups. coverHeight keeps the cover height from the layout file so
	 * square layouts can be undone.
	 */
	private class ViewHolder {
		ImageView avatar;
		TextView childName;
		ImageView cover;
		TextView bookName;
		TextView title;
		TextView description;
		TextView playCount;
		TextView commentCount;
		TextView dubButton;
		TextView lookButton;
		TextView dubbingCount;
		TextView dubbingZan;
		LinearLayout bottomDubbingLayout;
		int coverHeight;
	}

}
