/*
 * Shows a VIP membership page made of a banner image, sized to the screen width, and a WebView
 * that loads a payment URL signed with the stored member's uid, token and a timestamp. initView
 * runs from init and looks up both views. setPayUrl and setBanner then depend on those views, so
 * they must be called after init. When the WebView starts loading a shop VIP page ending in php,
 * that page opens in a separate web view screen and this WebView reloads the signed pay URL.
 * onDestroy destroys the WebView and detaches it from its parent.
 */
package com.brilemex.child.fragment;

import android.graphics.Bitmap;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MD5;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class VipMemberOpenFragment extends BaseFragment {
	
	private static final String TAG = "childedu.VipMemberOpenFragment";
	
	private ImageView mBanner;
    private WebView mWebview;
    /**
     * Static, so every instance shares the last signed URL, and onPageStarted reloads this value.
     */
    private static String mPayUrl = "";
	
	@Override
	public void init() {
		initView();
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_vip_member_open;
	}
	
	private void initView() {
		mBanner = (ImageView)mActivity.findViewById(R.id.vip_member_open_banner);
		mWebview = (WebView)mActivity.findViewById(R.id.vip_member_open_fragment_webview);
		
		//Banner:[宽:高 = 640:284] [宽 / 高＝2.253521127(内)]
        double factor = (double)284/640;
        WindowManager wm = mActivity.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
        mBanner.getLayoutParams().width = width;
        // The height keeps the 640:284 ratio: on a 1080-pixel-wide display, 1080 * 0.44375 =
        // 479.25, which is truncated to 479.
        mBanner.getLayoutParams().height = (int)(width * factor);
	}
	
	public void setPayUrl(String url) {
		RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		// Epoch milliseconds as a decimal string; the same string goes into the token hash and the
		// time parameter, so both match.
		String time = String.format("%s",new Date().getTime());
		// Parameters are appended with '&', so the given url must already carry a query string.
		mPayUrl = url+"&uid="+info.uid+"&token="+encryptionToken(info.uid, info.token,time)+"&time="+time+"&ver="+Util.getClientVersion();
		if(!Utilities.getLoginStatus(mActivity))
			mPayUrl+="&is_guest=1";
		mWebview.loadUrl(mPayUrl);
		mWebview.setWebViewClient(new WebViewClient(){  
			  
	            @Override  
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	            	return super.shouldOverrideUrlLoading(view, url);
	            }  
	  
	            @Override  
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {  
	                Log.i(TAG, "onPageStarted open the [%s]",url);
	                // A matching shop VIP page opens in its own web view screen, and this view
	                // goes back to the pay URL so it stays on the payment page.
	                if(url.startsWith("http://shop.example/mobile/vip")&&url.endsWith("php")) {
	                	UIUtil.openWebView(mActivity, "", url, true);
	                	view.loadUrl(mPayUrl);
	                }
	            }  
		}); 
	}
	
	/**
	 * Hashes uid, token and time joined with no separator, so uid "12", token "ab" and time "1000"
	 * hash the bytes of "12ab1000".
	 */
	private String encryptionToken(String uid, String mToken, String timestamp) {  
        //将UID、Token和time三个参数拼接到一起然后md5  
        return MD5.getMessageDigest(String.format("%s%s%s", uid, mToken, timestamp).getBytes());  
    }  
	
	public void setBanner(String url) {
		ImageLoader.getInstance().displayImage(url, mBanner, Utilities.getOptions());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// The parent is read before destroy and then has the view removed; it must be a
		// RelativeLayout or the cast throws.
		RelativeLayout l = (RelativeLayout) mWebview.getParent();
        mWebview.destroy();
        l.removeView(mWebview);
	}
	
	
}
