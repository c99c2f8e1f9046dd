package events;

/** An event queued for posting on the EventBus. */
public class Event {
}
