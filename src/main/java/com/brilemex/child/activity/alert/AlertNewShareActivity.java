/*
 * Shows a grid of share targets and, when one is tapped, passes the title, content, URL and image
 * from the launching intent to a ThirdPartyShare call for that target. The grid rows are built
 * from the two parallel label and icon arrays. Missing intent extras are replaced by default
 * strings and helper URLs before the click listener captures them. The ThirdPartyShare made on the
 * last click is kept in a field, so onActivityResult can forward results returned by other
 * activities to it.
 */
package com.brilemex.child.activity.alert;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.brilemex.child.R;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.model.ThirdPartyHelper;
import com.brilemex.child.model.ThirdPartyShare;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertNewShareActivity extends BaseActivity {
    private static final String TAG = "AlertShareActivity";
    private GridView gvShareBox;
    private ThirdPartyShare thirdpartyShare;

    /**
     * Labels and icons are parallel arrays: entry i of each forms grid cell i, and the click
     * switch below depends on this order.
     */
    private String[] names = {"微信", "微信朋友圈", "新浪微博", "腾讯微博", "QQ空间","QQ"};
    private int[] images = {R.drawable.ic_login_weixin, R.drawable.ic_login_weixin_quan, R.drawable.ic_login_weibo, R.drawable.ic_login_qq_weibo_blue, R.drawable.ic_login_qzone,R.drawable.ic_login_qq};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "打开页面" + getLocalClassName()); // umeng
        setContentView(R.layout.activity_alert_share);
        gvShareBox = (GridView) findViewById(R.id.gv_alert_share);

        //生成动态数组，加入数据
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        // The loop runs to names.length, so images must have at least as many entries, or an
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < names.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", images[i]);
            map.put("name", names[i]);
            lstImageItem.add(map);
        }
        // The "image" key is bound to ItemImage and "name" to ItemText, in that order; the Integer
        // drawable ids are shown as image resources.
        SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.view_gridview_sharebox, new String[]{"image", "name"}, new int[]{R.id.ItemImage, R.id.ItemText});
        gvShareBox.setAdapter(saImageItems);
        //获取Intent
        Intent intent = getIntent();
        // Any of these extras may be absent, in which case getStringExtra returns null.
        final String ContentTmp = intent.getStringExtra("ShareContent");
        final String TitleTmp = intent.getStringExtra("ShareTitle");
        final String UrlTmp = intent.getStringExtra("ShareUrl");
        final String ImgTmp = intent.getStringExtra("ShareImg");

        Log.e(TAG, ContentTmp + "|" + TitleTmp + "|" + UrlTmp + "|" + ImgTmp);

        // Only null triggers a default; an empty string extra is kept as it is.
        final String ShareContent = ContentTmp == null?getString(R.string.social_share_default_message1):ContentTmp;
        final String ShareTitle = TitleTmp == null?getString(R.string.social_share_default_title):TitleTmp;
        final String ShareUrl = UrlTmp == null? ThirdPartyHelper.getShareDownloadUrl(this):UrlTmp;
        final String ShareImg = ImgTmp == null? ThirdPartyHelper.getShareDefaultImgUrl(this):ImgTmp;

        Log.e(TAG, ShareContent + "|" + ShareTitle + "|" + ShareUrl + "|" + ShareImg);

        // A new ThirdPartyShare is made on every click, replacing the one in the field, so only
        // the latest one receives activity results.
        gvShareBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                thirdpartyShare = new ThirdPartyShare(AlertNewShareActivity.this);
                // The position matches the array index, e.g. position 2 is the third label;
                // positions with no case do nothing.
                switch (position) {
                    case 0:
                        thirdpartyShare.ShareWeiXin(ShareTitle,ShareContent,ShareUrl,ShareImg);
                        break;
                    case 1:
                        thirdpartyShare.ShareCircle(ShareTitle,ShareContent,ShareUrl,ShareImg);
                        break;
                    case 2:
                        thirdpartyShare.ShareSina(ShareTitle,ShareContent,ShareUrl,ShareImg);
                        break;
                    case 3:
                        thirdpartyShare.ShareTencent(ShareTitle, ShareContent, ShareUrl, ShareImg);
                        break;
                    case 4:
                        thirdpartyShare.ShareQzone(ShareTitle, ShareContent, ShareUrl, ShareImg);
                        break;
                    case 5:
                        thirdpartyShare.ShareQQ(ShareTitle, ShareContent, ShareUrl, ShareImg);
                        break;

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is still null until the first click, so results that arrive earlier only reach
        // super.
        if (thirdpartyShare != null) {
            thirdpartyShare.SsoActivityResult(requestCode, resultCode, data);
        }
    }
  
    public void doCancel(View v)
    {

        finish();
        // Called right after finish so the slide animations apply to this activity closing.
        overridePendingTransition(R.anim.slide_up_in,
                R.anim.slide_down_out);
    }
}
