/*
 * A wrap-content PopupWindow bound to one anchor view given at construction; showPopup drops it
 * down below that anchor.
 */
package app.task;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** The overflow menu's popup, shown at its anchor. */
public final class OverflowMenuPopup extends PopupWindow {
    public View anchorView;

    public OverflowMenuPopup(View content, View anchorView) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.anchorView = anchorView;
    }

    /**
     * With useOffsets false both offsets become 0: showPopup(20, 5, false, true) drops the popup
     * as if called with (0, 0).
     */
    public void showPopup(int xOffset, int yOffset, boolean useOffsets, boolean showTitle) {
        showAsDropDown(anchorView, useOffsets ? xOffset : 0, useOffsets ? yOffset : 0);
    }
}
