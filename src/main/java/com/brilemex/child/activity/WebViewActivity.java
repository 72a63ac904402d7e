/*
 * Hosts an in-app browser that loads the URL from the intent and intercepts its navigation.
 * Custom-scheme links start share, payment, invite, QR-scan and queued-download flows. Document
 * links are fetched into a cache folder and handed to a viewer app. File-chooser requests are
 * answered from album or system picker results. The main-thread Handler drives cached-document
 * downloads through remind, download, downloaded and exception steps, while worker runnables do
 * the network I/O and post back to it. Payment state recorded when a pay link is handled is read
 * by the pay-response receiver, which loads a paid-status page and may close the activity.
 */
package com.brilemex.child.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppConfig;
import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.download.DownloadDBHelper;
import com.brilemex.child.download.DownloadManager;
import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultInviteFriendInfo;
import com.brilemex.child.helper.AccurateAndHomepageDialogAdvHelper;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.scanner.ui.ScannerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.PostUtil;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.widget.ScrollWebView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zennotra.kindergarten.audio.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

import org.apache.android.media.MD5;

/**
 * Single activity that owns the WebView, its clients, both broadcast receivers and all picker and
 * download state; it is its own click listener for the header and "more" panel views.
 */
public class WebViewActivity extends NewBaseActivity implements View.OnClickListener {
    private Context mContext;

    private Button mAttendanceBtn;
    private TextView mAttendanceTv;

    private Handler mHandler;

    private static final String TAG = "childedu.WebViewActivity";

    /**
     * Document type codes are chosen from a link's extension in shouldOverrideUrlLoading.
     * getModifyName uses them to pick the cached file suffix, and openApplication uses them to
     * pick the MIME type.
     */
    private final static int DOCUMENT_TYPE_DOC = 1;//word文档
    private final static int DOCUMENT_TYPE_EXCEL = 2;//excel文档
    private final static int DOCUMENT_TYPE_PPT = 3;//ppt文档
    private final static int DOCUMENT_TYPE_PDF = 4;//pdf文档
    private final static int DOCUMENT_TYPE_TXT = 5;//txt文档

    /**
     * Shared cache root. The document subfolder under it is created on demand just before a cached
     * file name is built.
     */
    private static File mRootCacheFile = new File(AppConfig.CACHE_FOLDER);
    private static String mDocumentDir = "document";//文档缓存文件下载目录
    /**
     * Message codes for mHandler. REMIND asks for confirmation before a large download, DOWNLOAD
     * starts the copy, DOWNLOADED opens the finished file, and EXCEPTION hides the loading dialog
     * and shows a network error toast.
     */
    private final static int WHAT_REMIND = 10;//提示消息
    private final static int WHAT_EXCEPTION = 20;//异常消息
    private final static int WHAT_DOWNLOAD = 30;//开始下载文件
    private final static int WHAT_DOWNLOADED = 40;//已下载并打开文件
    /**
     * Static, so every instance shares it. Zero means no document type was chosen, and
     * openApplication then does nothing. It is set just before getModifyName runs and read again
     * when a download completes and the file is opened.
     */
    private static int mDocumentType = 0;

    /**
     * Pending file-chooser callbacks: a single Uri for the legacy openFileChooser path and a Uri
     * array for onShowFileChooser. Each is cleared after its result is delivered. While
     * mUploadMessage is non-null, further legacy requests are ignored.
     */
    ValueCallback<Uri> mUploadMessage;
    ValueCallback<Uri[]> mUploadMessageAboveL;
    private ImageView closeIv;
    /**
     * Passed to the album picker as max_count and count. With a maximum of 1, one image is picked
     * per request.
     */
    private int mMaxCount = 1;
    private int mCurrentCount;

    private IWXAPI mApi;

    /**
     * Set to true right after a pay request is sent, together with the order sn taken from the
     * link. wxPayReceiver acts only while this is true and the sn is non-empty, then resets it.
     */
    boolean mWaitingWxPay = false;
    String mPayingOrderSn;

    /**
     * Written by the loading dialog's cancel listener and checked on every buffer read by the
     * download worker. When it is set, the partial file is deleted and the copy loop stops.
     */
    private boolean mCancelDownload = false; // 取消下载标志

    /**
     * Page URL taken from a scan link's url parameter and reported with a scanned code. When it is
     * empty, the WebView's current URL is used instead.
     */
    private String mScanJumpUrl = "";

    /**
     * Incremented per processed upload image so each copy gets its own name, upload_pic_1.jpg,
     * upload_pic_2.jpg and so on.
     */
    private int mCount = 0;

    private ImageView newShareIv;

    private RelativeLayout rlHeader;
    private boolean isShowWebTitle = false;

    protected int getContainerLayout() {
        return R.layout.activity_webview;
    }

    /**
     * Read from the is_out_link extra. When true, page titles never overwrite the header, and the
     * share and more buttons are hidden in favour of a refresh button.
     */
    private boolean isOutLink = false;
    private TextView mTitleTv;
    private TextView mCloseWebTv;
    private TextView mRefreshTv;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderAreaGone();
        // The payment API object is created with one of two app ids, chosen by
        // Util.isKindergarten.
        if (Util.isKindergarten(this)){
            mApi = WXAPIFactory.createWXAPI(this, "YOUR_KINDERGARTEN_WX_APP_ID", false);
        } else {
            mApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        }

        closeIv = (ImageView) findViewById(R.id.close_iv);
        newShareIv = (ImageView) findViewById(R.id.new_share);
        newShareIv.setOnClickListener(this);
        rlHeader = (RelativeLayout) findViewById(R.id.header);
        mProgressBar = (ProgressBar) findViewById(R.id.pb);
        mLoadingPB = (ProgressBar) findViewById(R.id.progressBar);
        mWebview = (ScrollWebView) findViewById(R.id.webview);
        mTitleTv = (TextView) findViewById(R.id.title);
        mCloseWebTv = (TextView) findViewById(R.id.close_web_tv);
        mRefreshTv = (TextView) findViewById(R.id.refresh_tv);
        mWebviewFl = (FrameLayout) findViewById(R.id.webview_fl);

