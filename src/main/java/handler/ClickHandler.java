package handler;

/** What a kind-0 ActionClickListener runs on a click. */
public interface ClickHandler {
    void handleClick();
}
