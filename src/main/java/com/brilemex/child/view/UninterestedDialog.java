/*
 * Builds a popup for marking an item as not liked, with a grid of reasons from
 * UnlikeDialogItemAdapter and a search-more action. It is placed above or below an anchor point on
 * screen. Builder.create has to run before showInLocation, which uses the dialog, arrow views and
 * content height that create stores; while dialog is null, showInLocation does nothing. Both
 * action buttons notify the optional OnUnLikeClickListener, restore the reason label text and
 * dismiss. Each dismissal calls the adapter's removeSelectStr.
 */
package com.brilemex.child.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.adapter.UnlikeDialogItemAdapter;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

public class UninterestedDialog extends Dialog {
    public final static String TAG = "UninterestedDialog";

    public UninterestedDialog(@NonNull Context context) {
        super(context);
    }

    public UninterestedDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Callbacks for the two action buttons; each one runs before the dialog is dismissed.
     */
    public interface OnUnLikeClickListener {
        void unLike();
        void searchMore();
    }

    public static class Builder {
        private Context context;
        private UnlikeDialogItemAdapter adapter;

        private ImageView topIv, bottomIv;
        private GridView itemGv;
        private LinearLayout contentLl;
        private LinearLayout rootLl;
        private TextView unLikeTv;
        private TextView unLikeReasonTv;
        private TextView searchMoreTv;

        private OnUnLikeClickListener unLikeClickListener;

        /**
         * Set by create. The click listeners read this field, so they act on the latest dialog
         * this Builder built.
         */
        protected UninterestedDialog dialog;
        /**
         * Pixel height of the root layout, fixed at 215 dp in create; showInLocation uses it to
         * choose between above and below.
         */
        private int contentViewHeight;

        public Builder(Context context, UnlikeDialogItemAdapter unlikeDialogItemAdapter) {
            this.context = context;
            this.adapter = unlikeDialogItemAdapter;
        }

        public UninterestedDialog create() {
            dialog = new UninterestedDialog(context, R.style.Dialog);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.home_pager_uninterest_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            topIv = (ImageView) layout.findViewById(R.id.tip_top_iv);
            bottomIv = (ImageView) layout.findViewById(R.id.tip_down_iv);
            unLikeTv = (TextView) layout.findViewById(R.id.unlike_tv);
            // The listener uses unLikeReasonTv, which is assigned a few lines later; it is only
            // read on click, after create has finished.
            unLikeTv.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            if (unLikeClickListener != null) {
                                unLikeClickListener.unLike();
                            }

                            if (dialog != null) {
                                unLikeReasonTv.setText("选择理由，精准屏蔽");
                                dialog.dismiss();
                            }
                        }
                    });
            unLikeReasonTv = (TextView) layout.findViewById(R.id.unlike_reason_tv);
            // Hands the adapter both the reason label and the unlike button so grid item handling
            // can work with them.
            adapter.setTextView(unLikeReasonTv, unLikeTv);

            searchMoreTv = (TextView) layout.findViewById(R.id.search_tv);
            searchMoreTv.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            if (unLikeClickListener != null) {
                                unLikeClickListener.searchMore();
                            }

                            if (dialog != null) {
                                unLikeReasonTv.setText("选择理由，精准屏蔽");
                                dialog.dismiss();
                            }
                        }
                    });

            // The grid shows the adapter's reason items.
            itemGv = (GridView) layout.findViewById(R.id.item_gv);
            itemGv.setAdapter(adapter);

            contentLl = (LinearLayout) layout.findViewById(R.id.content_ll);
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) contentLl
                    .getLayoutParams();
            // Content spans the screen width less 26 dp; if Util.dp2px gives 78 px for 26 dp, a
            // 1080 px screen yields 1002 px.
            lp1.width = Util.screenWidth(context) - Util.dp2px(context, 26);
            contentLl.setLayoutParams(lp1);

            rootLl = (LinearLayout) layout.findViewById(R.id.root_ll);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)rootLl
                    .getLayoutParams();
            lp.height = Util.dp2px(context, 215);
            // Stored so showInLocation can position the window without measuring it.
            contentViewHeight = lp.height;
            rootLl.setLayoutParams(lp);

            // Runs on every dismissal path, whether a button, back or an outside tap, so a stale
            // selection does not remain in the adapter.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (adapter != null) {
                        adapter.removeSelectStr();
                    }
                }
            });

            return dialog;
        }

        public void setOnUnLikeClickListener(OnUnLikeClickListener listener) {
            this.unLikeClickListener = listener;
        }

        /**
         * scrHeight is the screen height and location[1] the anchor's y, both in pixels, so
         * location needs at least two entries.
         */
        public void showInLocation(int scrHeight, int[] location) {
            if (dialog != null) {
                Window w = dialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                int y = location[1];
                // Places the popup below the anchor when the space under it exceeds the content
                // height plus one eighth. With contentViewHeight 645 the threshold is 725 (645 +
                // 80 by integer division): more than that shows the top arrow and starts the
                // window 2 dp above y. Otherwise the window ends 24 dp above y and shows the
                // bottom arrow.
                if (scrHeight - y > contentViewHeight + contentViewHeight / 8) {

                    lp.y = y - Util.dp2px(context, 2);

                    topIv.setVisibility(View.VISIBLE);
                    bottomIv.setVisibility(View.GONE);
                } else {
                    lp.y = y - contentViewHeight - Util.dp2px(context, 24);

                    topIv.setVisibility(View.GONE);
                    bottomIv.setVisibility(View.VISIBLE);
                }
                // TOP gravity makes lp.y an offset measured down from the top edge.
                w.setGravity(Gravity.TOP);
                
                w.setAttributes(lp);
                dialog.show();
            } 
        }
    }
}
