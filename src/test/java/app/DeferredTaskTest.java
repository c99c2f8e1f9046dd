/*
 * Tests DeferredTask, a Runnable whose run picks its work by an int kind given to the constructor
 * along with two other arguments; each test covers one kind or a range of kinds. Most tests pass
 * target, kind and argument in that order. The toast test puts the text before the kind, and the
 * EventBus test uses a one-argument constructor. Tests that replace static reflection fields
 * restore them in finally, so later tests see the originals.
 */
package app;

import static app.BrowserActivityTest.loaded;
import static app.BrowserActivityTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.u_2;

import app.browser2.BrowserActivity;
import app.task.DeferredTask;
import app.task.MenuBarPresenter;
import app.task.OverflowMenuPopup;
import app.webview2.ClientWrapper;
import compat.ActivityRestarter;
import compat.RecreationCallbacks;
import events.Event;
import jobs.JobInfo;
import jobs.JobTracker;
import menu.MenuModel;
import pages.PageClient;
import ui.CallbackWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeferredTaskTest {
    @Test
    public void kind0OpensTheOverflowMenuAndClearsThePendingTask() {
        BrowserActivity a = start(true);
        MenuBarPresenter presenter = new MenuBarPresenter();
        List<MenuModel> changed = new ArrayList<>();
        presenter.menu = new MenuModel();
        presenter.menu.callback = changed::add;
        presenter.menuView = a.urlEditText;
        presenter.pendingOpenTask = () -> { };
        OverflowMenuPopup popup = new OverflowMenuPopup(new TextView(a), a.findViewById(app.main.R.id.popup_anchor));
        // Kind 0 calls the menu's change callback with the menu, shows the popup at its anchor,
        // stores it as overflowPopup and clears pendingOpenTask.
        new DeferredTask(presenter, 0, popup).run();
        assertEquals(List.of(presenter.menu), changed);
        assertTrue(popup.isShowing());
        assertSame(popup, presenter.overflowPopup);
        assertNull(presenter.pendingOpenTask);

        MenuBarPresenter detached = new MenuBarPresenter();
        detached.menuView = new TextView(a);
        // With no menu and a popup that has no anchor, nothing is stored.
        new DeferredTask(detached, 0, new OverflowMenuPopup(new TextView(a), null)).run();
        assertNull(detached.overflowPopup);
    }

    @Test
    public void kinds1And2KeepTheRecreatedActivityAndUnregister() {
        BrowserActivity a = start(true);
        RecreationCallbacks callbacks = new RecreationCallbacks();
        // Kind 1 records the given activity as the current activity of the callbacks.
        new DeferredTask(a, 1, callbacks).run();
        assertSame(a, callbacks.currentActivity);
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ActivityController<BrowserActivity> first =
                org.robolectric.Robolectric.buildActivity(BrowserActivity.class).setup();
        callbacks.currentActivity = first.get();
        // Once registered with the application, the callbacks clear currentActivity when the
        // tracked activity is destroyed.
        app.registerActivityLifecycleCallbacks(callbacks);
        first.destroy();
        assertNull(callbacks.currentActivity);

        org.robolectric.android.controller.ActivityController<BrowserActivity> second =
                org.robolectric.Robolectric.buildActivity(BrowserActivity.class).setup();
        new DeferredTask(second.get(), 1, callbacks).run();
        // Kind 2 with the application unregisters the callbacks, so destroying the second activity
        // no longer clears the reference.
        new DeferredTask(callbacks, 2, app).run();
        second.destroy();
        assertSame(second.get(), callbacks.currentActivity);
    }

    /**
     * Static methods shaped like the two reflective stop methods that ActivityRestarter holds;
     * each one throws, so the test sees how kind 3 reports a failure.
     */
    public static class Target {
        public static void stop(Object token, Boolean save, String reason) {
            throw new RuntimeException(reason + "stopped");
        }

        public static void fail(Object token, Boolean save) {
            throw new IllegalStateException("failed");
        }
    }

    @Test
    public void kind3LogsWhatTheStopMethodThrows() throws Exception {
        // Saved here and restored in finally, because these fields are static and shared with
        // every other test.
        Method three = ActivityRestarter.stopMethodThreeArgs;
        Method two = ActivityRestarter.stopMethodTwoArgs;
        assertNotNull(three);
        try {
            // Reflection wraps what the stop method throws, so it is logged rather than rethrown.
            ActivityRestarter.stopMethodThreeArgs = Target.class.getMethod("stop", Object.class, Boolean.class, String.class);
            ShadowLog.clear();
            new DeferredTask("token", 3, null).run();
            // Exactly one log entry carries the exception, and nothing is rethrown out of run.
            assertEquals(1, ShadowLog.getLogs().size());
            assertTrue(ShadowLog.getLogs().get(0).throwable instanceof java.lang.reflect.InvocationTargetException);

            // With no three-argument method the two-argument one is used; a missing one fails plainly.
            ActivityRestarter.stopMethodThreeArgs = null;
            // With only the two-argument method set, its failure is likewise logged once.
            ActivityRestarter.stopMethodTwoArgs = Target.class.getMethod("fail", Object.class, Boolean.class);
            ShadowLog.clear();
            new DeferredTask("token", 3, null).run();
            assertEquals(1, ShadowLog.getLogs().size());
            ActivityRestarter.stopMethodTwoArgs = null;
            ShadowLog.clear();
            new DeferredTask("token", 3, null).run();
            assertTrue(ShadowLog.getLogs().isEmpty());
        } finally {
            ActivityRestarter.stopMethodThreeArgs = three;
            ActivityRestarter.stopMethodTwoArgs = two;
        }
    }

    @Test
    public void kind4DispatchesTheQueueAndNeedsATarget() {
        ClientWrapper wrapper = new ClientWrapper(4);
        LinkedList<Object> queue = new LinkedList<>(List.of("a", "b"));
        // The queue sits in the wrapper's queues map under the key the task reads.
        wrapper.queues.put("", queue);
        u_2 target = new u_2();
        new DeferredTask(wrapper, 4, target).run();
        // Kind 4 moves the queued items into target.items in order and leaves the queue empty; a
        // null target is rejected.
        assertEquals(List.of("a", "b"), target.items);
        assertTrue(queue.isEmpty());
        assertThrows(IllegalArgumentException.class, () -> new DeferredTask(wrapper, 4, null).run());
    }

    @Test
    public void kind5TellsTheListenerAndForgetsTheJob() {
        List<Integer> finished = new ArrayList<>();
        JobTracker tracker = new JobTracker(job -> finished.add(job.id));
        tracker.activeIds.add(7);
        tracker.activeIds.add(8);
        new DeferredTask(tracker, 5, new JobInfo(7)).run();
        // Kind 5 passes the finished job to the tracker's listener and removes only that job's id
        // from activeIds.
        assertEquals(List.of(7), finished);
        assertEquals(java.util.Set.of(8), tracker.activeIds);
    }

    public static class Listener {
        final List<Event> events = new ArrayList<>();
        @Subscribe public void on(Event e) { events.add(e); }
    }

    @Test
    public void kind6PostsTheQueuedEventOrThrowsWithoutOne() {
        EventBus bus = new EventBus();
        Listener listener = new Listener();
        bus.register(listener);
        // The one-argument constructor sets arg2 to a ClientWrapper, whose queue the test fills
        // with one event.
        DeferredTask task = new DeferredTask(bus);
        Event event = new Event();
        ((ClientWrapper) task.arg2).queues.put("", new LinkedList<>(List.of(event)));
        task.run();
        assertEquals(List.of(event), listener.events);
        // A second run finds the queue empty and throws.
        assertThrows(IllegalStateException.class, task::run);
    }

    @Test
    public void kinds7To9LoadOrHandOnTheAddress() {
        BrowserActivity a = start(false);
        // Kind 7 loads the address on the activity at once.
        new DeferredTask(a, 7, "https://seven.test/").run();
        assertEquals("https://seven.test/", loaded(a));

        new DeferredTask(new CallbackWrapper(a), 8, "https://eight.test/").run();
        // Kinds 8 and 9 post their work to the main looper, so the looper must be idled before the
        // load shows.
        ShadowLooper.idleMainLooper();
        assertEquals("https://eight.test/", loaded(a));
        new DeferredTask(new PageClient(a), 9, "https://nine.test/").run();
        ShadowLooper.idleMainLooper();
        assertEquals("https://nine.test/", loaded(a));

        new DeferredTask(new PageClient(a), 9, "tel:123").run();
        ShadowLooper.idleMainLooper();
        // A tel: address is not loaded: the last load is still the previous one, and an activity
        // is started with that address.
        assertEquals("https://nine.test/", loaded(a));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals("tel:123", dial.getDataString());
    }

    @Test
    public void otherKindsShowTheTextAsAToast() {
        BrowserActivity a = start(false);
        // Here the text comes second and the kind last; kind 13 shows the text as a toast.
        new DeferredTask(a, "saved elsewhere", 13).run();
        assertEquals("saved elsewhere", ShadowToast.getTextOfLatestToast());
    }
}
