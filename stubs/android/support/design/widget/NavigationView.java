// Stand-in for the Android design library's NavigationView: a drawer panel showing app:headerLayout and one row per visible item of app:menu.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Extends ScrollView in this stub, while the library's NavigationView is a FrameLayout subclass.
 */
public class NavigationView extends ScrollView {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final LinearLayout rows;
    private final Menu menu;
    private View header;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF202020);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
        int headerRes = attrs.getAttributeResourceValue(RES_AUTO, "headerLayout", 0);
        if (headerRes != 0) {
            header = LayoutInflater.from(context).inflate(headerRes, column, false);
            column.addView(header);
        }
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        column.addView(rows);
        menu = new PopupMenu(context, this).getMenu();
        int menuRes = attrs.getAttributeResourceValue(RES_AUTO, "menu", 0);
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        showItems();
    }

    public View getHeaderView(int index) {
        return index == 0 ? header : null;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    // Rows are made again each time the panel shows, so they carry the items' current titles.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showItems();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && rows != null) {
            showItems();
        }
    }

    // 280dp wide unless the layout gives an exact width.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            int width = Math.round(280 * getResources().getDisplayMetrics().density);
            if (mode == MeasureSpec.AT_MOST) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void showItems() {
        rows.removeAllViews();
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            // Rows show only the title here, with no icon or checked state, unlike the library's
            // item rows.
            row.setText(item.getTitle());
            row.setTextColor(0xFFFFFFFF);
            row.setTextSize(16);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(v -> {
                if (listener != null) {
                    // The return value is ignored in this stub, while the library marks the item
                    // checked when the listener returns true.
                    listener.onNavigationItemSelected(item);
                }
            });
            rows.addView(row);
        }
    }
}
