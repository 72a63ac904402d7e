/*
 * Shows a paged, pull-to-refresh list of teachers under four tabs, and fills a city filter from
 * the device location. Each tab click moves the pager, highlights its tab and sets requestStyle.
 * The recommended tab fetches at once; the other three first open the picker for a keyword or a
 * city. requestDate reads the shared requestStyle, keyword, city and requestPage fields, calls
 * MineBusiness, and either rebuilds or extends the list adapter. The location listener only stores
 * the located city for later requests and stops the client once a city arrives.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brilemex.child.adapter.CommonListAdapter;
import com.brilemex.child.adapter.TeacherListAdapter;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.view.PickerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views must be bound in findViewById before initController attaches listeners to them, and
 * the location client lives from onCreate until onDestroy stops it.
 */
public class TeacherActivity extends BaseActivity {

    private final static String TAG = "childedu.TeacherActivity";
    private Context mContext;
    private LayoutInflater currentInflater;
    private ImageView iv_teacher_moving_color,
    iv_teacher_moving_color2, iv_teacher_moving_color3,
    iv_teacher_moving_color4,
    iv_teacher_remmand, iv_teacher_school, iv_teacher_organization, iv_teacher_city;
    private RelativeLayout re_teacher_remmand, re_teacher_school, re_teacher_organization,
    re_teacher_city;
    private TextView tv_teacher_remmand, tv_teacher_school, tv_teacher_organization,
    tv_teacher_city;

    private ViewPager vPager_teacher_fourview;
    private ArrayList<View> listViews;
    private ArrayList<TextView> tv_lists;// 每一个tab项
    /**
     * Tab index where the sliding indicator now sits; moveIvFromToWhere uses it as the start of
     * the next slide, so it must be updated after each move.
     */
    private int currentIndex = 0;// 当前页卡编号

    /**
     * Measured in the pre-draw listener and multiplied by a tab index to get a horizontal offset,
     * so it stays 0 until the first layout pass.
     */
    private int iv_message_moving_color_width;

    private PullToRefreshListView list_message_list;

    private ProgressBar blogContentPro;
    private ImageView reLoadImage;
    private TextView tv_message_list_nothing;
    private PickerView pickerView;

    /**
     * Value 0 to 3 set by the tab clicks; requestDate maps it to a request code, and value 0 also
     * clears keyword.
     */
    private int requestStyle = 0;

    private MineBusiness mineBusiness;
    /**
     * Next page to fetch: a successful request stores its own page here and adds one when it
     * returned items, so pull-up asks for the following page.
     */
    private int requestPage;
    /**
     * Replaced whenever page 1 succeeds and only appended to for later pages; its jsonArray also
     * tells the error handler whether anything is shown.
     */
    private CommonListAdapter teacherListAdapter;
    /**
     * Set by the major picker or an activity result, and sent with every request until a
     * recommended-tab request clears it.
     */
    private String keyword;
    /**
     * Null means no city filter: the picker's "全国" entry is shown on the labels but turned back
     * into null before requesting.
     */
    private String city;
    private TextView btn_common_list_right;

    public LocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;
    private BDLocation bdLocation;

    /**
     * Called on destroy and from the listener after the first city arrives; the isStarted check
     * makes repeated calls harmless.
     */
    public void stopLocationClient() {
        if (mLocationClient != null && mLocationClient.isStarted())
            mLocationClient.stop();
    }

