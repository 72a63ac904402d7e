package com.brilemex.child.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotra.kindergarten.R;

/**
 * The base of the app's screens: a header area (back button, title, right button or icon) above
 * a container that holds the screen's own layout, given by getContainerLayout(). The back
 * button runs goBack(View); the loading dialog comes from BaseActivity.
 */
public abstract class NewBaseActivity extends BaseActivity {

    private static final String TAG = "childedu.NewBaseActivity";

    private View mHeaderArea;
    private Button mHeaderLeftBtn;
    private TextView mHeaderTitleTv;
    private Button mHeaderRightBtn;
    private ImageView mHeaderRightIv;

    /** The layout of the screen's own content, put below the header. */
    protected abstract int getContainerLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_base);
        mHeaderArea = findViewById(R.id.header_common);
        mHeaderLeftBtn = (Button) findViewById(R.id.header_common_back);
        mHeaderTitleTv = (TextView) findViewById(R.id.header_common_title);
        mHeaderRightBtn = (Button) findViewById(R.id.header_common_right_btn);
        mHeaderRightIv = (ImageView) findViewById(R.id.header_common_right_iv);
        mHeaderLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack(v);
            }
        });
        ViewGroup container = (ViewGroup) findViewById(R.id.new_base_container_fl);
        int layout = getContainerLayout();
        if (layout != 0) {
            LayoutInflater.from(this).inflate(layout, container, true);
        }
    }

    public void setHeaderAreaGone() {
        mHeaderArea.setVisibility(View.GONE);
    }

    public void setHeaderTitle(String title) {
        mHeaderTitleTv.setText(title);
    }

    public void setHeaderTitle(int titleId) {
        mHeaderTitleTv.setText(titleId);
    }

    /** A text (textId) and/or an icon (drawableId) for the back button; 0 leaves either out. */
    public void setHeaderLeftButton(int textId, int drawableId, View.OnClickListener listener) {
        mHeaderLeftBtn.setText(textId == 0 ? "" : getString(textId));
        mHeaderLeftBtn.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        if (textId == 0 && drawableId == 0) {
            mHeaderLeftBtn.setText(R.string.shared_header_back);
        }
        setLeftBtnOnclickListener(listener);
    }

    public void setHeaderLeftButton(String text, View.OnClickListener listener) {
        mHeaderLeftBtn.setText(text);
        mHeaderLeftBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        setLeftBtnOnclickListener(listener);
    }

    public void setHeaderLeftButtonVisibility(int visibility) {
        mHeaderLeftBtn.setVisibility(visibility);
    }

    /** Replaces what the back button does; null keeps goBack. */
    public void setLeftBtnOnclickListener(View.OnClickListener listener) {
        if (listener != null) {
            mHeaderLeftBtn.setOnClickListener(listener);
        }
    }

    /**
     * The right side of the header: an icon (id header_common_right_iv) when drawableId is set,
     * else a text button (id header_common_right_btn) with textId.
     */
    public void setHeaderRightButton(int textId, int drawableId, View.OnClickListener listener) {
        if (drawableId != 0) {
            mHeaderRightBtn.setVisibility(View.GONE);
            mHeaderRightIv.setImageResource(drawableId);
            mHeaderRightIv.setOnClickListener(listener);
            mHeaderRightIv.setVisibility(View.VISIBLE);
        } else {
            mHeaderRightIv.setVisibility(View.GONE);
            mHeaderRightBtn.setText(textId == 0 ? "" : getString(textId));
            mHeaderRightBtn.setOnClickListener(listener);
            mHeaderRightBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setHeaderRightButton(String text, View.OnClickListener listener) {
        mHeaderRightIv.setVisibility(View.GONE);
        mHeaderRightBtn.setText(text);
        mHeaderRightBtn.setOnClickListener(listener);
        mHeaderRightBtn.setVisibility(View.VISIBLE);
    }

    public void setHeaderRightButtonVisibility(int visibility) {
        mHeaderRightBtn.setVisibility(visibility);
    }
}
