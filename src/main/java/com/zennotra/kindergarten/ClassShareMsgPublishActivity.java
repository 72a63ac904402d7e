/*
 * Sets up a screen for writing a post with a title, content and pictures. The header gets a title,
 * a back button that finishes the activity, and a confirm button that calls publishHandler.
 * initView looks up the title and content fields and the add-picture view. It routes taps on the
 * add-picture view to addPictureHandler.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;

public class ClassShareMsgPublishActivity extends NewBaseActivity {

    public static final String TAG = "childedu.ClassShareMsgPublishActivity";
    private String title;
    private String content;
    private EditText textTitle;
    private EditText textContent;
    private TextView tvAddPicture;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_publish_class_share_msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.publish_second_classroom);
        setHeaderLeftButton(0, R.drawable.ic_array_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setHeaderRightButton(R.string.post_confirm, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishHandler();
            }
        });

        // initView looks views up by id, so it must run after super.onCreate and the header setup
        // above.
        initView();
    }

    private void publishHandler() {
    }

    private void initView() {
        textTitle = (EditText) findViewById(R.id.second_class_publish_title);
        textContent = (EditText) findViewById(R.id.second_class_publish_content);
        tvAddPicture = (TextView) findViewById(R.id.second_class_publish_add_picture);

        tvAddPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPictureHandler();
            }
        });
    }

    private void addPictureHandler() {
    }

}
