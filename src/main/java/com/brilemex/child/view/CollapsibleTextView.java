/*
 * Shows text in a vertical LinearLayout made of a content TextView and a toggle TextView below it,
 * both built in code. setText first lays the text out in full. After layout, updateCollapse
 * compares the real line count with the limit and shows the toggle only when it is exceeded. Each
 * tap on the toggle flips mIsExpanded, and applyState sets maxLines and the toggle label to match.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.lib.R;

/**
 * 可折叠的文字：超过 setMaxLineCount 行时只显示这么多行，下面的“全文/收起”切换展开与折叠。
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

    private static final int DEFAULT_MAX_LINE_COUNT = 3;

    private TextView mContentTv;
    private TextView mToggleTv;
    private int mMaxLineCount = DEFAULT_MAX_LINE_COUNT;
    /**
     * setText resets this, so new text always starts folded.
     */
    private boolean mIsExpanded = false;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mContentTv = new TextView(context);
        mToggleTv = new TextView(context);
        mToggleTv.setText(R.string.collapsible_text_expand);
        mToggleTv.setTextColor(0xff3a7bd5);
        // Stays hidden until updateCollapse finds more lines than the limit.
        mToggleTv.setVisibility(GONE);
        mToggleTv.setOnClickListener(this);
        addView(mContentTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mToggleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMaxLineCount(int maxLineCount) {
        // Not applied at once; it takes effect at the next setText or toggle tap.
        mMaxLineCount = maxLineCount;
    }

    /**
     * 设置文字，回到折叠状态。
     */
    public void setText(CharSequence text, TextView.BufferType type) {
        mIsExpanded = false;
        if (type == null) {
            mContentTv.setText(text);
        } else {
            mContentTv.setText(text, type);
        }
        // Lifts the previous limit so the new text is laid out in full before it is measured.
        mContentTv.setMaxLines(Integer.MAX_VALUE);
        mToggleTv.setVisibility(GONE);
        // getLineCount is 0 until the text has been laid out, so the check waits until after
        // layout.
        mContentTv.post(new Runnable() {
            @Override
            public void run() {
                updateCollapse();
            }
        });
    }

    private void updateCollapse() {
        // With a limit of 3, text of 5 lines shows the toggle and folds to 3 lines; text of 3
        // lines hides the toggle.
        if (mContentTv.getLineCount() > mMaxLineCount) {
            mToggleTv.setVisibility(VISIBLE);
            applyState();
        } else {
            mToggleTv.setVisibility(GONE);
        }
    }

    private void applyState() {
        if (mIsExpanded) {
            mContentTv.setMaxLines(Integer.MAX_VALUE);
            mToggleTv.setText(R.string.shrink_up);
        } else {
            mContentTv.setMaxLines(mMaxLineCount);
            mToggleTv.setText(R.string.collapsible_text_expand);
        }
    }

    @Override
    public void onClick(View v) {
        // Only reachable while the toggle is visible, that is, when the text is over the limit.
        mIsExpanded = !mIsExpanded;
        applyState();
    }
}
