/*
 * Shows a kindergarten's profile and, for managers, lets them edit it: name, address, phone,
 * intro, province and city, plus four banner image slots. onCreate posts one main-thread task that
 * resolves the user's role first, from cache or the permission API, and then loads school info: a
 * cached copy is shown at once and a network refresh always follows. The role decides whether
 * fields are editable, whether the save button shows and whether banner cells react to taps. The
 * role and the data can arrive in either order, so a role update re-renders from mSchoolInfo.
 * Banner edits go through a picker activity and handleAddOneImage, and each slot's state is
 * tracked in mChangeUrlList and mUrlList, which are sent to editSchoolInfo on save.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.alert.AlertPickerActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.entity.ResultSchoolInfo;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 园所信息界面
 * 
 */
public class KindergartenInfoActivity extends NewBaseActivity implements
		View.OnClickListener {
	private static final String TAG = "childedu.KindergartenInfoActivity";
	private Context mContext;
	// 园所名称
	private EditText mKindergartenNameEt;
	// 园所地址
	private EditText mKindergartenAddressEt;
	// 园所电话
	private EditText mKindergartenPhoneEt;
	// 园所介绍
	private EditText mKindergartenIntroEt;
	// 省市
	private EditText mProvinceCityEt;
	// 内容链接
	private TextView contentLinkTv;
	// 广告图片
	private GridLayout mBannerGL;
	// 园所id
	private int mSchoolId;
	// 省市
	private String mProvince;
	private String mCity;
	/**
	 * Only 1 and 2 count as manager (see isManager); it stays 0 until a role is loaded, so the
	 * screen starts out read-only.
	 */
	private int mRole_id;
	/**
	 * Holds one entry per banner slot, always four after a render: the local path of a newly
	 * chosen image, or "" when the slot is unchanged or was deleted.
	 */
	private List<String> mChangeUrlList;
	/**
	 * Holds one entry per banner slot: whether the slot currently holds an image, either from the
	 * server or newly picked.
	 */
	private List<Boolean> mUrlList;
	private View.OnClickListener mDeleteListener;
	private View.OnClickListener mAddOrUpdateListener;
	// Last school info shown, so the banner cells can be rebuilt once the role is known
	private ResultSchoolInfo mSchoolInfo;
	/**
	 * This key is shared by the read in getData, the write after a network load and the removal
	 * after a successful save.
	 */
	private static final String CACHE_KEY ="cache_key_school_info";
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_kindergarten_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setHeaderTitle(R.string.garden_info);
		mKindergartenNameEt = (EditText) findViewById(R.id.kindergarten_name_et);
		mKindergartenAddressEt = (EditText) findViewById(R.id.kindergarten_address_et);
		mKindergartenIntroEt = (EditText) findViewById(R.id.kindergarten_intro_et);
		mKindergartenPhoneEt = (EditText) findViewById(R.id.kindergarten_phone_et);
		mProvinceCityEt = (EditText) findViewById(R.id.kindergarten_province_city_et);
		mBannerGL = (GridLayout) findViewById(R.id.kindergarten_into_banner_gl);
		contentLinkTv=(TextView)findViewById(R.id.content_link_tv);
		contentLinkTv.setOnClickListener(this);
		// Only when a micro-site link is configured does the text view show a sentence ending with
		// an address built from the link's "id" parameter. The span starts at offset 30, which is
		// the space just before that address, so only the address part is styled.
		if(!Util.isNullOrNil(ConstantCode.SCHOOL_MICRO_NET_LINKk)){
			String str="更详细的信息和功能（招生功能、园所主页等）请在校园微网中查看 https://shop.school-app.example/mobile/school_home.php?id="+Utilities.getURLParameterValue(ConstantCode.SCHOOL_MICRO_NET_LINKk, "id");
			SpannableString sps = new SpannableString(str);
			Utilities.ChangeSpanStr(30,str.length(), true, sps);
			contentLinkTv.setText(sps);
		}
		
		
		// 选择省市点击事件
		mProvinceCityEt.setOnClickListener(this);
		setHeaderRightButton(R.string.confirm_and_save, 0, this);
		// The save button stays hidden until updateUIByRoleIdData confirms a manager role.
		setHeaderRightButtonVisibility(View.GONE);
		// 获取角色
		MyHandlerThread.postToMainThread(new Runnable() {

			@Override
			public void run() {
				// 获取权限
				getPermissionInfo();
				// 数据
				getData();
			}
		});
		// 删除图片监听器
		mDeleteListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the slot position set in addGridLayout. This listener is only
				// attached for managers, who get all four cells, so the child index equals the
				// slot number.
				int position = (Integer) v.getTag();
				View view = mBannerGL.getChildAt(position);
				RelativeLayout bannerRL = (RelativeLayout) view
						.getTag(R.id.tag_item);
				ImageView addIv = (ImageView) view.getTag(R.id.tag_item_1);
				if (bannerRL != null && addIv != null) {
					bannerRL.setVisibility(View.GONE);
					addIv.setVisibility(View.VISIBLE);
					// Marks the slot empty and drops any pending local path, so a later save
					// reports the slot as removed.
					mUrlList.set(position, false);
					mChangeUrlList.set(position, "");
				}
			}
		};
		// 添加或者修改图片点击事件
		mAddOrUpdateListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				Intent i = new Intent(mContext, AlertButtonActivity.class);
				// Request code 3 is handled in onActivityResult. The position extra lets the
				// result say which slot to fill, and max_count 1 limits the pick to a single
				// image.
				i.putExtra("module_code", 3);
				i.putExtra("count", 0);
				i.putExtra("max_count", 1);
				i.putExtra("position", position);
				startActivityForResult(i, 3);
			}
		};

	}

	private void getPermissionInfo() {
		ResultPermissionInfo result = null;
		try {
			result = (ResultPermissionInfo) ApplicationHolder.getInstance()
					.getACache().getAsObject("cache_key_permissions_info");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A cached permission result skips the network call and applies the role straight away,
		// before getData runs.
		if (null != result && null != result.getData()) {
			// 获取权限 
			mRole_id = result.getData().getRole_id();
			updateUIByRoleIdData();
		} else {
			API.getPermissionInfo(Utilities.getUtypeInSchool(mContext),
					new CallBack<ResultPermissionInfo>() {

						@Override
						public void prepare(String url, AjaxParams params) {

						}

						@Override
						public void success(ResultPermissionInfo t) {
							if (null != t && null != t.getData()) {
								// The result is cached under the same key read above, with an
								// expiry value of 900, so later openings within that window skip
								// this request.
								ApplicationHolder
								.getInstance()
								.getACache()
								.put("cache_key_permissions_info", t, 900);
								mRole_id = t.getData().getRole_id();
								updateUIByRoleIdData();
							} else {
								Log.v(TAG,
										"get permissionInfo success, but data null");
							}
						}

						@Override
						public void failure(int retCode, AppException e) {
							Log.v(TAG, "get permissionInfo failure, errorCode = "
									+ e.getCode() + "; errorMsg = "
									+ e.getErrorMessage());

						}

						@Override
						public void end() {
							

						}
					});

		}
	}

	// 更新ui
	private void updateUIByRoleIdData() {
		// 管理员
		if (isManager()) {
			setHeaderRightButtonVisibility(View.VISIBLE);
			mKindergartenNameEt.setEnabled(true);
			mProvinceCityEt.setEnabled(true);
			mKindergartenPhoneEt.setEnabled(true);
			mKindergartenAddressEt.setEnabled(true);
			mKindergartenIntroEt.setEnabled(true);
			// Rebuild the banner cells with manager rules if data arrived before the role
			if (null != mSchoolInfo) {
				updataUIByData(mSchoolInfo);
			}

		} else {
			// 非管理员
			setHeaderRightButtonVisibility(View.GONE);
			// Hints are cleared so that empty read-only fields don't show input prompts to
			// non-managers.
			mKindergartenNameEt.setEnabled(false);
			mKindergartenNameEt.setHint("");
			mProvinceCityEt.setEnabled(false);
			mProvinceCityEt.setHint("");
			mKindergartenPhoneEt.setEnabled(false);
			mKindergartenPhoneEt.setHint("");
			mKindergartenAddressEt.setEnabled(false);
			mKindergartenAddressEt.setHint("");
			mKindergartenIntroEt.setEnabled(false);
			mKindergartenIntroEt.setHint("");
		}
	}

	/**
	 * name:是否是园所管理员
	 */
	private boolean isManager() {
		boolean isManager = false;
		// For example, role 3 or the default 0 returns false, and every later check then keeps the
		// fields, banners and save path locked.
		if (mRole_id == 1 || mRole_id == 2) {
			isManager = true;
		}
		return isManager;
	}

	private void getData() {
		ResultSchoolInfo result = null;
		try {
			result = (ResultSchoolInfo) ApplicationHolder.getInstance()
					.getACache().getAsObject(CACHE_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A cached copy is rendered immediately, but the network request below is sent either way,
		// and its result overwrites the screen.
		if (null != result && null != result.getData()) {
			// 根据数据更新ui
			updataUIByData(result);
		}
		API.getSchoolInfo(Utilities.getUtypeInSchool(mContext),
				new CallBack<ResultSchoolInfo>() {

					@Override
					public void prepare(String url, AjaxParams params) {
						showCancelableLoadingProgress();

					}

					@Override
					public void success(ResultSchoolInfo t) {
						if (null != t && null != t.getData()) {
							 updataUIByData(t);
							 ApplicationHolder
							 .getInstance()
							 .getACache()
							 .put(CACHE_KEY,
							 t, 180);
						} else {
							Log.i(TAG,
									"get school info success, but data null");
						}
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG, "getSchoolInfo failure, code = " + e.getCode()
								+ ", errorMsg = " + e.getErrorMessage());
						// On failure, whatever the cache already showed stays on screen.
						Utilities.showShortToast(mContext, e.getErrorMessage());

					}

					@Override
					public void end() {
						dismissLoadingProgress();
					}
				});
	}

	/**
	 * name:根据数据更新ui
	 * 
	 * @param t
	 */
	private void updataUIByData(ResultSchoolInfo t) {
		if (null != t && null != t.getData()) {
			// The last rendered result is kept so that a role arriving later can rebuild the
			// banner cells with manager rules.
			mSchoolInfo = t;
			mSchoolId = t.getData().getSchool_id();
			mProvince = Util.nullAsNil(t.getData().getProvince());
			mCity = Util.nullAsNil(t.getData().getCity());
			mKindergartenNameEt.setText(Util.nullAsNil(t.getData().getName()));
			mKindergartenAddressEt.setText(Util.nullAsNil(t.getData()
					.getAddress()));
			mKindergartenPhoneEt.setText(Util
					.nullAsNil(t.getData().getPhone()));
			mKindergartenIntroEt
					.setText(Util.nullAsNil(t.getData().getIntro()));
			mProvinceCityEt.setText(mProvince + " " + mCity);
			// Both lists are rebuilt on every render, so any banner picks or deletions not yet
			// saved are discarded when fresh data arrives.
			mChangeUrlList = new ArrayList<String>();
			mUrlList = new ArrayList<Boolean>();
			ResultSchoolInfo.SchoolInfo.BannerImage banner = t.getData().getBanner();
			for (int i = 0; i < 4; i++) {
				mChangeUrlList.add("");
			}
			if (null != banner) {
				// Old cells are removed first so that a second render, after cache and then
				// network, does not stack duplicate cells.
				mBannerGL.removeAllViews();
				addGridLayout(0, banner.getBanner1());
				addGridLayout(1, banner.getBanner2());
				addGridLayout(2, banner.getBanner3());
				addGridLayout(3, banner.getBanner4());
				// For example, if only banner1 and banner3 are set, mUrlList becomes [true, false,
				// true, false] while mChangeUrlList stays four empty strings.
				mUrlList.add(!Util.isNullOrNil(banner.getBanner1()));
				mUrlList.add(!Util.isNullOrNil(banner.getBanner2()));
				mUrlList.add(!Util.isNullOrNil(banner.getBanner3()));
				mUrlList.add(!Util.isNullOrNil(banner.getBanner4()));
			}
		}
	}

	private void addGridLayout(int position, String banner) {
		// Only slots 0 to 3 exist, matching the four banners and the four list entries.
		if (position > 3 || position < 0) {
			return;
		}
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_banner_image, mBannerGL, false);
		ImageView bannerIv = (ImageView) view
				.findViewById(R.id.item_banner_image_iv);
		ImageView deleteIv = (ImageView) view
				.findViewById(R.id.item_banner_image_delete_iv);
		ImageView addIv = (ImageView) view
				.findViewById(R.id.item_banner_image_add_iv);
		RelativeLayout bannerRL = (RelativeLayout) view
				.findViewById(R.id.item_banner_image_rl);
		// A slot with a URL shows the loaded image; an empty slot shows only the add placeholder.
		if (!Util.isNullOrNil(banner)) {
			bannerRL.setVisibility(View.VISIBLE);
			addIv.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(banner, bannerIv,
					Utilities.getOptions());
		} else {
			bannerRL.setVisibility(View.GONE);
			addIv.setVisibility(View.VISIBLE);
		}
		bannerIv.setTag(position);
		// Only managers get tap handlers. For non-managers, listeners are cleared and the delete
		// icon is hidden.
		if (isManager()) {
			bannerIv.setOnClickListener(mAddOrUpdateListener);
		} else {
			bannerIv.setOnClickListener(null);
		}
		addIv.setTag(position);
		if (isManager()) {
			addIv.setOnClickListener(mAddOrUpdateListener);
		} else {
			addIv.setOnClickListener(null);
		}
		deleteIv.setTag(position);
		if (isManager()) {
			deleteIv.setOnClickListener(mDeleteListener);
		} else {
			deleteIv.setVisibility(View.GONE);
			deleteIv.setOnClickListener(null);
		}
		// These tagged sub-views let the delete listener and handleAddOneImage find a cell's parts
		// from its child index alone.
		view.setTag(R.id.tag_item, bannerRL);
		view.setTag(R.id.tag_item_1, addIv);
		view.setTag(R.id.tag_item_2, bannerIv);
		// Non-managers get only the cells that have an image, so they see no empty placeholders.
		// Managers get all four. For example, a non-manager with banners 1 and 3 sees two cells at
		// child indices 0 and 1.
		if (!Util.isNullOrNil(banner)) {
			if (!isManager()) {
				mBannerGL.addView(view);
			}
		}
		if (isManager()) {
			mBannerGL.addView(view);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != data) {
			// Request 15 comes from selectProvinceCity and returns a "city" array read as province
			// at index 0 and city at index 1. This branch runs whenever data is present, whatever
			// the result code.
			if (requestCode == 15) {
				String[] citys = data.getStringArrayExtra("city");
				if (citys != null) {
					mProvince = Util.nullAsNil(citys[0]);
					mCity = Util.nullAsNil(citys[1]);
					mProvinceCityEt.setText(mProvince + " " + mCity);

				}
			}
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			/** 一个图片 */
			case 3:
				// Mode 4 carries a single path, orientation and slot in the extras bundle; the
				// position defaults to -1 if missing.
				int mode = data.getIntExtra("avatar", 0);
				if (mode == 4) {
					Bundle b = data.getExtras();
					String picPath = b.getString("img_path");
					int position = b.getInt("position", -1);
					int orientation = b.getInt("orientation");
					handleAddOneImage(picPath, orientation, position);
				}
				else if (mode == 5) {
					ArrayList<String> resultList = data
							.getStringArrayListExtra("img_path");
					ArrayList<Integer> itemList = data
							.getIntegerArrayListExtra("item_list");
					int position = data.getIntExtra("position", -1);
					// Mode 5 is accepted only when exactly one path comes back with a matching
					// item list. The item value is passed on as the orientation.
					if (resultList != null && itemList != null
							&& resultList.size() == itemList.size()
							&& resultList.size() == 1) {
						for (int i = 0; i < resultList.size(); i++) {
							handleAddOneImage(resultList.get(i),
									itemList.get(i), position);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in a fixed order and stop at the first failure: manager role, then non-empty
		// name, address and phone, then phone format, then no underscore in name or address. The
		// intro may be empty.
		case R.id.header_common_right_btn:
			// 名称
			String name = mKindergartenNameEt.getText().toString().trim();
			// 地址
			String address = mKindergartenAddressEt.getText().toString().trim();
			// 电话
			String phone = mKindergartenPhoneEt.getText().toString().trim();
			// 介绍
			String intro = mKindergartenIntroEt.getText().toString().trim();
			// 非园所管理员返回
			if (!isManager()) {
				Utilities.showShortToast(mContext, R.string.not_manager);
				return;
			}
			// 验证数据
			if (Util.isNullOrNil(name)) {
				Utilities.showShortToast(mContext,
						R.string.please_input_kindergarten_name);
				return;
			}
			if (Util.isNullOrNil(address)) {
				Utilities.showShortToast(mContext,
						R.string.please_input_kindergarten_address);
				return;
			}
			if (Util.isNullOrNil(phone)) {
				Utilities.showShortToast(mContext, R.string.please_input_phone);
				return;
			}
			if (!Utilities.judgeTelephoneFormat(phone)) {
				Utilities.showShortToast(mContext, R.string.wrong_phone_format);
				return;
			}

			if (name.contains("_")) {
				Utilities.showShortToast(mContext,
						R.string.some_special_chars_tip);
				return;
			}
			if (address.contains("_")) {
				Utilities.showShortToast(mContext,
						R.string.some_special_chars_tip);
				return;
			}
			// The per-slot lists go along with the fields, so the server receives both new local
			// image paths and which slots are filled.
			API.editSchoolInfo(Utilities.getUtypeInSchool(mContext), mSchoolId,
					name, address, phone, intro, Util.nullAsNil(mProvince),
					Util.nullAsNil(mCity), mChangeUrlList, mUrlList,
					new CallBack<ResultBase>() {

						@Override
						public void prepare(String url, AjaxParams params) {
							showCancelableLoadingProgress();
						}

						@Override
						public void success(ResultBase t) {
							Log.i(TAG, "editSchoolInfo success");
							// The new name is also stored in the account preferences, so other
							// screens reading that key see it.
							Utilities.saveStringToAccountSharedPreferences(
									mContext,
									"preferences_seller_kindergarten",
									name);
							Utilities.showShortToast(mContext,
									R.string.modify_success);
							// 刷新数据
							ApplicationHolder.getInstance().getACache().remove(CACHE_KEY);
							finish();
						}

						@Override
						public void failure(int retCode, AppException e) {
							Utilities.showShortToast(mContext,
									getString(R.string.modify_failure) + ":"
											+ e.getErrorMessage());
							Log.e(TAG,
									"editSchoolInfo failure, code =  %s, errorMsg = %s",
									e.getCode(), e.getErrorMessage());
						}

						@Override
						public void end() {
							dismissLoadingProgress();
						}
					});
			break;
		case R.id.kindergarten_province_city_et:
			selectProvinceCity(v);
			break;
			case R.id.content_link_tv:
				// Tapping the link opens the configured micro-site link in a web view, not the
				// address shown in the text.
				if(!Util.isNullOrNil(ConstantCode.SCHOOL_MICRO_NET_LINKk)){
					UIUtil.openWebView(this, "", ConstantCode.SCHOOL_MICRO_NET_LINKk);
				}
				break;
		default:
			break;
		}
	}

	/**
	 * 选择省市
	 * 
	 * @param view
	 */
	public void selectProvinceCity(View view) {

		Intent i = new Intent(this, AlertPickerActivity.class);
		// Request code 15 ties the picker's result to the province and city branch of
		// onActivityResult.
		i.putExtra("module_code", 15);
		startActivityForResult(i, 15);
	}

	/**
	 * name:添加一个图片
	 * 
	 * @param picPath
	 * @param position
	 */
	private void handleAddOneImage(String picPath, int orientation, int position) {
		File mFileDir;
		String outputPicPath = null;
		// If external storage is not mounted, the image is written under the app's internal files
		// directory. Otherwise it goes under external storage. Both use the same subfolder.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 如果SD卡不存在或无法使用，则使用File系统
			String mPath = getFilesDir().getAbsolutePath();
			mFileDir = new File(mPath, "/61learn/upload_images");
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}
			// The file name depends only on the slot, for example upload_pic2.jpg for slot 2, so
			// picking again for the same slot overwrites the earlier file.
			outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic"
					+ position + ".jpg";
		} else {
			// 如果SD卡存在，则使用SD卡
			String mSdcardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			mFileDir = new File(mSdcardPath, "/61learn/upload_images");
			// 没有此文件夹则创建
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}
			// 输出文件路径
			outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic"
					+ position + ".jpg";
		}
		// 按照指定大小裁剪图片
		Bitmap bm = Utilities.createBitmapFile(picPath, outputPicPath, 680,
				720, orientation);
		// 创建.nomedia文件
		Utilities.createNomediaFile(mFileDir.getAbsolutePath());
		// If no bitmap was produced, or it has zero row bytes, a toast is shown and the slot and
		// both lists are left unchanged.
		if (bm == null || bm.getRowBytes() == 0) {
			Utilities.showShortToast(this, "没有选择到图片或者图片为空");
			return;
		}
		if (!Util.isNullOrNil(outputPicPath)) {
			// The child index equals the slot only in the manager layout, where all four cells are
			// added in order.
			View view = mBannerGL.getChildAt(position);
			RelativeLayout bannerRL = (RelativeLayout) view
					.getTag(R.id.tag_item);
			ImageView addIv = (ImageView) view.getTag(R.id.tag_item_1);
			ImageView bannerIv = (ImageView) view.getTag(R.id.tag_item_2);
			if (bannerRL != null && addIv != null && bannerIv != null) {
				bannerRL.setVisibility(View.VISIBLE);
				addIv.setVisibility(View.GONE);
				bannerIv.setImageBitmap(bm);
				// Records the new local path and marks the slot filled; the server only receives
				// this when the profile is saved.
				mChangeUrlList.set(position, outputPicPath);
				mUrlList.set(position, true);
			}
		}
	}
}
