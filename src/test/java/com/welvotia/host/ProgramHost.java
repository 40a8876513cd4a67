/*
 * Runs one Android program under Robolectric and drives it from text commands on standard input,
 * keeping its own back stack in place of the system's. run builds the launcher through push, then
 * alternates between settle, which runs queued work until the app is quiet, and one command read
 * from standard input. settle calls follow, which moves newly started intents onto the stack and
 * pops finishing activities, and follow ends the process when the stack empties. The window
 * helpers (overlays, base, keyWindow, frame) pick out the windows shown over the top activity, and
 * show, tap, touch, back and png send or read through them. The lists stack and stopped are kept
 * index for index, and quitting is shared with a shutdown hook on another thread.
 */
package com.welvotia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvotia.stub.server.ApiServerStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Hosts one program under Robolectric as Android would start it (its launcher activity under its
 * Application, the API server stand-in running), follows the activities it starts and finishes,
 * and takes commands line by line from standard input: show, tap TEXT, tap, back, wait N,
 * bridge ID DATA, phone, png FILE, quit.
 */
public final class ProgramHost {
    /**
     * Volatile because the shutdown hook reads it on its own thread. It is set before the host's
     * own ways out (end of input, quit, empty stack), so a false value in the hook means the app
     * called System.exit itself.
     */
    private static volatile boolean quitting;
    /** The back stack; stopped.get(i) tells whether stack.get(i) is covered by another activity. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Each entry must be added and removed at the same index as its controller in stack: push adds
     * false, and follow sets true when another activity covers it.
     */
    private final List<Boolean> stopped = new ArrayList<>();

    /**
     * Blocks until end of input or quit, or until the last activity finishes, which exits the
     * process from follow.
     */
    public static void run(Class<? extends Activity> launcher) throws Exception {
        new ProgramHost().start(launcher);
    }

