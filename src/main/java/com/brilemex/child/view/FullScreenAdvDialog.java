/*
 * Builds a dialog that shows an advertisement image with a WebView page below it, sizing each from
 * dp values given to the Builder. Builder.create inflates the layout, loads and sizes the image,
 * wires the close button and the optional image click, and then calls initWebView once mWebView
 * has been found in the layout. initWebView styles and configures the page and loads the url.
 * Every navigation the page starts goes to a helper instead, may send a broadcast for one exact
 * in-app URL, and closes the dialog.
 */
package com.brilemex.child.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilemex.child.helper.AccurateAndHomepageDialogAdvHelper;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页广告弹窗
 */
public class FullScreenAdvDialog extends Dialog {

    /**
     * Log tag used when the page starts a navigation.
     */
    public static final String TAG = "childedu.FullScreenAdvDialog";

    public FullScreenAdvDialog(@NonNull Context context) {
        super(context);
    }

    public FullScreenAdvDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    /**
     * Holds sizes and URLs until create builds the dialog. create fills the dialog field, which
     * the click and WebView callbacks read, so they act on the dialog most recently created by
     * this Builder.
     */
    public static class Builder {
        private View contentView;
        private WebView mWebView;
        private ImageView advIv;
        private String imageLink;
        private int imageWidth;
        private int imageHeight;
        private int mWebViewWidth;
        private int mWebViewHeight;
        /**
         * Optional. When set, tapping the image reports BUTTON_NEGATIVE with the dialog; the tap
         * itself does not dismiss it.
         */
        private DialogInterface.OnClickListener
                negativeButtonClickListener;
        private Context context;
        private String url;
        /**
         * Chooses which broadcast the home category URL sends.
         */
        private boolean isFromHomePagerFrament = true;

        FullScreenAdvDialog dialog;

        /**
         * width and height size the WebView, and imageWidth and imageHeight size the image; all
         * are in dp and pass through Util.dp2px inside create.
         */
        public Builder(Context context, String url, String imageLink, int width, int height,
                       int imageWidth, int imageHeight, boolean isFromHomePagerFrament) {
            this.context = context;
            this.url = url;
            this.imageLink = imageLink;
            this.mWebViewWidth = width;
            this.mWebViewHeight = height;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isFromHomePagerFrament = isFromHomePagerFrament;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }
        /**
         * Create the custom dialog
         */
        @SuppressLint("InflateParams")
        public FullScreenAdvDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new FullScreenAdvDialog(context, R.style.Dialog);

            View layout = inflater.inflate(R.layout.view_full_screen_adv_dialog, null);
            // Content is wrap_content in both directions, so the dialog's size follows the
            // explicit image and WebView sizes set below.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the advertisement image
            advIv = (ImageView) layout.findViewById(R.id.f_adv_iv);
            // The image loads through the shared ImageLoader, and its on-screen size comes from
            // the Builder's values rather than from the loaded picture.
            ImageLoader.getInstance().displayImage(imageLink, advIv, Utilities.getOptions());
            // The cast needs f_adv_iv's parent in the layout to be a RelativeLayout; any other
            // parent throws ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) advIv.getLayoutParams();
            layoutParams.width = Util.dp2px(context, imageWidth);
            layoutParams.height = Util.dp2px(context, imageHeight);
            advIv.setLayoutParams(layoutParams);
            mWebView = (WebView) layout.findViewById(R.id.dialog_webview);

            // set the close button
            layout.findViewById(R.id.f_adv_close_iv).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            // Without a listener no click handler is set on the image.
            if (negativeButtonClickListener != null) {
                layout.findViewById(R.id.f_adv_iv).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                negativeButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }
            //如果有图的广告，则webview置为圆角，否，则用旧的样式
            initWebView(mWebView);
            return dialog;
        }

        private void initWebView(WebView mWebview) {
            mWebview.setBackgroundColor(0);//背景透明
            RelativeLayout.LayoutParams webLayoutParams = (RelativeLayout.LayoutParams) mWebview.getLayoutParams();
            webLayoutParams.height = Util.dp2px(context, mWebViewHeight);
            webLayoutParams.width = Util.dp2px(context, mWebViewWidth);
            // A positive image height pushes the page down by that height and uses the rounded
            // home-pager background; otherwise the page stays at the top with the other rounded
            // background.
            if (Util.dp2px(context, imageHeight) > 0) {
                webLayoutParams.topMargin = Util.dp2px(context, imageHeight);
                mWebview.setBackgroundResource(R.drawable.home_pager_dialog_bg_round);
            } else {
                mWebview.setBackgroundResource(R.drawable.tv_pk_round);
            }

            mWebview.setLayoutParams(webLayoutParams);
            mWebview.getSettings().setDomStorageEnabled(true);
            // Sets a 16 MiB (16,777,216 byte) app cache kept in the app's cache directory;
            // setAppCacheEnabled below turns it on.
            mWebview.getSettings().setAppCacheMaxSize(1024*1024*16);
            mWebview.getSettings().setAppCachePath(context.getCacheDir().getAbsolutePath());
            mWebview.getSettings().setAllowFileAccess(true);
            mWebview.getSettings().setAppCacheEnabled(true);
            mWebview.getSettings().setJavaScriptEnabled(true);
            mWebview.getSettings().setSupportZoom(true);
            mWebview.getSettings().setBuiltInZoomControls(true);
            mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebview.getSettings().setDisplayZoomControls(false);
            // The chrome client only passes progress through to the default handling.
            mWebview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });

            mWebview.setWebViewClient(new WebViewClient() { //等于browser

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true for every URL keeps the WebView itself from navigating; the
                    // helper decides what to open, and the dialog is closed either way.
                    Log.v(TAG, "homePager dialog url = %s", url);

                    AccurateAndHomepageDialogAdvHelper.JudgeURLToNewPage(context, url);

                    // Only this exact string sends a broadcast: ACTION_UNLOCK_MEDIA when the
                    // dialog came from the home pager fragment, ACTION_MAYBE_YOU_LIKE_MEDIA
                    // otherwise.
                    if (url.equals("childedu://home?category=new")) {
                        if (isFromHomePagerFrament) {
                            Intent intent = new Intent("childedu.action.ACTION_UNLOCK_MEDIA");
                            context.sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent("childedu.action.ACTION_MAYBE_YOU_LIKE_MEDIA");
                            context.sendBroadcast(intent);
                        }
                    }
                    dialog.dismiss();
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                }
            });
            // When Util.isNullOrNil reports the url as absent, nothing is loaded and the styled
            // WebView stays empty.
            if(!com.brilemex.child.sdk.Util.isNullOrNil(url)) {
                mWebview.loadUrl(url);
            }
        }
    }
}
