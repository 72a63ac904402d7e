/*
 * Stand-in for the spinnerwheel library's antistatic.spinnerwheel.OnWheelScrollListener (that
 * library is not served by any registry): told when the user starts and stops dragging the wheel.
 */
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
