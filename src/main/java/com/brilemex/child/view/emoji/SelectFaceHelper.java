/*
 * Builds the face panel. The constructor inflates a grid, fills it through FaceAdapter with one
 * cell per face plus a final delete cell, and adds the grid to the parent. Clicks go to the
 * listener set with setFaceOpreateListener. OnFaceOperateListenerImpl is a listener that edits an
 * EditText at its cursor.
 */
package com.brilemex.child.view.emoji;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;

/**
 * 表情面板：在 parent（一个 ViewGroup）中放一格一个表情的面板，最后一格是删除。
 * 选中或删除交给 OnFaceOperateListener。
 */
public class SelectFaceHelper {

    private static final String TAG = "childedu.SelectFaceHelper";

    private static final String DELETE_FACE = "\u232B";

    public interface OnFaceOperateListener {
        void onFaceSelected(String face);

        void onFaceDeleted();
    }

    /**
     * 把表情插入到输入框的光标处，删除时删掉光标前的一个字符（表情按一个字符算）。
     */
    public static class OnFaceOperateListenerImpl implements OnFaceOperateListener {

        private EditText mEditText;

        public OnFaceOperateListenerImpl(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void onFaceSelected(String face) {
            // A missing selection reports -1, which becomes 0. min and max put a backwards
            // selection in order before the face replaces the selected text.
            int start = Math.max(mEditText.getSelectionStart(), 0);
            int end = Math.max(mEditText.getSelectionEnd(), 0);
            mEditText.getText().replace(Math.min(start, end), Math.max(start, end), face);
        }

        @Override
        public void onFaceDeleted() {
            Editable text = mEditText.getText();
            int cursor = mEditText.getSelectionStart();
            // With no cursor, deletion works from the end of the text.
            if (cursor < 0) {
                cursor = text.length();
            }
            if (cursor == 0) {
                return;
            }
            // Stepping back one code point removes a surrogate pair whole instead of half of it.
            int before = Character.offsetByCodePoints(text, cursor, -1);
            // 带变体选择符（U+FE0F）的表情一起删除
            if (before > 0 && text.charAt(before) == '\uFE0F') {
                // For a base char followed by U+FE0F, with the cursor after both, before first
                // lands on the selector and then steps back once more, so both chars go. The
                // before > 0 test stops a lone selector at index 0 from stepping past the start.
                before = Character.offsetByCodePoints(text, before, -1);
            }
            text.delete(before, cursor);
        }
    }

    private Context mContext;
    private String[] mFaces;
    private OnFaceOperateListener mListener;

    public SelectFaceHelper(Context context, View parent, int mode) {
        mContext = context;
        mFaces = MsgFaceUtils.getFaces(mode);
        // Without a ViewGroup parent nothing is built and the panel never appears.
        if (!(parent instanceof ViewGroup)) {
            Log.e(TAG, "face panel parent is not a ViewGroup");
            return;
        }
        ViewGroup container = (ViewGroup) parent;
        // Inflated against the container to get its layout params, but not attached. It is added
        // once, at the end.
        GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.select_face_panel, container, false);
        grid.setAdapter(new FaceAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Clicks made before a listener is set are dropped.
                if (mListener == null) {
                    return;
                }
                // Position mFaces.length is the extra last cell that FaceAdapter adds for delete.
                if (position == mFaces.length) {
                    mListener.onFaceDeleted();
                } else {
                    mListener.onFaceSelected(mFaces[position]);
                }
            }
        });
        container.addView(grid);
    }

    public void setFaceOpreateListener(OnFaceOperateListener listener) {
        mListener = listener;
    }

    private class FaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFaces.length + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == mFaces.length ? DELETE_FACE : mFaces[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView is reused. Only a new one gets its gravity, 22 sp text and 8 px
            // vertical padding.
            TextView faceTv = (TextView) convertView;
            if (faceTv == null) {
                faceTv = new TextView(mContext);
                faceTv.setGravity(Gravity.CENTER);
                faceTv.setTextSize(22);
                faceTv.setPadding(0, 8, 0, 8);
            }
            faceTv.setText((String) getItem(position));
            return faceTv;
        }
    }
}
