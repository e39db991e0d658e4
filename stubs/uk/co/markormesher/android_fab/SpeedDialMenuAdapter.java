// Stand-in for android_fab's speed-dial adapter (not served): the items a FloatingActionButton opens.
package uk.co.markormesher.android_fab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class SpeedDialMenuAdapter {
    public static class MenuItem {
        public Drawable iconDrawable;
        public View labelView;
    }

    protected abstract int getCount();

    protected abstract MenuItem getViews(Context context, int position);

    /** @return true to close the menu after the click */
    protected boolean onMenuItemClick(int position) {
        return true;
    }

    protected boolean isEnabled() {
        return true;
    }

    protected boolean rotateFab() {
        return false;
    }
}
