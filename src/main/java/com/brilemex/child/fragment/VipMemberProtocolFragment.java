/*
 * Shows the VIP membership protocol's banner picture. setBanner may be called before init has
 * found the image view; the address is then kept in mPendingBanner and init shows it once the view
 * exists, so the two calls can come in either order.
 */
package com.brilemex.child.fragment;

import android.widget.ImageView;

import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 会员协议: the terms of the VIP membership under the protocol's banner.
 */
public class VipMemberProtocolFragment extends BaseFragment {

    private static final String TAG = "childedu.VipMemberProtocolFragment";

    private ImageView mBannerIv;
    private String mPendingBanner;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_vip_member_protocol;
    }

    @Override
    public void init() {
        mBannerIv = (ImageView) mRootView.findViewById(R.id.vip_member_protocol_banner_iv);
        if (mPendingBanner != null) {
            setBanner(mPendingBanner);
        }
    }

    public void setBanner(String url) {
        if (mBannerIv == null) {
            mPendingBanner = url;
            return;
        }
        mPendingBanner = null;
        // A null or empty address loads nothing, so the banner keeps what it showed before.
        if (!Util.isNullOrNil(url)) {
            ImageLoader.getInstance().displayImage(url, mBannerIv, Utilities.getOptions());
        }
    }
}
