package app.webview2;

/** Posted on the EventBus when a page shows its fullscreen view. */
public final class EventMessage {
    public final int code;

    public EventMessage(int code) {
        this.code = code;
    }
}
