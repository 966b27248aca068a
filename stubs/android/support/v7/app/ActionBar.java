// Stand-in for the Android support library's ActionBar: forwards to the platform ActionBar of the activity's toolbar.
package android.support.v7.app;

import android.view.View;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayShowHomeEnabled(boolean show) {
        bar.setDisplayShowHomeEnabled(show);
    }

    public void setDisplayShowTitleEnabled(boolean show) {
        bar.setDisplayShowTitleEnabled(show);
    }

    public void setDisplayShowCustomEnabled(boolean show) {
        bar.setDisplayShowCustomEnabled(show);
    }

    public void setCustomView(View view) {
        bar.setCustomView(view);
    }
}
