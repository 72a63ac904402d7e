/*
 * Shows a two-tab list on the CommonListActivity base, where each tab stands for one module code
 * read from the intent. The header text and both tab labels come from extras, and a missing string
 * becomes empty through Util.nullAsNil. A change of tab hands the matching code to load(). The
 * listener has to be in place before the first check, because that check is what starts the first
 * load.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.R;

/**
 * 两个页签的列表：标题 "intent_key_head_title"，页签 "intent_key_title1" / "intent_key_title2"
 * 各列出 CommonListActivity 的一种内容（"intent_key_module_code1" / "intent_key_module_code2"）。
 * With "is_show_single" only the first tab shows.
 */
public class DoubleTabListActivity extends CommonListActivity {

    private static final String TAG = "childedu.DoubleTabListActivity";

    private int mModuleCode1;
    private int mModuleCode2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(Util.nullAsNil(getIntent().getStringExtra("intent_key_head_title")));
        // A missing module extra gives 0, and that 0 is passed to load() like any other code.
        mModuleCode1 = getIntent().getIntExtra("intent_key_module_code1", 0);
        mModuleCode2 = getIntent().getIntExtra("intent_key_module_code2", 0);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.common_list_tab_rg);
        RadioButton tab1 = (RadioButton) findViewById(R.id.common_list_tab1_rb);
        RadioButton tab2 = (RadioButton) findViewById(R.id.common_list_tab2_rb);
        tab1.setText(Util.nullAsNil(getIntent().getStringExtra("intent_key_title1")));
        tab2.setText(Util.nullAsNil(getIntent().getStringExtra("intent_key_title2")));
        tabs.setVisibility(View.VISIBLE);
        // Only tab 2 is hidden, so the group stays on screen with tab 1 as its single choice.
        if (getIntent().getBooleanExtra("is_show_single", false)) {
            tab2.setVisibility(View.GONE);
        }
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than tab 2 falls back to module 1, including -1 if the group is
                // ever cleared.
                load(checkedId == R.id.common_list_tab2_rb ? mModuleCode2 : mModuleCode1);
            }
        });
        // The listener is attached first so that, while tab 1 is not yet checked, this check
        // reaches it and loads mModuleCode1.
        tabs.check(R.id.common_list_tab1_rb);
    }
}