    /**
     * Starts the client if needed, and asks for a fix only while the client reports itself
     * started.
     */
    public void requestLocationInfo() {
        if (null != mLocationClient && !mLocationClient.isStarted())
            mLocationClient.start();
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        }
    }

    /**
     * Builds high-accuracy options in bd09ll coordinates with address lookup; the 5000 ms scan
     * span repeats fixes every five seconds until stopLocationClient runs.
     */
    public LocationClientOption LocationClientOptionInit() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
        option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
        option.setScanSpan(5000);// 设置发起定位请求的间隔
        option.setIsNeedAddress(true);// 设置需要地址信息
        option.setNeedDeviceDirect(false);// 设置不需要设备方向结果
        return option;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityteacher);
        //友盟统计
        PluginUtil.mobclickAgentEvent(TeacherActivity.this, "click_discover_teacher");
        initMedal();

        findViewById();

        initController();

        mContext = this;
        mLocationClient = new LocationClient(this);
        // 构造LocationClientOption类的对象
        LocationClientOption option = LocationClientOptionInit();
        // 设置参数
        mLocationClient.setLocOption(option);
        // 构造监听类对象locationListener
        mMyLocationListener = new MyLocationListener();
        // 注册一个监听函数
        // 当获取到位置信息的时候，就会执行onReceiveLocation函数
        mLocationClient.registerLocationListener(mMyLocationListener);
        requestLocationInfo();


    }

    @Override
    protected void onDestroy() {
        // The location client is stopped before the activity is torn down, so no further fixes
        // reach the listener.
        stopLocationClient();
        super.onDestroy();
    }

    /**
     * Creates the tab text list that findViewById fills and inflates four copies of the pager page
     * layout.
     */
    private void initMedal() {
        tv_lists = new ArrayList<>();
        listViews = new ArrayList<>();// 将要分页显示的View装入数组中
        currentInflater = getLayoutInflater();
        listViews.add(currentInflater.inflate(R.layout.view_teacher_viewpage_lay,
                null));
        listViews.add(currentInflater.inflate(R.layout.view_teacher_viewpage_lay,
                null));
        listViews.add(currentInflater.inflate(R.layout.view_teacher_viewpage_lay,
                null));
        listViews.add(currentInflater.inflate(R.layout.view_teacher_viewpage_lay,
                null));
    }


    /**
     * Resets all four indicators, tab texts and arrows to their default look, then highlights only
     * the given indicator, text and arrow.
     */
    private void setMovingBackgroundColor(ImageView iv, TextView tv,
                                          ImageView iv_teacher_arrow) {
        iv_teacher_moving_color.setBackgroundResource(0);
        iv_teacher_moving_color2.setBackgroundResource(0);
        iv_teacher_moving_color3.setBackgroundResource(0);
        iv_teacher_moving_color4.setBackgroundResource(0);
        iv.setBackgroundColor(getResources().getColor(R.color.main_color));
        tv_teacher_remmand.setTextColor(Color.parseColor("#666666"));
        tv_teacher_school.setTextColor(Color.parseColor("#666666"));
        tv_teacher_organization.setTextColor(Color.parseColor("#666666"));
        tv_teacher_city.setTextColor(Color.parseColor("#666666"));
        tv.setTextColor(getResources().getColor(R.color.main_color));
        iv_teacher_remmand.setBackgroundResource(R.drawable.iv_teacher_arrow_black);
        iv_teacher_school.setBackgroundResource(R.drawable.iv_teacher_arrow_black);
        iv_teacher_organization.setBackgroundResource(R.drawable.iv_teacher_arrow_black);
        iv_teacher_city.setBackgroundResource(R.drawable.iv_teacher_arrow_black);
        iv_teacher_arrow.setBackgroundResource(R.drawable.iv_teacher_arrow_gray);
    }

    /**
     * 界面初始化
     *
     */
    private void findViewById() {
        pickerView = (PickerView) findViewById(R.id.pickerview);
        iv_teacher_moving_color = (ImageView) findViewById(R.id.iv_teacher_moving_color);
        iv_teacher_moving_color2 = (ImageView) findViewById(R.id.iv_teacher_moving_color2);
        iv_teacher_moving_color3 = (ImageView) findViewById(R.id.iv_teacher_moving_color3);
        iv_teacher_moving_color4 = (ImageView) findViewById(R.id.iv_teacher_moving_color4);

        vPager_teacher_fourview = (ViewPager) findViewById(R.id.vPager_teacher_fourview);


        re_teacher_remmand = (RelativeLayout) findViewById(R.id.re_teacher_remmand);
        re_teacher_school = (RelativeLayout) findViewById(R.id.re_teacher_school);
        re_teacher_organization = (RelativeLayout) findViewById(R.id.re_teacher_organization);
        re_teacher_city = (RelativeLayout) findViewById(R.id.re_teacher_city);

        tv_teacher_remmand = (TextView) findViewById(R.id.tv_teacher_remmand);
        tv_teacher_school = (TextView) findViewById(R.id.tv_teacher_school);
        tv_teacher_organization = (TextView) findViewById(R.id.tv_teacher_organization);
        tv_teacher_city = (TextView) findViewById(R.id.tv_teacher_city);

        iv_teacher_remmand = (ImageView) findViewById(R.id.iv_teacher_remmand);
        iv_teacher_school = (ImageView) findViewById(R.id.iv_teacher_school);
        iv_teacher_organization = (ImageView) findViewById(R.id.iv_teacher_organization);
        iv_teacher_city = (ImageView) findViewById(R.id.iv_teacher_city);

        list_message_list = (PullToRefreshListView) findViewById(R.id.list_message_list);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads requestPage.
        list_message_list.setMode(PullToRefreshBase.Mode.BOTH);

        btn_common_list_right = (TextView) findViewById(R.id.btn_common_list_right);
        if(!TextUtils.isEmpty(city)){
            btn_common_list_right.setText(city);
        }

        blogContentPro = (ProgressBar) findViewById(R.id.blogContentPro);
        reLoadImage = (ImageView) findViewById(R.id.reLoadImage);
        tv_message_list_nothing = (TextView) findViewById(R.id.tv_message_list_nothing);
        // 加载失败后点击重新加载
        reLoadImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                blogContentPro.setVisibility(View.VISIBLE);
                reLoadImage.setVisibility(View.INVISIBLE);
                requestPage = 1;
                requestDate(requestPage);
            }
        });

        list_message_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestDate(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // requestPage already points one past the last non-empty page, so this asks for
                // the next one.
                requestDate(requestPage);
            }
        });

        // 列表为空时显示的提示
        TextView empty_view = new TextView(this);
        empty_view.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        empty_view.setGravity(Gravity.CENTER);
        empty_view.setText("还没有资料，赶快邀请好友加入吧");
        empty_view.setTextColor(Color.parseColor("#666666"));

        list_message_list.setEmptyView(empty_view);

        // The list stays hidden until refreshComplete makes it visible after the first response or
        // error.
        list_message_list.setVisibility(View.INVISIBLE);
        // requestStyle is still 0 here, so the first load is the recommended list.
        requestDate(1);

        // Insertion order must match the pager indices 0 to 3, because moveIvFromToWhere colours
        // by position in this list.
        tv_lists.add(tv_teacher_remmand);
        tv_lists.add(tv_teacher_school);
        tv_lists.add(tv_teacher_organization);
        tv_lists.add(tv_teacher_city);

        // 记录移动图片的宽度
        ViewTreeObserver vto = iv_teacher_moving_color.getViewTreeObserver();
        // Runs before every draw and returns true so drawing goes on; the width is re-read each
        // time, so it follows later layout changes.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                iv_message_moving_color_width = iv_teacher_moving_color.getWidth();

                Matrix matrix = new Matrix();
                matrix.postTranslate(0, 0);
                iv_teacher_moving_color.setImageMatrix(matrix);
                return true;
            }
        });

    }

    /**
     * Shows the list and delays onRefreshComplete by 200 ms, posted on the list itself.
     */
    private void refreshComplete() {
        if (list_message_list != null) {
            list_message_list.setVisibility(View.VISIBLE);
            list_message_list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    list_message_list.onRefreshComplete();
                }
            }, 200);
        }
    }

    /**
     * Tabs 1 and 2 only open the picker with role ids 1 and 2, and the fetch happens when an item
     * is chosen. Tab 3 and the title button both open the city picker.
     */
    private void initController() {
        re_teacher_remmand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vPager_teacher_fourview.setCurrentItem(0);
                setMovingBackgroundColor(iv_teacher_moving_color,
                        tv_teacher_remmand, iv_teacher_remmand);
                requestStyle = 0;
                requestDate(1);
                pickerView.hide();
            }
        });
        re_teacher_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vPager_teacher_fourview.setCurrentItem(1);
                setMovingBackgroundColor(iv_teacher_moving_color2,
                        tv_teacher_school, iv_teacher_school);
                requestStyle = 1;
                selectMajor(1);
            }
        });
        re_teacher_organization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vPager_teacher_fourview.setCurrentItem(2);
                setMovingBackgroundColor(iv_teacher_moving_color3,
                        tv_teacher_organization, iv_teacher_organization);
                requestStyle = 2;
                selectMajor(2);
            }
        });
        re_teacher_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vPager_teacher_fourview.setCurrentItem(3);
                setMovingBackgroundColor(iv_teacher_moving_color4, tv_teacher_city,
                        iv_teacher_city);
                requestStyle = 3;
                selectCity(v);
            }
        });
        btn_common_list_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity(v);
            }
        });


        // Swiping the pager also slides the indicator and recolours the tab texts.
        vPager_teacher_fourview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                moveIvFromToWhere(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * The page is sent as a string along with the request code, keyword and city. Example: page 1
     * returns 10 items, so requestPage becomes 2 and the adapter is rebuilt. A pull-up then sends
     * 2; if page 2 is empty, requestPage stays 2 and dataAppendToAdapter shows the all-loaded
     * toast.
     */
    private void requestDate(final int page) {
        // Shows the refresh indicator while the request is in flight; refreshComplete closes it on
        // both success and error.
        list_message_list.setRefreshing();
        // This default is kept when requestStyle is outside 0 to 3.
        String requestCode = "00118";
        switch (requestStyle) {
            case 0:
                keyword = null;
                requestCode = "00118";
                break;
            case 1:
                requestCode = "00122";
                break;
            case 2:
                requestCode = "00104";
                break;
            case 3:
                requestCode = "00124";
                break;

        }

        Log.e(TAG, "requestDate:" + page);

        // Created on the first request and reused afterwards.
        if (mineBusiness == null) {
            mineBusiness = new MineBusiness(this);
        }
        mineBusiness.getTeacherParentInfo(page + "", requestCode, keyword, city, new DataResponseCallBack() {
            @Override
            public void onAllError(Context ctx) {
                super.onAllError(ctx);
                blogContentPro.setVisibility(View.INVISIBLE);
                // The reload button appears only when nothing is shown: no adapter yet, or an
                // empty adapter while page 1 was requested. A failed later page keeps the existing
                // rows.
                if (teacherListAdapter == null) {
                    reLoadImage.setVisibility(View.VISIBLE);
                } else {
                    if (teacherListAdapter.jsonArray.length() == 0 && page == 1) {
                        reLoadImage.setVisibility(View.VISIBLE);
                    }
                }
                refreshComplete();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                refreshComplete();
                blogContentPro.setVisibility(View.INVISIBLE);
                reLoadImage.setVisibility(View.INVISIBLE);

                requestPage = page;
                Log.e("childedu.DataResponseCallBack", "requestDate:" + requestPage);
                try {
                    // A response without an "inf" array throws here and is only logged; the
                    // refresh has already been closed above, so the old rows stay.
                    JSONArray inf = json.getJSONArray("inf");

                    if (inf.length() > 0) {
                        requestPage++;
                    }

                    // Page 1 always replaces the adapter, so pull-down, picker selections and tab
                    // switches discard earlier rows.
                    if (teacherListAdapter == null || page == 1) {
                        teacherListAdapter = new TeacherListAdapter(TeacherActivity.this, inf);
                        list_message_list.setAdapter(teacherListAdapter);
                    }
                    if (page > 1) {
                        dataAppendToAdapter(teacherListAdapter, json, true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * isINF picks the "inf" or the "list" array. Each object is put into the adapter's own
     * jsonArray before one notifyDataSetChanged; an empty array only shows the all-loaded toast.
     */
    private void dataAppendToAdapter(CommonListAdapter adapter, JSONObject json, boolean isINF) {
        try {
            JSONArray array;
            if (isINF) {
                array = json.getJSONArray("inf");
            } else {
                array = json.getJSONArray("list");
            }
            int len = array.length();
            if (len == 0) {
                Utilities.showShortToast(TeacherActivity.this, getString(R.string.all_load_done));
            } else {
                for (int i = 0; i < len; i++) {
                    JSONObject j = array.getJSONObject(i);
                    adapter.jsonArray.put(j);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the picker in type 15 and replaces any earlier item listener, so only the latest
     * selection handler runs.
     */
    public void selectCity(View view) {
        pickerView.setType(15, 0);
        pickerView.show();
        pickerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickerView.hide();
                requestPage = 1;
                // The chosen entry comes from the right-hand adapter's data source at the clicked
                // position.
                city = pickerView.adapterRight.getDataSource().get(position);
                tv_teacher_city.setText(city);
                btn_common_list_right.setText(city);

                // The label keeps "全国" while the request field becomes null, so no city filter is
                // sent.
                if ("全国".equals(city)) {
                    city = null;
                }

                requestDate(requestPage);
            }
        });
    }

    /**
     * Opens the picker in type 13 with the given role id. A selection stores the chosen entry as
     * keyword and refetches from page 1.
     */
    public void selectMajor(int roleid) {
        pickerView.setType(13, roleid);
        pickerView.show();
        pickerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickerView.hide();
                requestPage = 1;
                keyword = pickerView.adapterRight.getDataSource().get(position);
                requestDate(requestPage);
            }
        });
    }

    /**
     * 移动ImageView从哪移动到哪
     *
     */
    private void moveIvFromToWhere(int toWhere) {

        getResources();

        for (int i = 0; i < tv_lists.size(); i++) {
            TextView tv = tv_lists.get(i);
            if (i == toWhere) {
                tv.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                tv.setTextColor(Color.parseColor("#666666"));
            }
        }

        Animation animation = new TranslateAnimation(iv_message_moving_color_width
                * currentIndex, iv_message_moving_color_width * toWhere, 0, 0);

        // Stored before the animation runs, so a quick second swipe starts from the new target.
        currentIndex = toWhere;

        animation.setFillAfter(true);
        animation.setDuration(300);
        iv_teacher_moving_color.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the slide ends the moving indicator's background drawable is removed.
                iv_teacher_moving_color.setBackgroundDrawable(null);
            }
        });
    }

    /**
     * Only RESULT_OK results are handled, and the request codes 15 and 13 match the picker types.
     * Both branches restart from page 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            Log.e(TAG, "resultCode:" + resultCode + "req:" + requestCode);
            switch (requestCode) {
                case 15:
                    requestPage = 1;
                    String[] place = data.getStringArrayExtra("city");
                    // The city is taken from the second element of the returned "city" array.
                    city = place[1];
                    tv_teacher_city.setText(city);
                    btn_common_list_right.setText(city);

                    requestDate(requestPage);
                    break;
                case 13:
                    requestPage = 1;
                    keyword = data.getStringExtra("Major");
                    requestDate(requestPage);
                    break;
            }
        }
    }

    /**
     * Every fix is stored in bdLocation, but only a non-empty city changes the filter.
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            bdLocation = location;

            // Only a non-empty located city replaces the field and the button label, so failed
            // fixes leave a city the user picked in place.
            if(!TextUtils.isEmpty(location.getCity())){
                city = location.getCity();
                Log.v(TAG, "定位成功: %s", location.getCity());
                btn_common_list_right.setText(city);
                // Stopping after the first city ends the five-second repeats. The new city is not
                // fetched here; it is sent with the next request.
                stopLocationClient();
            }
        }

        /**
         * POI results are ignored.
         */
        @Override
        public void onReceivePoi(BDLocation bdlocation) {

        }
    }

}
