/*
 * Shows a picture book's cover, name, description and dubbing count from the serialized "item"
 * extra. Its two buttons lead either to recording a dubbing or to the book's sample dubbing.
 * Before either screen opens, the page images are checked in the disk cache. When they are not all
 * cached, LoadingImageActivity opens first and later forwards to the chosen screen. Both targets
 * receive the same extras, and is_jump_to_dubbing_page tells LoadingImageActivity which one to
 * open.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.entity.ResultDrawBooksIndex.DrawBooksData.DrawBooks;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 绘本详情：封面、书名、简介和配音人数。"我要配音" 打开配音页，"范例配音" 打开原声示范；
 * 图片未全部缓存时先到加载页。参数 "item"（DrawBooks）和 "texts"（每页文字，以 "|" 分隔）。
 */
public class DrawBooksDetailActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "DrawBooksDetailActivity";

    private DrawBooks mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItem = (DrawBooks) getIntent().getSerializableExtra("item");
        // The header is set before the null check, so a missing item briefly gives an empty title
        // while the screen finishes.
        setHeaderTitle(mItem == null ? "" : Util.nullAsNil(mItem.getBook_name()));
        // onClick reads mItem without checking it, so a screen with no item must not stay open.
        if (mItem == null) {
            finish();
            return;
        }
        ImageLoader.getInstance().displayImage(mItem.getBook_cover(),
                (ImageView) findViewById(R.id.draw_books_detail_cover_iv));
        ((TextView) findViewById(R.id.draw_books_detail_name_tv)).setText(Util.nullAsNil(mItem.getBook_name()));
        ((TextView) findViewById(R.id.draw_books_detail_desc_tv)).setText(Util.nullAsNil(mItem.getShort_desc()));
        ((TextView) findViewById(R.id.draw_books_detail_count_tv)).setText(mItem.getDubbing_count() + "人配音");
        findViewById(R.id.draw_books_detail_dub_btn).setOnClickListener(this);
        findViewById(R.id.draw_books_detail_example_btn).setOnClickListener(this);
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_draw_books_detail;
    }

    @Override
    public void onClick(View v) {
        boolean toDubbing = v.getId() == R.id.draw_books_detail_dub_btn;
        // An original_dubbing_id of 0 means the book has no sample dubbing, so only the example
        // button stops here; the dub button always goes on.
        if (!toDubbing && mItem.getOriginal_dubbing_id() == 0) {
            Utilities.showShortToast(this, "暂无范例配音");
            return;
        }
        // Any music still playing is stopped before the next screen starts its own audio.
        Utilities.stopPlayMusic(this);
        Class<?> target = toDubbing ? DrawBooksDubbingActivity.class : DrawBooksDubbingShowActivity.class;
        // If even one page image is missing from the disk cache, every visit goes through the
        // loading screen first.
        if (!Utilities.isAllImageExistInDiskCache(mItem.getImage_url())) {
            target = LoadingImageActivity.class;
        }
        Intent intent = new Intent(this, target);
        intent.putExtra("msg_id", mItem.getMsg_id());
        intent.putExtra("key_name", Util.nullAsNil(mItem.getBook_name()));
        intent.putExtra("image_urls", Util.nullAsNil(mItem.getImage_url()));
        // The page texts pass through from this screen's own intent; the item itself does not
        // carry them.
        intent.putExtra("texts", Util.nullAsNil(getIntent().getStringExtra("texts")));
        intent.putExtra("dubbing_id", mItem.getOriginal_dubbing_id());
        intent.putExtra("item_1", mItem);
        // LoadingImageActivity reads this flag to decide between the dubbing screen and the
        // dubbing show.
        intent.putExtra("is_jump_to_dubbing_page", toDubbing);
        startActivity(intent);
    }
}
