/*
 * A TextView that, when it has a left compound drawable, shifts its whole drawing right so the
 * icon, the drawable padding and the text sit centered as one block within the content width.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 左侧图标与文字一起水平居中的 TextView（drawableLeft 加文字的整体居中）。
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float textWidth = getPaint().measureText(getText().toString());
            int drawableWidth = left.getIntrinsicWidth();
            float bodyWidth = textWidth + drawableWidth + getCompoundDrawablePadding();
            // The offset is half the spare content width. E.g. width 300, paddings 10 and 10, text
            // 100, icon 40 and padding 8 give a body of 148 and an offset of (280 - 148) / 2 = 66.
            float offset = (getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2;
            // A block that fills or overflows the width is drawn unshifted by the last line.
            if (offset > 0) {
                // save and restore keep the translation from reaching later drawing on this
                // canvas.
                canvas.save();
                canvas.translate(offset, 0);
                super.onDraw(canvas);
                canvas.restore();
                return;
            }
        }
        super.onDraw(canvas);
    }
}
