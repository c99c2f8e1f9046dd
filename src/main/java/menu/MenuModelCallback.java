package menu;

/** Told when a menu model changes its mode. */
public interface MenuModelCallback {
    void onModeChange(MenuModel menu);
}
