/*
 * Stand-in for the spinnerwheel library's antistatic.spinnerwheel.OnWheelChangedListener (that
 * library is not served by any registry): told each time the wheel's current item changes.
 */
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
