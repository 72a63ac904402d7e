/*
 * Shows the class names passed in the "item_list" string-list extra. A header shows the count, and
 * each name gets its own row inflated into a linear container. Each row is filled with its name
 * only.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;

import java.util.List;

public class ClassManagerActivity extends NewBaseActivity {

    private static final String TAG = "childedu.ClassManagerActivity";
    private Context mContext;
    private List<String> classNameList;
    private TextView sumTipTv;
    private LinearLayout classNameLL;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_class_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.publish_class_mgr);
        mContext = this;

        // The extra may be missing, giving null; then neither the header nor any rows are filled
        // in.
        classNameList = getIntent().getStringArrayListExtra("item_list");
        sumTipTv = (TextView) findViewById(R.id.class_manager_tip_tv);
        classNameLL = (LinearLayout) findViewById(R.id.class_manager_content_ll);
        if (classNameList != null) {
            // With three names, for example, the header reads "班级(3)".
            sumTipTv.setText("班级(" + classNameList.size() + ")");
            for (int i = 0; i < classNameList.size(); i++) {
                // attachToRoot is false, so inflate returns the row itself. The lookups below then
                // search only this row, and addView attaches it exactly once.
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_class_manager, classNameLL, false);
                TextView classNameTv = (TextView) itemView.findViewById(R.id.item_class_manager_name_tv);
                TextView inviteCodeTv = (TextView) itemView.findViewById(R.id.item_class_manager_invite_code_tv);
                TextView viewTv = (TextView) itemView.findViewById(R.id.item_class_manager_view_tv);

                classNameTv.setText(classNameList.get(i));

                classNameLL.addView(itemView);
            }
        }

    }
}
