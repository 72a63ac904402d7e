/*
 * Shows a class's albums as grid cells and handles taps on them. The hosting screen fills the list
 * through the base adapter's data source, optionally with an item whose album id is -1. getView
 * draws that item as a plus tile, and onClick turns a tap on it into a request to create an album;
 * other cells open the album's detail screen. While setShowDelteRL(true) is in effect, each real
 * album shows a delete icon. Tapping it asks for confirmation, calls the delete API and, on
 * success, drops the album from the list and clears the cached page named by the key given at
 * construction.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAlbumSingle;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class ClassAlbumListAdapter extends	OneDataSourceAdapter<ResultAlbumSingle.Album>  implements View.OnClickListener {
	private static final String TAG = "childedu.ClassAlbumListAdapter";
 	/**
 	 * Captured once when the adapter is built, so getView and getCount read whatever list
 	 * getDataSource() returned at that moment.
 	 */
 	public List<ResultAlbumSingle.Album> mImages = getDataSource();
	private Context mContext;
	private int mAlbumType;
	private boolean mIsShowDelteRL;
	/**
	 * Cache entry dropped after a successful delete, so the next load does not bring the removed
	 * album back from cache; null or empty skips the removal. The fragment passes its page-1 album
	 * list key here.
	 */
	private String mDataCacheKey;
	/**
	 * Role id forwarded to the album detail screen; it stays 0 until setRole_id is called, which
	 * the fragment does after reading permission info.
	 */
	private int mRole_id;

	public ClassAlbumListAdapter(Context context, int albumType, String dataCacheKey) {
		mContext = context;
		mAlbumType = albumType;
		mDataCacheKey = dataCacheKey;
	}

	public void setShowDelteRL(boolean isShowDelteRL){
		this.mIsShowDelteRL=isShowDelteRL;
		// Redraws so every visible cell picks up the new delete-icon visibility.
		notifyDataSetChanged();
	}

	public void setRole_id(int role_id) {
		mRole_id = role_id;
	}

	@Override
	public void addData(List<ResultAlbumSingle.Album> data) {
		super.addData(data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holderTemp;
		// Rows are recycled: a cell is inflated and its views cached in a ViewHolder tag only the
		// first time; later calls reuse that holder and overwrite its fields below.
		if (convertView == null) {
			holderTemp = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.class_album_grid_item, null);
			holderTemp.titleTv = (TextView)convertView.findViewById(R.id.class_album_title_tv);
			holderTemp.imageCountTv = (TextView)convertView.findViewById(R.id.class_album_image_count_tv);
			holderTemp.thumbIv = (ImageView)convertView.findViewById(R.id.class_album_iv);
			holderTemp.deleteIv=(ImageView)convertView.findViewById(R.id.item_class_album_delete_iv);

			convertView.setTag(holderTemp);
		} else {
			holderTemp = (ViewHolder) convertView.getTag();
		}

		ResultAlbumSingle.Album album = mImages.get(position);
		if (album != null) {
			// The sentinel item shows only a plus image with blank texts and never a delete icon,
			// so the add tile cannot be deleted.
			if(isAddAlbumItem(album)) {
				holderTemp.titleTv.setText("");
				holderTemp.imageCountTv.setText("");
				holderTemp.thumbIv.setImageResource(R.drawable.home_forum_plus_press_1);
				holderTemp.deleteIv.setVisibility(View.GONE);
			} else {
				holderTemp.titleTv.setText(album.getTitle());
				// The image count is followed by a unit character, so a count of 12 shows as 12张.
				holderTemp.imageCountTv.setText(album.getImage_count() + "张");
				if (!Util.isNullOrNil(album.getThumb())) {
					ImageLoader.getInstance().displayImage(album.getThumb(), holderTemp.thumbIv, Utilities.getOptions());
				} else {
					holderTemp.thumbIv.setImageResource(R.drawable.iv_loading);
				}
				if (mIsShowDelteRL) {
					holderTemp.deleteIv.setVisibility(View.VISIBLE);
				}else {
					holderTemp.deleteIv.setVisibility(View.GONE);
				}
				// The delete icon carries its row position, which onClick uses to look up the
				// album to delete.
				holderTemp.deleteIv.setTag(position);
				holderTemp.deleteIv.setOnClickListener(this);
			}
		} else {
			holderTemp.titleTv.setText("");
			holderTemp.imageCountTv.setText("");
			holderTemp.thumbIv.setImageResource(R.drawable.iv_loading);
		}
		
		// The thumbnail carries the album itself, so onClick can tell the add tile from a real
		// album without needing a position.
		holderTemp.thumbIv.setTag(album);
		holderTemp.thumbIv.setOnClickListener(this);
		return convertView;
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int position) {
		// Hands back the position itself, an Integer, rather than the album.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void onClick(View v) {
		// Views without a tag, such as the thumbnail of a null item, are ignored before the casts
		// below.
		if (v == null || v.getTag() == null) {
			return;
		}
		
		switch(v.getId()) {
		case R.id.class_album_iv:
			ResultAlbumSingle.Album album = (ResultAlbumSingle.Album) v.getTag();
			if (isAddAlbumItem(album)) {
				// Only the add tile reaches this branch. mContext must be a ClassAlbumListActivity
				// or the cast throws, and the result comes back under REQUEST_CODE_ADD_ALBUM.
				Intent intent = new Intent(mContext, ClassAlbumAddActivity.class);
				intent.putExtra("key_album_type", mAlbumType);
				((ClassAlbumListActivity)mContext).startActivityForResult(intent, ClassAlbumListActivity.REQUEST_CODE_ADD_ALBUM);
			} else {
				// Missing title, description and cover are sent as empty strings via nullAsNil, so
				// the detail screen receives non-null text.
				Intent intent = new Intent(mContext, ClassAlbumInfoActivity.class);
				intent.putExtra("key_album_type", mAlbumType);
				intent.putExtra("key_album_id", album.getAlbum_id());
				intent.putExtra("role_id", mRole_id);
				intent.putExtra("count", album.getImage_count());
				intent.putExtra("key_album_title", Util.nullAsNil(album.getTitle()));
				intent.putExtra("key_album_desc", Util.nullAsNil(album.getAlbum_desc()));
				intent.putExtra("key_album_cover", Util.nullAsNil(album.getThumb()));
				intent.putExtra("class_id", album.getClass_id());
				mContext.startActivity(intent);
				}
			break;
			case R.id.item_class_album_delete_iv:
				// The index is read when the dialog opens. The album it points to is removed
				// once the server confirms the delete.
				final int position=(Integer)v.getTag();
				final ResultAlbumSingle.Album albumToDelete=mImages.get(position);
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setMessage("确认要删除相册："+Util.nullAsNil(albumToDelete.getTitle())+"?");
				builder.setTitle("");
				builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// 点击"确定"按钮后的操作

						try {
							// The callback runs prepare, then success or failure, then end;
							// prepare shows a cancelable progress dialog and end dismisses it.
							API.deleteClassAlbum(Utilities.getUtypeInSchool(mContext), albumToDelete.getAlbum_id(), new CallBack<ResultBase>() {

								@Override
								public void prepare(String url, AjaxParams params) {
									showCancelableLoadingProgress(mContext,mContext.getString(R.string.delete));
								}

								@Override
								public void success(ResultBase t) {
									// List.remove(Object) drops the album found when the dialog
									// opened, not whatever now sits at the saved position.
									Log.i(TAG,"delete album success");

									// 删除列表中的数据
									getDataSource().remove(albumToDelete);
									ClassAlbumListAdapter.this.notifyDataSetChanged();

									// 删除缓存
									if (!Util.isNullOrNil(mDataCacheKey)) {
										ApplicationHolder.getInstance().getACache().remove(mDataCacheKey);
									}

									Utilities.showShortToast(mContext,mContext.getString(R.string.delete_success));
								}

								@Override
								public void failure(int retCode, AppException e) {
									Log.i(TAG,"delete album failure, %s",e.getErrorMessage());
									Utilities.showShortToast(mContext,mContext.getString(R.string.delete_failure)+":"+e.getErrorMessage());
								}

								@Override
								public void end() {
									dismissLoadingProgress(mContext);
								}
							});
						}catch(Exception e) {
							// Only exceptions thrown while starting the request land here;
							// server-reported errors arrive through failure.
							Log.e(TAG,"ex in delete album: %s",e.getMessage());
							e.printStackTrace();
						}
					}
				});
				builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				CustomDialog dialog = builder.create();
				// A tap outside the dialog does not close it, so it is closed through its buttons.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			break;
		}
	}

	/**
	 * Builds the placeholder item: a fresh album whose id is -1, the value isAddAlbumItem checks
	 * for.
	 */
	public static ResultAlbumSingle.Album getAddAlbumItem() {
		ResultAlbumSingle.Album album = new ResultAlbumSingle.Album();
		album.setAlbum_id(-1);
		return album;
	}
	
	public static boolean isAddAlbumItem(ResultAlbumSingle.Album album) {
		// Null is never the add item, but any album whose id is -1 is treated as one.
		return album != null && album.getAlbum_id() == -1;
	}
	
	static class ViewHolder {
		TextView titleTv;
		TextView imageCountTv;
		ImageView thumbIv;
		ImageView deleteIv;

	}
}