    private void start(Class<? extends Activity> launcher) throws Exception {
        // Drops lines starting with either prefix and passes every other line on, flushing as it
        // goes.
        ShadowLog.stream = new PrintStream(System.out, true) { // the app's log, without lifecycle chatter
            @Override
            public void println(String line) {
                if (!line.startsWith("D/LifecycleMonitor") && !line.startsWith("W/WindowOnBackDispatcher")) {
                    super.println(line);
                }
            }
        };
        // Started before the launcher is built, because setup() runs the launcher's whole startup
        // at once.
        ApiServerStub.startIfNeeded();
        // Prints only when the process ends without quitting set, that is, through a System.exit
        // the host did not make.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!quitting) {
                say("the app ended the process (System.exit)");
            }
        }));
        push(launcher, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), launcher));
        // Lets the launcher's startup work run, and pushes any activity it starts, before the
        // first command is read.
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Stops on end of input (readLine gives null) or on "quit" after trimming. The trimmed
        // text is kept, so leading spaces before a command do no harm, and blank lines are skipped
        // without an echo.
        while ((line = in.readLine()) != null && !(line = line.trim()).equals("quit")) {
            if (!line.isEmpty()) {
                System.out.println("> " + line);
                // Splits into at most two parts, so the argument keeps its inner spaces: "tap Sign
                // in" gives "tap" and "Sign in".
                String[] cmd = line.split("\\s+", 2);
                // Any Throwable is printed and the loop goes on. Calls made through reflection
                // wrap the app's exception in InvocationTargetException, so its cause is printed
                // instead.
                try {
                    command(cmd[0], cmd.length > 1 ? cmd[1] : "");
                    settle();
                } catch (Throwable t) {
                    (t instanceof InvocationTargetException ? t.getCause() : t).printStackTrace(System.out);
                }
            }
        }
        quitting = true;
    }

    private void command(String name, String arg) throws Exception {
        switch (name) {
            case "show":
                show();
                break;
            case "tap":
                if (arg.isEmpty()) {
                    touch();
                } else {
                    tap(arg);
                }
                break;
            case "back":
                // Down then up, to the key window, so a focusable dialog gets the key before the
                // activity does.
                View target = keyWindow();
                target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                // Seconds become 100 ms steps: "wait 1.5" gives 15 steps, "wait 0.04" rounds to 0,
                // and a negative value does nothing. Each step advances the main looper's clock
                // and settles, so delayed messages run in order. Text that is not a number throws
                // NumberFormatException, which the loop prints.
                for (long i = Math.round(Double.parseDouble(arg) * 10); i > 0; i--) {
                    shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                    settle();
                }
                break;
            case "bridge": // as the page's script would call window.MicroBridge.callNativeMethod(id, data)
                String[] idData = arg.split("\\s+", 2);
                // getMethod finds only public methods; the object's class is known only at
                // runtime.
                Object bridge = bridge();
                if (bridge != null) {
                    bridge.getClass().getMethod("callNativeMethod", String.class, String.class)
                            .invoke(bridge, idData[0], idData.length > 1 ? idData[1] : "");
                }
                break;
            case "phone":
                Object page = bridge();
                if (page != null) {
                    say("getPhoneParam() = " + page.getClass().getMethod("getPhoneParam").invoke(page));
                }
                break;
            case "png":
                png(arg);
                break;
            default:
                say("commands: show | tap TEXT | tap | back | wait SECONDS | bridge ID DATA | phone | png FILE | quit");
        }
    }

    private static void say(String msg) {
        System.out.println("[host] " + msg);
    }

    /**
     * Never called on an empty stack: follow exits the process when the stack empties.
     */
    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private View topDecor() {
        return top().getWindow().getDecorView();
    }

    private void push(Class<? extends Activity> cls, Intent intent) {
        // setup() runs the activity through create, start and resume before the controller is
        // stored.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        stopped.add(false);
        say("started " + cls.getName());
    }

    /**
     * Runs the main looper until it and the app's worker threads (HTTP calls) are quiet, at most 10 s; a Looper
     * thread that waits for messages is quiet.
     */
    private void settle() {
        // Ends after three quiet passes in a row or after 10 s, whichever comes first, and gives
        // no error on the timeout.
        long end = System.currentTimeMillis() + 10_000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            // Busyness is sampled before idle() runs the queue. A pass that found work, found an
            // app thread running, or changed the stack in follow resets the count to 0.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || appThreadBusy();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = follow() || busy ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean appThreadBusy() {
        // A thread counts as busy when a frame from the app's packages is on its stack. The
        // exception is a thread whose stack also holds MessageQueue.next: that is a looper waiting
        // for messages, so it counts as quiet. The calling thread is checked against an empty
        // array, so it never counts.
        for (var e : Thread.getAllStackTraces().entrySet()) {
            boolean app = false;
            for (StackTraceElement f : e.getKey() == Thread.currentThread() ? new StackTraceElement[0] : e.getValue()) {
                String c = f.getClassName();
                if (c.equals("android.os.MessageQueue") && f.getMethodName().equals("next")) {
                    app = false;
                    break;
                }
                app |= c.startsWith("com.welvotia.") || c.startsWith("com.ixvotec.") || c.startsWith("com.tygrm.");
            }
            if (app) {
                return true;
            }
        }
        return false;
    }

    /** As the system would: shows activities that were started, takes finished ones off the stack. */
    @SuppressWarnings("unchecked")
    private boolean follow() {
        boolean changed = false;
        Intent next;
        // Drains every intent the app started. An intent with no component, such as an implicit
        // view intent, fails in getComponent() with a NullPointerException and is reported as
        // outside the app.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            changed = true;
            Class<? extends Activity> cls;
            try {
                cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            } catch (Exception e) {
                say("started outside the app: " + next);
                continue;
            }
            // Pause the covered activity, bring up the new one, then stop the covered one: the
            // order Android uses when one activity starts over another.
            int below = stack.size() - 1;
            stack.get(below).pause();
            push(cls, next);
            stack.get(below).stop();
            stopped.set(below, true);
        }
        // Walks from the top down, so removing index i does not shift the entries still to be
        // checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                changed = true;
                ActivityController<? extends Activity> c = stack.remove(i);
                // remove(int) removes by index here and returns the flag. An activity already
                // stopped skips pause and stop.
                if (!stopped.remove(i)) {
                    c.pause().stop();
                }
                c.destroy();
                say("finished " + c.get().getClass().getName());
                // Only when the removed one was the top (i now equals the size) is the one below
                // brought back, and only if it was stopped. Finishing a middle activity restarts
                // nothing.
                if (i == stack.size() && i > 0 && stopped.get(i - 1)) {
                    stack.get(i - 1).restart().resume();
                    stopped.set(i - 1, false);
                }
            }
        }
        if (stack.isEmpty()) {
            say("no activity is left");
            quitting = true;
            System.exit(0);
        }
        return changed;
    }

    /**
     * Shown windows other than activities, bottom to top: the top activity's dialogs and popups and windows of
     * no activity (the floating ball); a covered activity's are hidden with it, as the system does.
     */
    private List<View> overlays() {
        // List order is kept, so later entries are drawn and searched as higher; keyWindow, tap,
        // touch and png depend on this.
        List<View> list = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            View base = base(v);
            if (params(v).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                    && v.getVisibility() == View.VISIBLE && v.isAttachedToWindow() && (base == null || base == topDecor())) {
                list.add(v);
            }
        }
        return list;
    }

    /** The activity window that a window belongs to, through the window it is attached to; null for none. */
    private static View base(View window) {
        // A window with a null token has no base. A token that matches another window's window
        // token makes it a sub-window of that one, so the search recurses there. A token equal to
        // an activity window's own token, as a dialog has, gives that activity directly.
        IBinder token = params(window).token;
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            boolean activity = params(w).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            if (token != null && w != window && (token == w.getWindowToken() || activity && token == params(w).token)) {
                return activity ? w : base(w);
            }
        }
        return null;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /** Where a key goes: the top focusable window. */
    private View keyWindow() {
        List<View> overlays = overlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            // Skips windows that refuse focus: a non-focusable popup over a dialog leaves the key
            // to the dialog.
            if ((params(overlays.get(i)).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return overlays.get(i);
            }
        }
        return topDecor();
    }

    private void show() {
        say("activity " + top().getClass().getName() + ": " + texts(topDecor()));
        // Hidden WebViews are found too, since visibleOnly is false.
        WebView web = (WebView) find(topDecor(), v -> v instanceof WebView, false);
        if (web != null) {
            say("webview url: " + shadowOf(web).getLastLoadedUrl());
            say("webview js: " + shadowOf(web).getLastEvaluatedJavascript());
        }
        for (View o : overlays()) {
            // Chosen by class name only: a window whose class name contains "Popup" is labelled
            // popup.
            say((o.getClass().getName().contains("Popup") ? "popup: " : "window: ") + texts(o));
        }
        // The latest toast shown so far, which may come from an earlier command.
        if (ShadowToast.getLatestToast() != null) {
            say("last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The visible texts, buttons (tappable ones) in brackets. */
    private static String texts(View root) {
        List<String> out = new ArrayList<>();
        find(root, v -> {
            // The visitor always returns false, so find walks the whole visible tree and collects
            // every non-empty text in depth-first order. Newlines become spaces so each entry
            // stays on one line.
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                String t = ((TextView) v).getText().toString().replace('\n', ' ');
                out.add(clickable(v) != null ? "[" + t + "]" : t);
            }
            return false;
        }, true);
        return String.join(" | ", out);
    }

    /** The first view (depth first) that matches; visibleOnly skips what is not shown. */
    private static View find(View v, Predicate<View> match, boolean visibleOnly) {
        if (visibleOnly && v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        // A WebView's child views are not searched.
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match, visibleOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickable(View v) {
        // Climbs to the nearest clickable ancestor. It gives null once the parent is no longer a
        // View, as above the decor view.
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** Taps the view showing the text: in the top dialog/popup first, then lower ones, then the activity. */
    private void tap(String text) {
        List<View> roots = overlays();
        // The activity sits at index 0 under the overlays, so the backward scan tries the topmost
        // window first.
        roots.add(0, topDecor());
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), t -> t instanceof TextView
                    && ((TextView) t).getText().toString().trim().equals(text), true);
            if (v != null) {
                // The first window holding the exact trimmed text wins even if nothing there is
                // clickable. performClick gives false when no click listener is set.
                if (clickable(v) == null || !clickable(v).performClick()) {
                    say("\"" + text + "\" does nothing when tapped");
                }
                return;
            }
        }
        say("nothing shows \"" + text + "\"");
    }

    /** Where the window manager places a dialog/popup on the screen. */
    private Rect frame(View window) {
        WindowManager.LayoutParams lp = params(window);
        Rect at = new Rect();
        // Example: a 1080x1920 screen and a 600x400 window with CENTER gravity and x = y = 0 give
        // left 240 and top 760.
        Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, topDecor().getWidth(),
                topDecor().getHeight()), lp.x, lp.y, at);
        return at;
    }

    /** One touch (down, up) in the middle of the screen, to the top window that takes it as the system would. */
    private void touch() {
        float x = topDecor().getWidth() / 2f;
        float y = topDecor().getHeight() / 2f;
        View target = topDecor();
        Rect at = new Rect();
        // Overlays go bottom to top, so the last window that qualifies wins. A touchable window
        // qualifies if it is modal (FLAG_NOT_TOUCH_MODAL unset) or if its frame contains the
        // point.
        for (View o : overlays()) { // the topmost touchable window under the point, or a modal one above it
            int flags = params(o).flags;
            Rect frame = frame(o);
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0
                    && ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0 || frame.contains((int) x, (int) y))) {
                target = o;
                at = frame;
            }
        }
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The point is moved into the target's own coordinates. For the activity, at stays at
            // (0, 0).
            target.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x - at.left, y - at.top, 0));
        }
    }

    /** The page's MicroBridge object, as the WebView of the top activity holds it. */
    private Object bridge() {
        WebView web = (WebView) find(topDecor(), v -> v instanceof WebView, false);
        // The shadow gives the object registered under that name through addJavascriptInterface,
        // or null.
        Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface("MicroBridge");
        if (bridge == null) {
            say("no page with a MicroBridge object is shown");
        }
        return bridge;
    }

    /** The top activity's window, then each dialog/popup where the window manager places it. */
    private void png(String file) throws Exception {
        View root = topDecor();
        // The bitmap takes the top activity's size, and every overlay is drawn into that same
        // area.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (View o : overlays()) {
            WindowManager.LayoutParams lp = params(o);
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // A black fill whose alpha is dimAmount scaled to 0..255, for example 0.6 gives
                // 153. It dims all that was drawn before this window.
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect at = frame(o);
            // save and restore undo the translation, so the next overlay is placed from the screen
            // origin.
            canvas.save();
            canvas.translate(at.left, at.top);
            o.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory, and an existing file is overwritten. The
        // quality value has no effect for PNG.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
