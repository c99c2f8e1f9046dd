package app.task;

import android.view.View;

import menu.MenuModel;

/** A menu bar's presenter: its menu, its view, the open overflow popup and the pending open task. */
public final class MenuBarPresenter {
    public MenuModel menu;
    public View menuView;
    public OverflowMenuPopup overflowPopup;
    public Runnable pendingOpenTask;
}
