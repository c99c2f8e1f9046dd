/*
 * Runs one of thirteen deferred actions, chosen by an integer kind, on two untyped arguments when
 * the task is run, typically after being posted to a handler or executor. The actions cover
 * overflow menu display, activity lifecycle bookkeeping, a reflective activity stop call, queue
 * dispatch, job completion, event bus posting, URL loading, web page permission prompts, and a
 * file broadcast followed by a dialog. Cases 8 and 9 post a follow-up task of kind 10 or 11
 * wrapping this task, so one task can chain into another. The two web permission cases share their
 * prompt dialog through the static helper at the end.
 */
package app.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import app.webview2.ClientWrapper;
import compat.ActivityRestarter;
import compat.PermissionHelper;
import compat.RecreationCallbacks;
import events.Event;
import org.greenrobot.eventbus.EventBus;
import jobs.JobInfo;
import jobs.JobListener;
import jobs.JobTracker;
import listener.ButtonHandler;
import menu.MenuModel;
import menu.MenuModelCallback;
import pages.PageClient;
import ui.CallbackWrapper;
import ui.DialogBuilder;
import ui.DialogParams;
import util.ToastUtil;
import app.webview.WebChromeHandler;
import app.webview.WebChromeHandler2;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;

import app.core.R;

public final class DeferredTask
        implements Runnable
{
    /**
     * Selects the branch of run(); any value outside 0 to 12 falls through to the toast branch.
     */
    public final int kind;
    /**
     * Typed only by the case that reads it; run() casts it to whatever that kind expects.
     */
    public final Object arg1;
    public final Object arg2;

    /**
     * Argument order here is (arg1, kind, arg2), while the next constructor takes (arg2, arg1,
     * kind), so callers must match the order to the constructor they pick.
     */
    public DeferredTask(Object arg1, int kind, Object arg2)
    {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        emptyText();
    }

    public DeferredTask(Object arg2, Object arg1, int kind)
    {
        this.kind = kind;
        this.arg2 = arg2;
        this.arg1 = arg1;
        emptyText();
    }

    /**
     * Fixes kind at 6, so run() takes an event from the new ClientWrapper built here and posts it
     * on the given bus.
     */
    public DeferredTask(EventBus eventbus)
    {
        kind = 6;
        arg1 = eventbus;
        arg2 = new ClientWrapper(10);
        emptyText();
    }

    public static String emptyText()
    {
        return "";
    }

    // Base64-decodes the text and takes its second segment; returns the input unchanged on failure.
    public static String decodeText(String s1)
    {
        String part;
        try
        {
            VelocityTracker.obtain();
            byte[] bytes = Base64.decode(s1, 0);
            SystemClock.uptimeMillis();
            // The String constructor without a charset uses the platform default, which is UTF-8
            // on Android.
            String text = new String(bytes);
            emptyText();
            doNothing("", "");
            String[] parts = text.split("");
            Collections.emptyList();
            // Indexing throws when the split yields fewer than two segments; the catch then
            // returns the input unchanged, as it does for malformed Base64, which Base64.decode
            // rejects with IllegalArgumentException.
            part = parts[1];
        }
        catch (Exception exception)
        {
            emptyText();
            return s1;
        }
        Parcel.obtain();
        emptyText();
        doNothing("\\'", "\\'");
        emptyText();
        // The replacements below run outside the try, so from here on the result no longer falls
        // back to the input.
        String unescaped = part.replace("\\'", "'");
        VelocityTracker.obtain();
        emptyText();
        doNothing("", "");
        emptyText();
        doNothing("\n", "\n");
        String withBreaks = unescaped.replace("", "\n");
        Looper.getMainLooper();
        emptyText();
        Calendar.getInstance();
        emptyText();
        ViewConfiguration.getLongPressTimeout();
        String result = withBreaks.replace("", "");
        Runtime.getRuntime();
        emptyText();
        return result;
    }

    public static void doNothing(String s1, String s2)
    {
    }

    // Each kind runs a different deferred action on arg1 and arg2.
    @Override
    public final void run()
    {
        // Each case casts arg1 and arg2 to its own types, so a task built with a kind that does
        // not match its arguments fails with ClassCastException only when it runs.
        switch (kind)
        {
            case 0:
            {
                // The menu callback hears of the mode change before any popup is shown, even when
                // the menu view is no longer attached.
                MenuBarPresenter presenter = (MenuBarPresenter) arg1;
                MenuModel menuModel = presenter.menu;
                if (menuModel != null)
                {
                    MenuModelCallback callback = menuModel.callback;
                    if (callback != null)
                    {
                        callback.onModeChange(menuModel);
                    }
                }
                View menuView = presenter.menuView;
                // A null window token means the view is detached from any window, and showing a
                // popup against it would fail, so the popup step is skipped.
                if (menuView != null && menuView.getWindowToken() != null)
                {
                    OverflowMenuPopup popup = (OverflowMenuPopup) arg2;
                    boolean shown = false;
                    // An already showing popup counts as shown; a hidden one is shown only when it
                    // has an anchor view, otherwise shown stays false.
                    if (!popup.isShowing())
                    {
                        if (popup.anchorView != null)
                        {
                            popup.showPopup(0, 0, false, false);
                            shown = true;
                        }
                    }
                    else
                    {
                        shown = true;
                    }
                    // The presenter keeps a reference to the popup only if it is actually on
                    // screen.
                    if (shown)
                    {
                        presenter.overflowPopup = popup;
                    }
                }
                // Runs on every path through this case, so the presenter no longer holds this task
                // once it has run.
                presenter.pendingOpenTask = null;
                emptyText();
                return;
            }
            // Records arg1 on the RecreationCallbacks passed as arg2, which is the opposite order
            // from case 2.
            case 1:
            {
                ((RecreationCallbacks) arg2).currentActivity = arg1;
                emptyText();
                return;
            }
            case 2:
            {
                Application application = (Application) arg2;
                RecreationCallbacks callbacks = (RecreationCallbacks) arg1;
                Looper.getMainLooper();
                // Detaches the callbacks from the application, so they get no further activity
                // lifecycle events.
                application.unregisterActivityLifecycleCallbacks(callbacks);
                emptyText();
                return;
            }
            case 3:
            {
                // The three-argument stop method is preferred when it was found; otherwise the
                // two-argument one is called with the same token and false. Exceptions thrown
                // inside the invoked method arrive wrapped in InvocationTargetException, so they
                // reach the Throwable branch and are logged. The RuntimeException branch sees only
                // errors from invoke itself, and it rethrows one only if its class is exactly
                // RuntimeException and its message has the decoded prefix. Subclasses such as
                // IllegalArgumentException, or the NullPointerException raised when neither method
                // was found, are dropped without logging.
                try
                {
                    Method method = ActivityRestarter.stopMethodThreeArgs;
                    Object token = arg1;
                    Object target = arg2;
                    if (method != null)
                    {
                        Object[] args = new Object[3];
                        args[0] = token;
                        args[1] = Boolean.FALSE;
                        emptyText();
                        doNothing("", "");
                        args[2] = StringDecoder.decodeField(decodeText(""));
                        SystemClock.uptimeMillis();
                        method.invoke(target, args);
                    }
                    else
                    {
                        Method fallback = ActivityRestarter.stopMethodTwoArgs;
                        Object[] args = {token, Boolean.FALSE};
                        Resources.getSystem();
                        fallback.invoke(target, args);
                    }
                }
                catch (RuntimeException exception)
                {
                    // Only a plain RuntimeException with a matching message is passed on.
                    if (exception.getClass() == RuntimeException.class && exception.getMessage() != null)
                    {
                        String message = exception.getMessage();
                        emptyText();
                        if (message.startsWith(StringDecoder.decodeField(decodeText(""))))
                        {
                            throw exception;
                        }
                    }
                }
                catch (Throwable throwable)
                {
                    emptyText();
                    ViewConfiguration.getPressedStateDuration();
                    // Failures other than runtime exceptions are logged with the stack trace and
                    // the task returns normally.
                    String tag = StringDecoder.decodeField(decodeText(""));
                    emptyText();
                    doNothing("", "");
                    Log.e(tag, StringDecoder.decodeField(decodeText("")), throwable);
                }
                emptyText();
                return;
            }
            case 4:
            {
                ClientWrapper clientwrapper = (ClientWrapper) arg1;
                androidx.fragment.app.u_2 target = (androidx.fragment.app.u_2) arg2;
                // A null target is rejected before any lookup with IllegalArgumentException.
                if (target == null)
                {
                    emptyText();
                    String message = StringDecoder.decodeField(decodeText(""));
                    throw new IllegalArgumentException(message);
                }
                emptyText();
                String key = StringDecoder.decodeField(decodeText(""));
                // The first read takes no lock; only a miss leads to the locked re-read below.
                LinkedList list = clientwrapper.queues.get(key);
                if (list == null)
                {
                    // Interning makes every equal key string share one monitor, so this re-read is
                    // ordered after any writer that locks the same interned key.
                    synchronized (key.intern())
                    {
                        list = clientwrapper.queues.get(key);
                    }
                }
                if (list != null)
                {
                    // When both reads miss, nothing is dispatched and the case returns quietly.
                    ClientWrapper.dispatch(list, target);
                }
                emptyText();
                return;
            }
            case 5:
            {
                JobTracker tracker = (JobTracker) arg1;
                JobListener listener = (JobListener) tracker.host.delegate;
                JobInfo job = (JobInfo) arg2;
                // The listener is told the job finished before its id leaves the tracker's active
                // set.
                listener.onFinished(job);
                // Boxing selects remove(Object); on a List, a bare int would select removal by
                // index instead.
                tracker.activeIds.remove(Integer.valueOf(job.id));
                emptyText();
                return;
            }
            case 6:
            {
                // An empty wrapper is an error here: a null event raises IllegalStateException
                // rather than posting nothing.
                Event event = ((ClientWrapper) arg2).take();
                if (event == null)
                {
                    emptyText();
                    String message = StringDecoder.decodeField(decodeText(""));
                    throw new IllegalStateException(message);
                }
                ((EventBus) arg1).post(event);
                emptyText();
                return;
            }
            // Loads the URL string in arg2 into the browser in arg1 with no other checks.
            case 7:
            {
                ((BrowserActivity) arg1).loadUrl((String) arg2);
                emptyText();
                return;
            }
            case 8:
            {
                CallbackWrapper wrapper = (CallbackWrapper) arg1;
                BrowserActivity browser = (BrowserActivity) wrapper.owner;
                // The URL is loaded only if handleUrl reports it was not handled. The load is not
                // done inline but posted as a LoadUrlTask of kind 10 wrapping this task, so it
                // runs later on the browser handler's thread.
                if (!browser.handleUrl(browser.activity, (String) arg2))
                {
                    ((BrowserActivity) wrapper.owner).handler.post(new LoadUrlTask(10, this));
                }
                emptyText();
                return;
            }
            case 9:
            {
                PageClient client = (PageClient) arg1;
                BrowserActivity browser = client.browser;
                // Same as case 8, but the browser comes from the PageClient and the follow-up task
                // has kind 11.
                if (!browser.handleUrl(browser.activity, (String) arg2))
                {
                    client.browser.handler.post(new LoadUrlTask(11, this));
                }
                emptyText();
                return;
            }
            case 10:
            {
                WebChromeHandler chromeHandler = (WebChromeHandler) arg1;
                PermissionRequest request = (PermissionRequest) arg2;
                // The request's resource strings decide which runtime permission, if any, the page
                // needs before the user is asked.
                String[] resources = request.getResources();
                int defaultValue = WebChromeHandler.DEFAULT_MODE;
                int length = resources.length;
                emptyText();
                doNothing("", "");
                String permission = "";
                // Each resource can overwrite permission, so the last matching resource wins.
                // Within one resource, the second group of checks runs after the first, so a
                // resource matching both ends with the second group's value.
                for (int index = 0; index < length; index++)
                {
                    String resource = resources[index];
                    emptyText();
                    doNothing("", "");
                    if (!resource.contains(StringDecoder.decodeField(decodeText(""))))
                    {
                        emptyText();
                        Collections.emptyList();
                        if (resource.contains(StringDecoder.decodeField(decodeText(""))))
                        {
                            emptyText();
                            doNothing("", "");
                            permission = StringDecoder.decodeField(decodeText(""));
                        }
                    }
                    else
                    {
                        emptyText();
                        doNothing("", "");
                        permission = StringDecoder.decodeField(decodeText(""));
                    }
                    emptyText();
                    // A resource matching neither string of this group skips to the next resource
                    // and keeps whatever the first group set.
                    if (!resource.contains(StringDecoder.decodeField(decodeText(""))))
                    {
                        emptyText();
                        Runtime.getRuntime();
                        if (!resource.contains(StringDecoder.decodeField(decodeText(""))))
                        {
                            continue;
                        }
                    }
                    emptyText();
                    doNothing("", "");
                    permission = StringDecoder.decodeField(decodeText(""));
                }
                boolean allowed = true;
                // An empty permission means no resource matched, so the prompt is shown without
                // any runtime permission check.
                if (!"".equals(permission))
                {
                    Context context = chromeHandler.manager.context;
                    String[] permissions = {permission};
                    if (context != null)
                    {
                        Boolean granted;
                        // Runtime permissions exist only from API 23 on. Below that, permissions
                        // are granted at install time, so granted is set to true without a check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            boolean missing = false;
                            for (String name : permissions)
                            {
                                if (PermissionHelper.checkPermission(context, name) != PackageManager.PERMISSION_GRANTED)
                                {
                                    missing = true;
                                    break;
                                }
                            }
                            // When the app lacks the permission, it asks for it, but this page
                            // request is denied now rather than kept waiting for that answer.
                            if (missing)
                            {
                                PermissionHelper.requestPermissions((Activity) context, permissions);
                                granted = Boolean.FALSE;
                            }
                            else
                            {
                                granted = Boolean.TRUE;
                            }
                        }
                        else
                        {
                            granted = Boolean.TRUE;
                        }
                        // Unboxes the Boolean; both branches above assign a non-null value.
                        if (!granted)
                        {
                            allowed = false;
                            Context toastContext = chromeHandler.manager.context;
                            emptyText();
                            Calendar.getInstance();
                            ToastUtil.show(toastContext, StringDecoder.decodeField(decodeText("")));
                        }
                    }
                }
                // The page request is answered either by the user's choice in the dialog or by an
                // immediate deny.
                if (allowed)
                {
                    askToGrant(chromeHandler.manager.context, request.getOrigin(), request.getResources(),
                            (dialog, which) -> request.grant(request.getResources()), (dialog, which) -> request.deny());
                }
                else
                {
                    request.deny();
                }
                emptyText();
                return;
            }
            case 11:
            {
                // Same flow as case 10 for the alternate web engine's PermissionRequest type, with
                // the context taken from the handler's holder instead of its manager.
                WebChromeHandler2 chromeHandler = (WebChromeHandler2) arg1;
                com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) arg2;
                String[] resources = request.getResources();
                int length = resources.length;
                emptyText();
                String permission = "";
                for (int index = 0; index < length; index++)
                {
                    String resource = resources[index];
                    emptyText();
                    doNothing("", "");
                    if (!resource.contains(StringDecoder.decodeField(decodeText(""))))
                    {
                        emptyText();
                        Collections.emptySet();
                        if (resource.contains(StringDecoder.decodeField(decodeText(""))))
                        {
                            emptyText();
                            ViewConfiguration.getLongPressTimeout();
                            permission = StringDecoder.decodeField(decodeText(""));
                        }
                    }
                    else
                    {
                        emptyText();
                        ViewConfiguration.getLongPressTimeout();
                        permission = StringDecoder.decodeField(decodeText(""));
                    }
                    emptyText();
                    doNothing("", "");
                    if (!resource.contains(StringDecoder.decodeField(decodeText(""))))
                    {
                        emptyText();
                        ViewConfiguration.getLongPressTimeout();
                        if (!resource.contains(StringDecoder.decodeField(decodeText(""))))
                        {
                            continue;
                        }
                    }
                    emptyText();
                    permission = StringDecoder.decodeField(decodeText(""));
                }
                boolean allowed = true;
                if (!"".equals(permission))
                {
                    // As in case 10, a null context skips the runtime check and leaves allowed
                    // true.
                    Context context = chromeHandler.holder.context;
                    String[] permissions = {permission};
                    if (context != null)
                    {
                        Boolean granted;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            boolean missing = false;
                            for (String name : permissions)
                            {
                                if (PermissionHelper.checkPermission(context, name) != PackageManager.PERMISSION_GRANTED)
                                {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing)
                            {
                                PermissionHelper.requestPermissions((Activity) context, permissions);
                                granted = Boolean.FALSE;
                            }
                            else
                            {
                                granted = Boolean.TRUE;
                            }
                        }
                        else
                        {
                            granted = Boolean.TRUE;
                        }
                        if (!granted)
                        {
                            allowed = false;
                            Context toastContext = chromeHandler.holder.context;
                            emptyText();
                            doNothing("", "");
                            ToastUtil.show(toastContext, StringDecoder.decodeField(decodeText("")));
                        }
                    }
                }
                if (allowed)
                {
                    askToGrant(chromeHandler.holder.context, request.getOrigin(), request.getResources(),
                            (dialog, which) -> request.grant(request.getResources()), (dialog, which) -> request.deny());
                }
                else
                {
                    request.deny();
                }
                emptyText();
                return;
            }
            case 12:
            {
                Context context = (Context) arg2;
                File file = (File) arg1;
                // Uri.parse on a bare absolute path yields a URI with no scheme. The broadcast
                // below carries that path as its data.
                Uri uri = Uri.parse(file.getAbsolutePath());
                emptyText();
                doNothing("", "");
                String action = StringDecoder.decodeField(decodeText(""));
                // The broadcast is sent before the dialog is built, so it goes out whatever the
                // user later does with the dialog.
                context.sendBroadcast(new Intent(action, uri));
                DialogBuilder builder = new DialogBuilder(context);
                DialogParams params = builder.params;
                params.title = params.context.getText(R.string.dialog_title);
                // A File formats through toString(), so its path fills the format placeholder.
                String message = String.format(context.getString(R.string.file_message), file);
                builder.params.message = message;
                // Both dialog listeners wrap this task, with 1 for the positive button and 0 for
                // the listener set next, so the handler can tell them apart and reach arg1 and
                // arg2.
                ButtonHandler positiveHandler = new ButtonHandler(this, 1);
                DialogParams buttonParams = builder.params;
                buttonParams.positiveText = buttonParams.context.getText(R.string.dialog_button);
                builder.params.positiveListener = positiveHandler;
                builder.setListener(new ButtonHandler(this, 0));
                Dialog dialog = builder.create();
                // Not cancelable, so the back key cannot dismiss the dialog and the user has to
                // press a button.
                dialog.setCancelable(false);
                dialog.show();
                emptyText();
                return;
            }
            default:
            {
                // arg1 is the message and arg2 the context, the reverse of the order used by cases
                // 10 and 11.
                Toast.makeText((Context) arg2, (String) arg1, Toast.LENGTH_LONG).show();
                emptyText();
                return;
            }
        }
    }

    // Asks the user whether the page's origin may use the resources that it requested.
    static void askToGrant(Context context, Uri origin, String[] resources,
                           DialogInterface.OnClickListener grant, DialogInterface.OnClickListener deny)
    {
        // The resource list is joined with commas, so a request for
        // "android.webkit.resource.VIDEO_CAPTURE" and "android.webkit.resource.AUDIO_CAPTURE"
        // shows both names separated by ", ". The dialog cannot be cancelled, so the back key
        // cannot close it without a choice, and one of the grant or deny listeners runs.
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.permission_prompt, origin, TextUtils.join(", ", resources)))
                .setPositiveButton(R.string.dialog_positive, grant)
                .setNegativeButton(R.string.dialog_negative, deny)
                .setCancelable(false)
                .show();
    }
}
