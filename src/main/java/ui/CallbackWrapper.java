package ui;

/** A callback that belongs to a BrowserActivity. */
public final class CallbackWrapper {
    public final Object owner;

    public CallbackWrapper(Object owner) {
        this.owner = owner;
    }
}
