/*
 * Stand-in for the spinnerwheel library's antistatic.spinnerwheel.adapters.WheelViewAdapter (that
 * library is not served by any registry): the items a wheel shows, and the view of each.
 */
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
