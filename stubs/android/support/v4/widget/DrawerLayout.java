// Stand-in for the Android support library's DrawerLayout: a FrameLayout whose child with layout_gravity start or end is a drawer, hidden until opened.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    /**
     * Only two callbacks exist here; the library's DrawerListener also declares onDrawerSlide and
     * onDrawerStateChanged.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    /**
     * With no drawer on that side this does nothing, while the library's DrawerLayout throws
     * IllegalArgumentException; closeDrawer behaves the same way.
     */
    public void openDrawer(int gravity) {
        setOpen(findDrawer(gravity), true);
    }

    public void closeDrawer(int gravity) {
        setOpen(findDrawer(gravity), false);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (sideOf(child) != 0) {
            child.setVisibility(GONE);
        }
    }

    // A touch beside an open drawer closes it and goes no further.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (sideOf(child) != 0 && child.getVisibility() == VISIBLE
                        && (event.getX() < child.getLeft() || event.getX() >= child.getRight())) {
                    setOpen(child, false);
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    private void setOpen(View drawer, boolean open) {
        if (drawer == null || (drawer.getVisibility() == VISIBLE) == open) {
            return;
        }
        // Shows or hides at once, with no slide animation or dimming scrim as in the library.
        drawer.setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            if (open) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            if (sideOf(getChildAt(i)) == side) {
                return getChildAt(i);
            }
        }
        return null;
    }

    // Gravity.LEFT or Gravity.RIGHT for a drawer child, 0 for any other child.
    private int sideOf(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
    }
}
