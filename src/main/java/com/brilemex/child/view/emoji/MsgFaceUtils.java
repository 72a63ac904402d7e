/*
 * Holds the faces offered by the face panel and shows message text with an optional coloured
 * range. Faces are plain Unicode text, so they travel and display like any other characters.
 */
package com.brilemex.child.view.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 表情：表情用 Unicode 表情字符，直接随文字发送和显示。
 */
public class MsgFaceUtils {

    /** 常用表情 */
    public static final int MODE_BRIEF_FACE = 1;

    /**
     * Each entry is one face as a Java string. Some entries take more than one char, so lengths
     * and offsets count chars, not faces.
     */
    static final String[] BRIEF_FACES = {
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE05", "\uD83D\uDE06",
            "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE1D",
            "\uD83D\uDE0E", "\uD83D\uDE0F", "\uD83D\uDE12", "\uD83D\uDE14", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE31",
            "\uD83D\uDE21", "\uD83D\uDE20", "\uD83D\uDE34", "\uD83D\uDE37", "\uD83D\uDC4D", "\uD83D\uDC4F", "\u270C\uFE0F",
            "\uD83D\uDE4F", "\uD83C\uDF39", "\uD83C\uDF82", "\uD83C\uDF89", "\u2764\uFE0F", "\uD83D\uDC94", "\u2B50"
    };

    static String[] getFaces(int mode) {
        return BRIEF_FACES;
    }

    /**
     * 显示带表情的文字，把 [start, end) 的文字（如回复中的昵称）设为 span 的颜色；end 不大于 start 时不着色。
     */
    public static void handlerEmojiText(TextView textView, String content, int mode, Context context,
            ForegroundColorSpan span, int start, int end) {
        if (content == null) {
            content = "";
        }
        SpannableString text = new SpannableString(content);
        // The range is in chars and must lie inside the text. For content of length 10, start 0
        // and end 4 colour the first four chars, while end 12 leaves the text plain.
        if (span != null && start >= 0 && end > start && end <= content.length()) {
            text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
    }
}
