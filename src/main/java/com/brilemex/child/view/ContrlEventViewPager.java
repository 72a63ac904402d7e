/*
 * Intercepts touch gestures for the pager once the finger has moved horizontally at least
 * touchSlop raw pixels from where it went down. Below that distance, ViewPager's own interception
 * decides. The down position and the dragging flag carry over between the events of one gesture,
 * and each ACTION_DOWN resets them.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ContrlEventViewPager extends ViewPager {
    private float touchSlop = 20;//最小有效滑动距离
    private float startX = 0;//按下时位置
    private boolean dragging = false;

    public ContrlEventViewPager(Context context) {
        super(context);
    }

    public ContrlEventViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录按下位置
                startX = ev.getRawX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen X is compared, so the pager's scroll offset does not change the
                // distance: with touchSlop 20, a down at 100 and a move at 121 is intercepted,
                // while a move at 115 is not.
                if (Math.abs(ev.getRawX() - startX) >= touchSlop) {
                    //有效滑动， 拦截
                    dragging = true;
                    //这个if可以合并到下面去， 但是为了逻辑清晰点， 在此单独分出来
                    return true;
                }
                // 未达到滑动距离时继续执行 ACTION_UP 的判断
            case MotionEvent.ACTION_UP:
                // Short moves fall through to here, and a gesture already marked as dragging keeps
                // being intercepted.
                if (dragging) {
                    return dragging;
                }
                if (Math.abs(ev.getRawX() - startX) >= touchSlop) {
                    //有效滑动， 拦截
                    return true;
                }
                break;
            default:
                break;
        }
        //如果父类来拦截的话， 那么交给父类来拦截不然由自己默认执行方法来拦截
        return super.onInterceptTouchEvent(ev);
    }

}