        mCloseWebTv.setOnClickListener(this);
        mRefreshTv.setOnClickListener(this);
        findViewById(R.id.webview_share_tv).setOnClickListener(this);
        moreIv = (ImageView) findViewById(R.id.more_iv);
        moreIv.setOnClickListener(this);
        moreRl = (RelativeLayout) findViewById(R.id.more_rl);
        moreRl.setOnClickListener(this);
        shareLl = (LinearLayout) findViewById(R.id.share_ll);
        shareLl.setOnClickListener(this);
        refreshLl = (LinearLayout) findViewById(R.id.refresh_ll);
        refreshLl.setOnClickListener(this);
        moreCancelTv = (TextView) findViewById(R.id.more_cancel_tv);
        moreCancelTv.setOnClickListener(this);

        // The top bar starts visible with range 0..100 so it can take the WebView's load
        // percentage directly in onProgressChanged.
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setMax(100);
        mWebview.getSettings().setDomStorageEnabled(true);
        // App cache is capped at 1024 * 1024 * 16 = 16,777,216 bytes and stored in the app's
        // internal cache directory.
        mWebview.getSettings().setAppCacheMaxSize(1024 * 1024 * 16);
        mWebview.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        mWebview.getSettings().setAllowFileAccess(true);
        mWebview.getSettings().setAppCacheEnabled(true);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setSupportZoom(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebview.getSettings().setDisplayZoomControls(false);

        mAttendanceBtn = (Button) this.findViewById(R.id.attendance_photo_btn);
        mAttendanceBtn.setOnClickListener(this);
        mAttendanceTv = (TextView) this.findViewById(R.id.attendance_photo_tv);
        mAttendanceTv.setOnClickListener(this);

        // Created in onCreate, so handleMessage runs on the main thread. Worker runnables in
        // downloadFile and download report only through this handler.
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg != null) {
                    switch (msg.what) {
                        case WHAT_REMIND:
                            // obj is the MessageInfo built by downloadFile. Confirming re-posts
                            // the same object as WHAT_DOWNLOAD, and cancelling drops it, so
                            // nothing is downloaded.
                            final MessageInfo messageInfo = (MessageInfo) msg.obj;
                            CustomDialog.Builder builder = new CustomDialog.Builder(
                                    mContext);
                            builder.setMessage(mContext.getString(R.string.download_document_tip));
                            builder.setTitle("");
                            builder.setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            Message message = new Message();
                                            message.what = WHAT_DOWNLOAD;
                                            message.obj = messageInfo;
                                            mHandler.sendMessage(message);
                                        }
                                    });

                            builder.setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            CustomDialog customDialog = builder.create();
                            // Touches outside the dialog don't dismiss it, so only the two buttons
                            // end the prompt.
                            customDialog.setCanceledOnTouchOutside(false);
                            customDialog.show();
                            break;
                        case WHAT_EXCEPTION:
                            //隐藏wait框
                            dismissLoadingProgress();
                            Utilities.showLongToast(mContext,
                                    R.string.network_error);
                            break;
                        case WHAT_DOWNLOAD:
                            MessageInfo info = (MessageInfo) msg.obj;
                            download(info);
                            break;
                        case WHAT_DOWNLOADED:
                            // Sent by the download worker after the copy loop ends, including
                            // after a cancel. In that case the file was already deleted, so
                            // openApplication finds it missing and returns.
                            dismissLoadingProgress();
                            MessageInfo downloadFileInfo = (MessageInfo) msg.obj;
                            File file = downloadFileInfo.targetFile;
                            openApplication(file);
                            break;
                    }
                }
            }
        };

        // Appends " AndroidChildedu/" plus the package versionName to the default user agent. If
        // the package lookup throws, the default user agent is kept.
        String version = null;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
            String uaStr = Util.nullAsNil(mWebview.getSettings().getUserAgentString());
            mWebview.getSettings().setUserAgentString(uaStr + " AndroidChildedu/" + version);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "exception in p1 , %s", e.getMessage());
        }

        mWebview.setWebChromeClient(new MyWebChromeClient());
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Log.v(TAG, "shouldOverrideUrlLoading = " + url + "; mPayingOrderSn = " + mPayingOrderSn);
                boolean ret = false;
                // For this one rule page, the header takes the title of the page currently shown,
                // before the navigation happens.
                if (url.equals("http://www.kidsite.example/index/invite/rule.html")) {
                    mTitleTv.setText(view.getTitle());
                }
                //如果是substantial的链接,且是未登录状态,跳转到登录界面.
                boolean isSub = url.contains("kidsite") && (url.contains("user.php") || url.contains("user.html") || url.contains("flow.php") || url.contains("flow.html") || url.contains("61checklogin"));
                if (!Utilities.getLoginStatus(mContext) && isSub) {
                    mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
                    return true;
                }

                // The lower-cased copy is used only for the extension tests below. Parsing uses
                // the original url so query values keep their case.
                String tempUrl = url.toLowerCase();
                Log.i(TAG, "shouldOverrideUrlLoading %s", url);
                if (url.contains("appblacklists.kidsite")) {// 过滤掉不加载的链接
                    Log.e(TAG, "stop jump %s", url);
                    return true;
                } else if (url.startsWith("alipays://platformapi/startApp")) {
                    // Links in the pay app's own scheme go to PostUtil.go2Url instead of the
                    // WebView.
                    PostUtil.go2Url(WebViewActivity.this, url);
                    return true;
                } else if (url.startsWith("childedu://")) {
                    // Share link: the title, content, url, img and sflag query values become
                    // AlertShareActivity extras. Missing values become empty strings through
                    // nullAsNil.
                    if (url.startsWith("childedu://share")) {
                        final Uri uri = Uri.parse(url);
                        if (uri == null) {
                            return false;
                        }
                        Log.i(TAG, "share title=%s, content=%s, url=%s, img=%s",
                                Util.nullAsNil(uri.getQueryParameter("title")),
                                Util.nullAsNil(uri.getQueryParameter("content")),
                                Util.nullAsNil(uri.getQueryParameter("url")),
                                Util.nullAsNil(uri.getQueryParameter("img")));
                        MyHandlerThread.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(WebViewActivity.this, AlertShareActivity.class);
                                i.putExtra("ShareTitle", Util.nullAsNil(uri.getQueryParameter("title")));
                                i.putExtra("ShareContent", Util.nullAsNil(uri.getQueryParameter("content")));
                                i.putExtra("ShareUrl", Util.nullAsNil(uri.getQueryParameter("url")));
                                i.putExtra("ShareImg", Util.nullAsNil(uri.getQueryParameter("img")));
                                i.putExtra("ShareFlag", Util.nullAsNil(uri.getQueryParameter("sflag")));
                                WebViewActivity.this.startActivity(i);
                            }
                        });
                        return true;
                    } else if (url.startsWith("childedu://home")) {
                        finish();
                        return true;
                    } else if (url.startsWith("childedu://wxpay")) {
                        Uri uri = Uri.parse(url);
                        if (uri == null) {
                            return false;
                        }
                        String appid = Util.nullAsNil(uri.getQueryParameter("appid"));
                        String noncestr = Util.nullAsNil(uri.getQueryParameter("noncestr"));
                        String pkg = Util.nullAsNil(uri.getQueryParameter("package"));
                        String partnerid = Util.nullAsNil(uri.getQueryParameter("partnerid"));
                        String prepayid = Util.nullAsNil(uri.getQueryParameter("prepayid"));
                        String timestamp = Util.nullAsNil(uri.getQueryParameter("timestamp"));
                        String sign = Util.nullAsNil(uri.getQueryParameter("sign"));
                        Log.i(TAG, "wxpay appid=%s, noncestr=%s, package=%s, partnerid=%s, prepayid=%s, timestamp=%s, sign=%s",
                                appid, noncestr, pkg, partnerid, prepayid, timestamp, sign);
                        if (Util.isNullOrNil(appid) || Util.isNullOrNil(noncestr)
                                || Util.isNullOrNil(pkg) || Util.isNullOrNil(partnerid)
                                || Util.isNullOrNil(prepayid) || Util.isNullOrNil(timestamp)
                                || Util.isNullOrNil(sign)) {
                            Utilities.showLongToast(mContext, R.string.wx_pay_params_error);
                            return false;
                        }
                        PayReq req = new PayReq();
                        req.appId = appid;
                        req.partnerId = partnerid;
                        req.prepayId = prepayid;
                        req.nonceStr = noncestr;
                        req.timeStamp = timestamp;
                        req.packageValue = pkg;
                        req.sign = sign;
                        mApi.sendReq(req);
                        // The waiting flag and sn are set only after sendReq, so the receiver
                        // pairs its response with this order.
                        mWaitingWxPay = true;
                        mPayingOrderSn = Util.nullAsNil(uri.getQueryParameter("sn"));
                        return true;
                    } else if (url.startsWith("childedu://invite")) {
                        // The loading dialog shown here is dismissed in success, which opens the
                        // invite share screen with the "img" value from the result data.
                        showLoadingProgress();
                        API.getInviteFriendShareImageInfo(new CallBack<ResultInviteFriendInfo>() {
                            @Override
                            public void success(ResultInviteFriendInfo resultInviteFriendInfo) {
                                dismissLoadingProgress();
                                Intent intent = new Intent(WebViewActivity.this, InviteFriendShareActivity.class);
                                intent.putExtra("invite_friend_image_link", (String) resultInviteFriendInfo.getData().get("img"));
                                startActivity(intent);
                            }

                            @Override
                            public void prepare(String s, AjaxParams ajaxParams) {
                            }

                            @Override
                            public void failure(int what, AppException e) {
                                Log.v(TAG, e.getMessage());
                            }

                            @Override
                            public void end() {
                            }
                        });
                        return true;
                    } else if (url.startsWith("childedu://scan")) {
                        Uri uri = Uri.parse(url);
                        if (uri == null) {
                            return false;
                        }
                        String jumpUrl = Util.nullAsNil(uri.getQueryParameter("url"));
                        mScanJumpUrl = jumpUrl;
                        Intent intent = new Intent(mContext, ScannerActivity.class);
                        WebViewActivity.this.startActivityForResult(intent, 2);
                        return true;
                    } else if (url.startsWith("childedu://download")) {
                        // Hands the link to downloadDocument, which queues it with the app's
                        // download manager rather than the cache-and-open flow below.
                        downloadDocument(url);

                        return true;
                    } else if (AccurateAndHomepageDialogAdvHelper.judgeUrl(url)) {
                        AccurateAndHomepageDialogAdvHelper.JudgeURLToNewPage(WebViewActivity.this, url);
                        return true;
                    }
                } else if (tempUrl.endsWith(".txt") || tempUrl.endsWith(".doc") || tempUrl.endsWith(".docx")
                        || tempUrl.endsWith(".pdf") || tempUrl.endsWith(".xls") || tempUrl.endsWith(".xlsx")
                        || tempUrl.endsWith(".ppt") || tempUrl.endsWith(".pptx")) {// 文档预览链接，src参数为文档地址

                    Uri uri = Uri.parse(url);
                    if (uri == null) {
                        return false;
                    }
                    // A missing src shows a toast, but the link is still consumed so the WebView
                    // doesn't load it.
                    String srcUri = uri.getQueryParameter("src");
                    if (Util.isNullOrNil(srcUri)) {
                        Utilities.showShortToast(mContext, R.string.preview_link_error);
                        return true;
                    }
                    String sourcePath = srcUri;

                    // The type must be set before getModifyName, which derives the suffix from it.
                    // In the example, .pdf gives DOCUMENT_TYPE_PDF and a name of MD5(src) +
                    // ".pdf".
                    if (tempUrl.endsWith(".doc") || tempUrl.endsWith(".docx")) {
                        mDocumentType = DOCUMENT_TYPE_DOC;
                    } else if (tempUrl.endsWith(".xls") || tempUrl.endsWith(".xlsx")) {
                        mDocumentType = DOCUMENT_TYPE_EXCEL;
                    } else if (tempUrl.endsWith(".ppt") || tempUrl.endsWith(".pptx")) {
                        mDocumentType = DOCUMENT_TYPE_PPT;
                    } else if (tempUrl.endsWith(".pdf")) {
                        mDocumentType = DOCUMENT_TYPE_PDF;
                    } else if (tempUrl.endsWith(".txt")) {
                        mDocumentType = DOCUMENT_TYPE_TXT;
                    }

                    String fileName = getModifyName(sourcePath);

                    // Both cache folders are created before the name check, so they exist even
                    // when naming fails.
                    if (!mRootCacheFile.exists()) {
                        mRootCacheFile.mkdirs();
                    }

                    mDocumentDirFile = new File(mRootCacheFile, mDocumentDir);
                    if (!mDocumentDirFile.exists()) {
                        mDocumentDirFile.mkdirs();
                    }

                    // getModifyName returns null only for an empty path or when MD5 is
                    // unavailable. In that case the link is consumed without any action.
                    if (Util.isNullOrNil(fileName)) {
                        return true;
                    }

                    File file = new File(mDocumentDirFile, fileName);
                    // Because the name is the MD5 of src, the same source reuses its cached copy.
                    // A new source goes to downloadFile, which probes the size first.
                    if (file.exists()) {
                        openApplication(file);
                    } else {
                        downloadFile(sourcePath, file);
                    }
                    return true;
                } else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    // 调用系统方法 拨打电话
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.contains("vip.php?act=my_vip") || url.contains("vip.php?act=media_buy")) {
                    // Reaching a VIP or media purchase page is treated as a completed purchase.
                    // Media cache is cleared, the update broadcast goes only to this app's
                    // package, a success toast is shown, and the activity closes 1000 ms later
                    // while the page loads.
                    MediaCacheManager.getInstance().removeAllMediaCache();// 清理缓存
                    Intent privilegeIntent = new Intent("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
                    privilegeIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                    sendBroadcast(privilegeIntent);
                    Utilities.showLongToast(WebViewActivity.this, "支付成功！");
                    MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
                return ret;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Titles longer than 6 characters are cut to their first 6 plus "...", so an
                // 8-character title shows its first 6 characters followed by "...". Out links
                // never change the header.
                String text = view.getTitle();
                if (!TextUtils.isEmpty(text) && !isOutLink) {
                    if (text.length() > 6) {
                        text = text.substring(0, 6) + "...";
                    }
                    mTitleTv.setText(text);
                }
                // 关闭按钮
                if (WebViewActivity.this.mWebview.canGoBack()) {
                    closeIv.setVisibility(View.VISIBLE);
                } else {
                    if (closeIv != null) {
                        closeIv.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Downloads the page starts are not saved here. Their URL is passed to another app through
        // ACTION_VIEW.
        mWebview.setDownloadListener(new MyWebViewDownLoadListener());
        isOutLink = getIntent().getBooleanExtra("is_out_link", false);
        if (!isOutLink) {
            setTopTabToNewStyle();
        } else {
            findViewById(R.id.webview_share_tv).setVisibility(View.GONE);
            moreIv.setVisibility(View.GONE);
            mRefreshTv.setVisibility(View.VISIBLE);
        }
        String t = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(t)) {
        }
        // The JS bridge "childeduJs" is added only when the initial URL's host matches the site
        // pattern. A host that fails to parse is logged, and the page is still loaded without the
        // bridge.
        url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            try {
                URL u = new URL(url);
                Pattern pattern = Pattern.compile(".*(kidsite.example|kidsite.cn.example)");
                if (pattern.matcher(Util.nullAsNil(u.getHost())).matches()) {
                    mWebview.addJavascriptInterface(new JsObject(), "childeduJs");
                    Log.i(TAG, "addJavascriptInterface[childeduJs]");
                }
            } catch (Exception ex) {
                Log.d(TAG, "ex = ", ex.getMessage());
            }
            if (!Utilities.getLoginStatus(this)) {
                // Guests get is_guest=1 joined with & or ?, depending on whether a query already
                // exists. For example, a?x=1 becomes a?x=1&is_guest=1, and a becomes a?is_guest=1.
                // The extended value is also what the share buttons send.
                url += (url.contains("?") ? "&" : "?") + "is_guest=1";
            }
            mWebview.loadUrl(url);
            Log.i(TAG, "loadUrl %s", url);
        }

        IntentFilter filter = new IntentFilter("action_wx_pay_resp");
        // Registered here and unregistered in onDestroy. This receiver ends the pay flow started
        // by a pay link.
        registerReceiver(wxPayReceiver, filter);

        // Receives download-manager finish and network-error broadcasts for tasks queued by
        // downloadDocument.
        mDownloadReceiver = new DownloadReceiver();
        IntentFilter downloadFilter = new IntentFilter("childedu.action.ACTION_DOWNLOAD_FINISH");
        downloadFilter.addAction("childedu.action.ACTION_DOWNLOAD_FINISH");
        downloadFilter.addAction("childedu.action.ACTION_NETWORK_ERROR");
        registerReceiver(mDownloadReceiver, downloadFilter);
    }

    /**
     * Sets the fixed header title and colour. The close icon steps back through WebView history
     * and closes the activity only when no history remains.
     */
    private void setTopTabToNewStyle() {
        mTitleTv.setText("孩教圈");
        rlHeader.setBackgroundColor(0xFF50C0F0);
        findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebview.canGoBack()) {
                    mWebview.goBack();
                    Log.i("mdzz", "goback");
                } else {
                    WebViewActivity.this.finish();
                    Log.i("mdzz", "finish");
                }
            }
        });
    }

    /**
     * Builds the saved file name from the name parameter plus the extension after the last dot of
     * the file parameter. For example, a path ending a.pdf with name Notes gives Notes.pdf, and a
     * path with no dot gives Notes. Links missing either parameter are ignored.
     */
    private void downloadDocument(String url) {
        if (Util.isNullOrNil(url) || !url.startsWith("childedu://download")) {
            return;
        }

        Uri uri = Uri.parse(url);
        String downloadPath = uri.getQueryParameter("file");
        String name = uri.getQueryParameter("name");
        if (Util.isNullOrNil(downloadPath) || Util.isNullOrNil(name)) {
            return;
        }
        int dotIndex = downloadPath.lastIndexOf(".");
        String suffix = dotIndex >= 0 ? downloadPath.substring(dotIndex, downloadPath.length()) : "";
        String fileName = name + suffix;
        // Names that resolve outside the kindergarten download folder, such as ../x, are rejected
        // before any task is created.
        if (!isInsideDirectory(Utils.DOWNLOAD_DOCUMENT_DIR + Utils.DIRECTORY_KINDERGARTEN, fileName)) {
            return;
        }

        // The existing task state decides the action. With no task, one is created and started.
        // State 2 only reports that it is downloading. States 1 and 4 are restarted as 1. State 3
        // reports completion when the saved file exists.
        DownloadTask task = DownloadDBHelper.getDownloadInfoByURL(mContext, downloadPath);
        if (task == null) {
            // 下载任务不存在，新建下载任务
            task = insertDataIntoDownload(downloadPath, fileName, fileName);
            // An id of -1 returned from the database helper leaves the task unstarted and shows no
            // toast.
            if (task != null && task.getId() != -1) {
                initDownloadTask(task);
                Utilities.showLongToast(mContext, "加入下载队列中，请在“我/我的下载/下载中”查看");
            }
        } else if (task.getDownloadState() == 2) {
            // 正在下载中
            Utilities.showShortToast(mContext, "正在下载中...");
        } else if (task.getDownloadState() == 1
                || task.getDownloadState() == 4) {
            // 开始下载
            task.setDownloadState(1);
            initDownloadTask(task);
            Utilities.showShortToast(mContext, "开始下载");
        } else if (task.getDownloadState() == 3) {
            // 已下载完成
            File file = new File(task.getFileDir(), task.getFileName());
            if (file.exists()) {
                Utilities.showShortToast(mContext, "已下载好，无须再下载。可以在主页“我的/我的下载/文档”查看");
            }
        }
    }

    /**
     * Both paths are made canonical, so ".." and links are resolved before comparing. The target
     * must start with the base path plus a separator. This rejects the base itself and sibling
     * folders that share a prefix, such as docs2 next to docs. Any I/O error counts as outside.
     */
    private boolean isInsideDirectory(String dir, String fileName) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Used on the download error path, where either stream may still be null or already closed.
     */
    private void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The task is registered with the manager before startDownload is called on it.
     */
    private void initDownloadTask(DownloadTask task) {
        if (task != null) {
            DownloadManager.getInstance(mContext).addTask(task);
            DownloadManager.getInstance(mContext).startDownload(task);
        }
    }

    /**
     * Creates a task in state 1 with file type 3, a temporary name of fileName plus the temp
     * suffix, and the kindergarten document folder. It is stored through DownloadDBHelper and
     * takes the id returned by that insert. It returns null if any argument is empty.
     */
    private DownloadTask insertDataIntoDownload(String downloadPath, String showName, String fileName) {
        if (Util.isNullOrNil(downloadPath) || Util.isNullOrNil(showName) || Util.isNullOrNil(fileName)) {
            return null;
        }

        String childFileDir = Utils.DIRECTORY_KINDERGARTEN;
        String fileDir = Utils.DOWNLOAD_DOCUMENT_DIR + childFileDir;

        DownloadTask task = new DownloadTask();
        task.setDownloadUrl(Util.nullAsNil(downloadPath));
        task.setDownloadState(1);
        task.setShowName(showName);
        task.setFileDir(fileDir);
        task.setTempName(fileName + Utils.tempFileSuffix);
        task.setFileType(3);
        task.setFileName(fileName);

        int id = DownloadDBHelper.addDownloadInfo(mContext, task);
        task.setId(id);
        return task;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView with the activity; onResume resumes it.
        mWebview.onPause();
    }

    /**
     * Probes the document on a worker thread before downloading. Only the Content-Length is used;
     * the input stream is opened and closed without being read. Sizes of at least 1,048,576 bytes
     * ask for confirmation through WHAT_REMIND. An unknown length (-1) or a smaller size goes
     * straight to WHAT_DOWNLOAD.
     */
    private void downloadFile(final String sourcePath, final File targetFile) {
        if (Util.isNullOrNil(sourcePath) || targetFile == null) {
            return;
        }
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(sourcePath);
                    URLConnection conn = url.openConnection();
                    int size = conn.getContentLength();
                    MessageInfo info = new MessageInfo();
                    info.downloadUrl = sourcePath;
                    info.targetFile = targetFile;
                    InputStream inputStream = conn.getInputStream();
                    inputStream.close();

                    Message msg = new Message();
                    msg.obj = info;
                    if (size >= 1024 * 1024) {// 1M以上文件先提示
                        msg.what = WHAT_REMIND;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = WHAT_DOWNLOAD;
                        mHandler.sendMessage(msg);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(WHAT_EXCEPTION);
                }
            }
        });
    }

    /**
     * Runs on the main thread from the handler. It resets the cancel flag and shows a cancelable
     * loading dialog, then copies the stream to the target file in 4096-byte chunks on a worker.
     * Ignores a null info, an empty URL or a null target.
     */
    private void download(final MessageInfo messageInfo) {
        if (messageInfo == null || Util.isNullOrNil(messageInfo.downloadUrl) || messageInfo.targetFile == null) {
            return;
        }
        mCancelDownload = false;
        showCanCancelLoadingProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCancelDownload = true;
                if (!WebViewActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(messageInfo.downloadUrl);
                    URLConnection conn = url.openConnection();

                    inputStream = conn.getInputStream();
                    fos = new FileOutputStream(
                            messageInfo.targetFile);
                    byte[] data = new byte[1024 * 4];
                    int count = 0;
                    while ((count = inputStream.read(data)) != -1) {
                        // The flag is checked after each read. On cancel, the partial file is
                        // deleted and the loop exits, but WHAT_DOWNLOADED is still posted below.
                        if (!mCancelDownload) {
                            fos.write(data, 0, count);
                        } else {
                            messageInfo.targetFile.delete();
                            break;
                        }
                    }
                    fos.flush();
                    fos.close();
                    inputStream.close();

                    Message msg = new Message();
                    msg.obj = messageInfo;
                    msg.what = WHAT_DOWNLOADED;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    closeQuietly(fos);
                    closeQuietly(inputStream);
                    messageInfo.targetFile.delete();
                    Message msg = new Message();
                    msg.what = WHAT_EXCEPTION;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Opens a cached document in an external viewer with ACTION_VIEW. It does nothing when the
     * file is missing or no type is set. The MIME type comes from mDocumentType, with text/plain
     * as the default. FLAG_ACTIVITY_NEW_TASK is added to the intent.
     */
    private void openApplication(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (mDocumentType == 0) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        String type = "text/plain";
        if (mDocumentType == DOCUMENT_TYPE_DOC) { //Word document
            type = "application/msword";
        } else if (mDocumentType == DOCUMENT_TYPE_EXCEL) { //Excel file
            type = "application/vnd.ms-excel";
        } else if (mDocumentType == DOCUMENT_TYPE_PPT) { //PPT file
            type = "application/vnd.ms-powerpoint";
        } else if (mDocumentType == DOCUMENT_TYPE_PDF) { //PDF file
            type = "application/pdf";
        } else if (mDocumentType == DOCUMENT_TYPE_TXT) { //TXT file
            type = "text/plain";
        }
        intent.setDataAndType(uri, type);
        startActivity(intent);
    }

    /**
     * 通过md5转换，得到修改后的名称
     * @param path
     * @return
     */
    private String getModifyName(String path) {
        // Returns null for an empty path. The suffix is empty when mDocumentType is 0. If MD5
        // throws NoSuchAlgorithmException, name stays null and the caller skips the link.
        if (Util.isNullOrNil(path)) {
            return null;
        }
        String name = null;
        String suffix = "";
        if (mDocumentType == DOCUMENT_TYPE_DOC) {//Word document
            suffix = ".doc";
        } else if (mDocumentType == DOCUMENT_TYPE_EXCEL) {//Excel file
            suffix = ".xls";
        } else if (mDocumentType == DOCUMENT_TYPE_PPT) {//PPT file
            suffix = ".ppt";
        } else if (mDocumentType == DOCUMENT_TYPE_PDF) {//PDF file
            suffix = ".pdf";
        } else if (mDocumentType == DOCUMENT_TYPE_TXT) {//TXT file
            suffix = ".txt";
        }
        try {
            name = MD5.getMD5(path) + suffix;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            MD5.getMD5(path);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return name;
    }

    @Override
    protected void onDestroy() {
        // Receivers are unregistered first so no broadcast arrives during teardown. The WebView
        // then has JavaScript disabled, is detached from its container, cleared and destroyed, and
        // queued handler messages are dropped.
        if (wxPayReceiver != null) {
            unregisterReceiver(wxPayReceiver);
        }
        if (mDownloadReceiver != null) {// 下载完成广播接收者
            unregisterReceiver(mDownloadReceiver);
        }

        // 释放WebView
        mWebview.getSettings().setJavaScriptEnabled(false);
        mWebviewFl.removeView(mWebview);
        mWebview.removeAllViews();
        mWebview.destroy();

        //清除Handler
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebview.onResume();
    }

    /**
     * Opens the album picker with module code 3 and the count limits. It shares request code 1
     * with the system file chooser, so onActivityResult handles both through the same branch.
     */
    private void jump2AlbumActivity() {
        Intent intent = new Intent(this, AlertButtonActivity.class);
        intent.putExtra("module_code", 3);
        intent.putExtra("count", mCurrentCount);
        intent.putExtra("max_count", mMaxCount);
        startActivityForResult(intent, 1);
    }


    /**
     * 获取选择文件的label类型
     *
     * @param fileChooserParams
     * @return
     */
    @TargetApi(21)
    private String getOpenFileType(WebChromeClient.FileChooserParams fileChooserParams) {
        String fileType = "*/*";
        if (fileChooserParams != null) {
            if (fileChooserParams.getAcceptTypes() != null) {
                String[] fileTypes = fileChooserParams.getAcceptTypes();
                List<String> typeList = new ArrayList<>();
                //获取类型
                for (int i = 0; i < fileTypes.length; i++) {
                    String childTypeStr = fileTypes[i];
                    if (!Util.isNullOrNil(childTypeStr)) {
                        String[] childTypes = childTypeStr.split(",");
                        if (childTypes != null) {
                            for (int j = 0; j < childTypes.length; j++) {
                                String childType = childTypes[j];
                                if (!typeList.contains(childType)) {
                                    typeList.add(childType);
                                }
                            }
                        }
                    }
                }
                //判断类型
                int imageCount = 0;
                int audioCount = 0;
                int videoCount = 0;
                for (int i = 0; i < typeList.size(); i++) {
                    if (!Util.isNullOrNil(typeList.get(i))) {
                        if (typeList.get(i).contains("image")) {
                            imageCount = imageCount + 1;
                        } else if (typeList.get(i).contains("audio")) {
                            audioCount = audioCount + 1;
                        } else if (typeList.get(i).contains("video")) {
                            videoCount = videoCount + 1;
                        }
                    }
                }

                //根据类型个数，指定类型
                if (imageCount == typeList.size()) {
                    fileType = "image/*";
                }
                if (audioCount == typeList.size()) {
                    fileType = "audio/*";
                }
                if (videoCount == typeList.size()) {
                    fileType = "video/*";
                }
            }
        }
        return fileType;
    }

    @Override
    public void onBackPressed() {
        if (moreRl.getVisibility() == View.VISIBLE) {
            moreRl.setVisibility(View.GONE);
        } else if (mWebview != null && mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            finish();
        }
    }

    /**
     * 返回
     *
     * @param v
     */
    public void finish(View v) {
        finish();
    }

    /**
     * 覆盖父类的返回操作
     */
    @Override
    public void goBack(View view) {
        if (mWebview != null && mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            super.goBack(view);
        }

    }

    public void refreshWeb(View view) {
        Log.i(TAG, "refreshWeb");
        mWebview.reload();
    }

    /**
     * Any download started by page content is passed to an external app as an ACTION_VIEW of its
     * URL instead of being saved by this activity.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        /**
         * At 100 the bar hides, and the attendance text is shown only when the intent's
         * is_show_btn extra is true. Below 100 the bar and the hiding of the attendance controls
         * are reapplied only if the bar was hidden, that is, once per new load.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            // 判断页面加载完毕
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);

                if (getIntent().getBooleanExtra("is_show_btn", false)) {
                    mAttendanceTv.setVisibility(View.VISIBLE);
                } else {
                    mAttendanceBtn.setVisibility(View.GONE);
                    mAttendanceTv.setVisibility(View.GONE);
                }

                if (mLoadingPB.getVisibility() == View.VISIBLE) {
                    mLoadingPB.setVisibility(View.GONE);
                }

            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mAttendanceBtn.setVisibility(View.GONE);
                    mAttendanceTv.setVisibility(View.GONE);
                }
            }
            mProgressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // The last received title becomes both title and content for the header share buttons.
            mShareTitle = title;
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                mCurrentCount = 0;
                if (acceptType != null && (acceptType.contains("application") || acceptType.contains("video") || acceptType.contains("audio") || acceptType.contains("*/*"))) {
                    Intent i1 = new Intent(Intent.ACTION_GET_CONTENT);
                    i1.addCategory(Intent.CATEGORY_OPENABLE);
                    i1.setType("*/*");
                    startActivityForResult(Intent.createChooser(i1, "文件选择器"), 1);
                } else {
                    jump2AlbumActivity();
                }
            }

        }
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @TargetApi(21)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            mUploadMessageAboveL = filePathCallback;
            String openFileType = getOpenFileType(fileChooserParams);
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(openFileType);
            WebViewActivity.this.startActivityForResult(Intent.createChooser(i, "文件选择器"), 1);
            return true;
        }
    }

    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && mUploadMessageAboveL != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && data!=null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            mUploadMessageAboveL.onReceiveValue(results);
            mUploadMessageAboveL = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1, the array callback takes priority. The legacy callback gets the
        // system picker's data Uri, or, for album results, the path of a resized copy made by
        // handleAddOneImage.
        if (requestCode == 1) {
            if (mUploadMessage == null && mUploadMessageAboveL==null) {
                return;
            }
            Uri result = null;
            if(data != null &&  resultCode == RESULT_OK) {
                result = data.getData();
            }

            // 通过onShowFileChooser选择
            if (mUploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode,resultCode,data);
            } else if (mUploadMessage != null) {
                // 通过openFileChooser选择
                if (data != null && resultCode == RESULT_OK) {
                    // When the avatar extra equals 4, the path and orientation are read from the
                    // extras. Otherwise the first img_path entry is paired with the first
                    // item_list orientation.
                    if (data.getIntExtra("avatar", 0) == 4) {
                        Bundle b1 = data.getExtras();
                        String picPath = b1.getString("img_path");
                        int orientation = b1.getInt("orientation");
                        result = Uri.parse(handleAddOneImage(picPath, orientation));
                    } else if (data.getStringArrayListExtra("img_path") != null
                            && data.getStringArrayListExtra("img_path").size() != 0) {
                        String picPath = data.getStringArrayListExtra("img_path")
                                .get(0);
                        int orientation = data.getIntegerArrayListExtra("item_list").get(0);
                        result = Uri.parse(handleAddOneImage(picPath, orientation));
                    }
                }

                Log.i(TAG, "filechoose %s" + result);
                // The legacy callback is always answered, with null when nothing was picked, and
                // then cleared so the next openFileChooser call is accepted.
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                final String result = data.getStringExtra("scan_result");
                // For request code 2, a scanned http or https value is loaded in the WebView. Any
                // other value must carry a qr parameter, which is uploaded with the stored scan
                // page URL or the current page URL.
                if (Util.isNullOrNil(result)
                        || (!result.startsWith("http://") && !result.startsWith("https://"))) {
                    final String qr = Uri.parse(result).getQueryParameter("qr");
                    if (Util.isNullOrNil(qr)) {
                        Utilities.showLongToast(this, R.string.scanner_media_data_error);
                    } else {
                        String url = mScanJumpUrl;
                        if (Util.isNullOrNil(url)) {
                            url = mWebview.getUrl();
                        }
                        API.uploadScanResult(1, 3, 0, url, qr, new CallBack<ResultBase>() {
                            @Override
                            public void success(ResultBase resultBase) {
                                Log.e(TAG, "uploadScanResult success %s", qr);
                                Utilities.showLongToast(mContext, R.string.scanner_success);
                            }

                            @Override
                            public void prepare(String url, AjaxParams params) {
                            }

                            @Override
                            public void failure(int what, AppException e) {
                                Log.e(TAG, "uploadScanResult failure");
                                Utilities.showLongToast(mContext, e.getErrorMessage());
                            }

                            @Override
                            public void end() {
                            }
                        });
                    }
                } else if (mWebview != null) {
                    mWebview.loadUrl(result);
                }
            } else if (resultCode == RESULT_CANCELED) {
                Utilities.showLongToast(this, "cancel");
            }
        }
    }

    /**
     * 处理选择后的一张图片
     *
     * @param picPath
     */
    private String handleAddOneImage(String picPath, int orientation) {
        // Each call writes a new upload_pic_N.jpg under kidsite/upload_images. External storage is
        // used when mounted, otherwise the app's files directory. The image is resized to 300x300
        // with the given orientation, and a .nomedia file is added so media scanners skip the
        // folder. Returns the output path.
        mCount++;

        String outputPicPath = null;
        File mFileDir = null;
        // 判断外部存储是否可用，如果不可用则使用内部存储
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 优先使用外部存储
            // Get the external storage directory.
            String mSdcardPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            mFileDir = new File(mSdcardPath, "/kidsite/upload_images");
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
            outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic_"
                    + mCount + ".jpg";
        } else {
            // Get the internal storage directory
            String mPath = getFilesDir().getAbsolutePath();
            mFileDir = new File(mPath, "/kidsite/upload_images");
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
            outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic_"
                    + mCount + ".jpg";

        }
        // 复制文件

        Utilities.createBitmapFile(picPath, outputPicPath, 300, 300, orientation);
        Utilities.createNomediaFile(mFileDir.getAbsolutePath());
        return outputPicPath;
    }

    /**
     * Carries the source URL and target file between downloadFile, the handler steps and download.
     */
    private class MessageInfo {
        String downloadUrl;
        File targetFile;
    }

    private ScrollWebView mWebview;
    private FrameLayout mWebviewFl;
    private ProgressBar mProgressBar;
    private ProgressBar mLoadingPB;
    private File mDocumentDirFile;
    /**
     * mShareTitle is filled by onReceivedTitle. url is the intent URL after the guest parameter
     * has been added.
     */
    private String mShareTitle;
    private String mShareContent;
    private String url;
    private ImageView moreIv;
    private RelativeLayout moreRl;
    private LinearLayout shareLl;
    private LinearLayout refreshLl;
    private TextView moreCancelTv;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_web_tv) {
            Log.i(TAG, "click close");
            finish();
        } else if (view.getId() == R.id.refresh_tv) {
            Log.i(TAG, "click refresh");
            mWebview.reload();
        } else if (view.getId() == R.id.attendance_photo_btn || view.getId() == R.id.attendance_photo_tv) {
            Intent intent = new Intent(mContext, AttendancePhotosMgrActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.webview_share_tv) {
            Intent intent = new Intent(this, AlertShareActivity.class);
            intent.putExtra("ShareUrl", url);
            intent.putExtra("ShareTitle", Util.nullAsNil(mShareTitle));
            intent.putExtra("ShareContent", Util.nullAsNil(mShareTitle));
            startActivity(intent);
        } else if (view.getId() == R.id.more_iv) {
            if (moreRl.getVisibility() != View.VISIBLE) {
                moreRl.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.more_cancel_tv) {
            if (moreRl.getVisibility() == View.VISIBLE) {
                moreRl.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.more_rl) {
            if (moreRl.getVisibility() == View.VISIBLE) {
                moreRl.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.refresh_ll) {
            if (moreRl.getVisibility() == View.VISIBLE) {
                moreRl.setVisibility(View.GONE);
            }
            mWebview.reload();
        } else if (view.getId() == R.id.share_ll) {
            if (moreRl.getVisibility() == View.VISIBLE) {
                moreRl.setVisibility(View.GONE);
            }
            Intent intent = new Intent(this, AlertShareActivity.class);
            intent.putExtra("ShareUrl", url);
            intent.putExtra("ShareTitle", Util.nullAsNil(mShareTitle));
            intent.putExtra("ShareContent", Util.nullAsNil(mShareTitle));
            startActivity(intent);
        }
    }

    /**
     * Exposed to page scripts as childeduJs, and only for pages whose initial host matched the
     * site pattern. Its calls arrive off the main thread, so the share screen is started through
     * postToMainThread. An empty content falls back to the title.
     */
    class JsObject {
        @JavascriptInterface
        public void share(final String title, final String content, final String url, final String img) {
            Log.i("childedu.WebViewActivity", "share title=%s, content=%s, url=%s, img=%s", title, content, url, img);
            MyHandlerThread.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(WebViewActivity.this, AlertShareActivity.class);
                    i.putExtra("ShareTitle", title);
                    i.putExtra("ShareContent", Util.isNullOrNil(content) ? title : content);
                    i.putExtra("ShareUrl", url);
                    i.putExtra("ShareImg", img);
                    WebViewActivity.this.startActivity(i);
                }
            });
        }
    }

    /**
     * Reads the action_wx_pay_resp int, which defaults to -1. While a payment is pending, the
     * shop's app_paid step is loaded with the order sn and result, and the wait flag is cleared.
     * For example, sn vip123 with result 0 also clears media cache, broadcasts the purchase
     * update, toasts, and closes the activity after 1000 ms.
     */
    BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getExtras() == null) {
                Log.e(TAG, "wxPayReceiver intent error");
                return;
            }
            int ret = intent.getIntExtra("action_wx_pay_resp", -1);
            Log.i(TAG, "wxPayReceiver ");
            if (mWaitingWxPay && !Util.isNullOrNil(mPayingOrderSn)) {
                mWebview.loadUrl(ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/flow.php?step=app_paid&sn="
                        + mPayingOrderSn + "&ret=" + ret);
                mWaitingWxPay = false;
                if (ret == 0 && (mPayingOrderSn.startsWith("vip")
                        || mPayingOrderSn.startsWith("media") || mPayingOrderSn.startsWith("series"))) {
                    MediaCacheManager.getInstance().removeAllMediaCache();// 清理缓存
                    Intent privilegeIntent = new Intent("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
                    privilegeIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                    sendBroadcast(privilegeIntent);
                    Utilities.showLongToast(WebViewActivity.this, "支付成功！");
                    MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            }
        }
    };

    //下载完成
    private DownloadReceiver mDownloadReceiver;

    /**
     * Receives broadcasts that carry a DownloadTask under "item" and shows a success or
     * network-failure toast with its show name. Broadcasts without a task are ignored.
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadTask task = (DownloadTask) intent.getSerializableExtra("item");
            if (task != null) {
                if (intent.getAction().equals("childedu.action.ACTION_DOWNLOAD_FINISH")) {
                    Utilities.showShortToast(mContext, Util.nullAsNil(task.getShowName()) + "下载成功，请在“我/我的下载/文档”查看");
                } else if (intent.getAction().equals("childedu.action.ACTION_NETWORK_ERROR")) {
                    Utilities.showShortToast(mContext, Util.nullAsNil(task.getShowName()) + "下载失败：网络连接失败");
                }
            }
        }
    }
}
