// Stand-in for the Android support library's AppCompatActivity: an Activity whose action bar is a support Toolbar, made on demand.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class AppCompatActivity extends Activity {
    private ActionBar supportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        supportActionBar = new ActionBar(getActionBar());
    }

    // Without a toolbar of the screen's own, puts a new one above the content.
    public ActionBar getSupportActionBar() {
        // The library returns null when the theme has no action bar and never moves the content
        // views under a new Toolbar.
        if (supportActionBar == null) {
            Toolbar toolbar = new Toolbar(this);
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Math.round(56 * getResources().getDisplayMetrics().density)));
            while (content.getChildCount() > 0) {
                View child = content.getChildAt(0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (ViewGroup.MarginLayoutParams) child.getLayoutParams());
                params.height = 0;
                params.weight = 1;
                content.removeViewAt(0);
                column.addView(child, params);
            }
            content.addView(column, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setSupportActionBar(toolbar);
        }
        return supportActionBar;
    }
}
