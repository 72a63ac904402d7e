/*
 * Offers one entry per show category for the member's own published shows. Each tap opens
 * MediaShowTabActivity through PluginUtil, by package and class name. The intent carries the
 * category's type id, its title, is_self_publish set to true, and the is_from_kindergarten flag
 * received by this screen. The type constants are public and shared with the show screens.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilemex.child.helper.PluginUtil;
import com.zennotra.kindergarten.R;

/**
 * 我的秀：按类别列出自己发布的秀，点开某一类即看自己在该类发布的内容（"is_self_publish"）。
 * The type ids are those of the show screens; DUB_MEDIA_SHOW is the dubbing show, whose praise
 * and comments the server keeps apart from the other shows'.
 */
public class MyMediaShowActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "childedu.MyMediaShowActivity";

    public static final int VIDEO_MEDIA_SHOW = 1;
    public static final int STORY_MEDIA_SHOW = 2;
    public static final int WORKS_MEDIA_SHOW = 3;
    public static final int MENGBAO_MEDIA_SHOW = 4;
    /**
     * Not in sequence with 1 to 4; the dubbing show uses its own type id, 33.
     */
    public static final int DUB_MEDIA_SHOW = 33;

    private boolean mIsFromKindergarten;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_my_media_show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.screens_my_media_show_title);
        // This flag is only passed on to the show screen, unchanged.
        mIsFromKindergarten = getIntent().getBooleanExtra("is_from_kindergarten", false);
        findViewById(R.id.my_media_show_video_tv).setOnClickListener(this);
        findViewById(R.id.my_media_show_story_tv).setOnClickListener(this);
        findViewById(R.id.my_media_show_works_tv).setOnClickListener(this);
        findViewById(R.id.my_media_show_mengbao_tv).setOnClickListener(this);
        findViewById(R.id.my_media_show_dubbing_tv).setOnClickListener(this);
    }

    /**
     * Each of the five entries maps to one type id and one title; any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_media_show_video_tv) {
            openShow(VIDEO_MEDIA_SHOW, R.string.video_show);
        } else if (v.getId() == R.id.my_media_show_story_tv) {
            openShow(STORY_MEDIA_SHOW, R.string.story_show);
        } else if (v.getId() == R.id.my_media_show_works_tv) {
            openShow(WORKS_MEDIA_SHOW, R.string.works_show);
        } else if (v.getId() == R.id.my_media_show_mengbao_tv) {
            openShow(MENGBAO_MEDIA_SHOW, R.string.mengbao_show);
        } else if (v.getId() == R.id.my_media_show_dubbing_tv) {
            openShow(DUB_MEDIA_SHOW, R.string.draw_books_story_show);
        }
    }

    /**
     * The title is resolved to a string here, so the target receives text rather than a resource
     * id.
     */
    private void openShow(int typeId, int titleId) {
        Intent intent = new Intent();
        intent.putExtra("key_typeid", typeId);
        intent.putExtra("title", getString(titleId));
        intent.putExtra("is_self_publish", true);
        intent.putExtra("is_from_kindergarten", mIsFromKindergarten);
        // The target is named by its class name in this app's package, not by a class reference.
        PluginUtil.startActivity(this, intent, getPackageName(), "com.brilemex.child.activity.MediaShowTabActivity");
    }
}
