/*
 * Stand-in for the spinnerwheel library's antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter
 * (that library is not served by any registry): a wheel adapter that shows each item as a
 * centred line of text; a subclass gives getItemsCount() and getItemText(index).
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private static final String TAG = "AbstractWheelTextAdapter";

    private static final int TEXT_SIZE_SP = 18;
    private static final int PADDING_DP = 8;

    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /** The text of the item at index. */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
        CharSequence text = getItemText(index);
        view.setText(text != null ? text : "");
        return view;
    }

    private TextView newTextView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        view.setTextColor(0xff333333);
        view.setSingleLine(true);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
