/*
 * Displays the anchor's introduction as rendered HTML; init must run before setData, because
 * setData writes to the view that init looks up.
 */
package com.zennotra.kindergarten;

import android.text.Html;
import android.widget.TextView;

import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

/**
 * 金牌主播人简介
 */
public class GoldAnchorBriefIntroduceFragment extends BaseFragment {

    private static final String TAG = "childedu.GoldAnchorBriefIntroduceFragment";

    private TextView mDescTv;
    @Override
    public int getLayoutID() {
        return R.layout.fragment_gold_anchor_brief_introduce;
    }

    @Override
    public void init() {
        // Looked up through the host activity's views, not the fragment's own root.
        mDescTv = (TextView) mActivity.findViewById(R.id.gold_anchor_desc_tv);
    }

    public void setData(String descStr) {

        // A null description is shown as empty text.
        mDescTv.setText(Html.fromHtml(Util.nullAsNil(descStr)));
    }
}
