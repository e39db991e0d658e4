// Stand-in for android_fab's FloatingActionButton (not served): a round button that opens the
// adapter's items in a list and hands the chosen one back to the adapter.
package uk.co.markormesher.android_fab;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * On click, lists the adapter's labels in an AlertDialog instead of the library's animated
 * speed-dial.
 */
public class FloatingActionButton extends FrameLayout {
    private final ImageView icon;
    private final GradientDrawable background = new GradientDrawable();
    private SpeedDialMenuAdapter adapter;
    public AlertDialog menu;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setShape(GradientDrawable.OVAL);
        setBackground(background);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> openMenu());
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setBackgroundColour(int colour) {
        background.setColor(colour);
    }

    /**
     * Ignored here; the library tints the cover behind the open menu.
     */
    public void setContentCoverColour(int colour) {
    }

    public void setMenuAdapter(SpeedDialMenuAdapter adapter) {
        this.adapter = adapter;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void openMenu() {
        if (adapter == null || !adapter.isEnabled()) return;
        CharSequence[] labels = new CharSequence[adapter.getCount()];
        for (int i = 0; i < labels.length; i++) {
            View label = adapter.getViews(getContext(), i).labelView;
            labels[i] = label instanceof TextView ? ((TextView) label).getText() : String.valueOf(i);
        }
        menu = new AlertDialog.Builder(getContext()).setItems(labels, (dialog, which) -> {
            if (!adapter.onMenuItemClick(which)) openMenu();
        }).show();
    }
}
