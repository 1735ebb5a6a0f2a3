// Stands in for a person at the kiosk (and its wiring) in Robolectric host tests: starts the server and
// serial stand-ins and points the app at them (prefs ReadPath/MachinePath, ANDROID_ID), brings up
// activities, lets real and fake time pass together, and reads what every window shows.
package cabinet.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.Utils;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import utils.Constant;
import utils.SerialPortUtils;

public final class Harness {
    public static CabinetServer server;
    public static SerialDevices devices;
    private static final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<>();

    private Harness() { }

    /**
     * Starts (or reuses) the server with dataFile (null: the default data) and both serial devices and
     * resets them; closes the app's serial ports and clears its statics (Constant) left by an earlier
     * test; sets the prefs ReadPath/MachinePath to the pty ends and ANDROID_ID to the data's startMachine.
     */
    public static void startStandIns(Path dataFile) {
        server = CabinetServer.start(dataFile);
        server.reset(dataFile);
        devices = SerialDevices.start();
        devices.reset();
        controllers.clear();
        closeAppPorts();
        Constant.HOST = Constant.APIHOST;
        Constant.CardNO = Constant.MachineCode = null;
        Constant.MachineIsMountGrated = Constant.IsWarehouse = false;
        Utils.init(RuntimeEnvironment.getApplication());
        SPStaticUtils.put("ReadPath", devices.readerPath(), true);
        SPStaticUtils.put("MachinePath", devices.boardPath(), true);
        if (server.startMachine() != null) useMachine(server.startMachine());
    }

    public static void startStandIns() {
        startStandIns(null);
    }

    /** Gives the device this ANDROID_ID (the guid GetMachineInfo is asked for). */
    public static void useMachine(String guid) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, guid);
    }

    /** Closes the app's serial ports (SerialPortUtils' cached instances) so its reader threads end. */
    public static void closeAppPorts() {
        try {
            for (String[] p : new String[][]{{"readCardUtils", "closeReadCardSerialPort", "readCardSerialPortStatus"}, {"machineUtils", "closeSpringMachineSerialPort", "springMachineSerialPortStatus"}}) {
                Field f = SerialPortUtils.class.getDeclaredField(p[0]), open = SerialPortUtils.class.getDeclaredField(p[2]);
                f.setAccessible(true);
                open.setAccessible(true);
                if (f.get(null) != null) try { SerialPortUtils.class.getMethod(p[1]).invoke(f.get(null)); } catch (ReflectiveOperationException ignored) { }
                f.set(null, null);
                open.set(null, false);
            }
        } catch (ReflectiveOperationException e) {
            System.err.println("Harness: could not close the app's serial ports: " + e);
        }
    }

    // ---- activities ----
    /** Resolves the manifest's launcher intent and brings that activity up (create..resume, visible). */
    public static Activity launchApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new IllegalStateException("no launcher activity in the manifest");
        return launch(launch);
    }

    /** Brings up the activity the intent names (create..resume, visible). */
    public static Activity launch(Intent intent) {
        try {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            controllers.put(c.get(), c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that from started last, brought up after from is paused and stopped; null if none. */
    public static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return null;
        ActivityController<?> c = controllers.get(from);
        if (c != null && !from.isFinishing()) c.pause().stop();
        return launch(next);
    }

    /** The controller of an activity this harness brought up (to pause, resume, destroy it). */
    public static ActivityController<?> controller(Activity a) {
        return controllers.get(a);
    }

    // ---- stand-ins' keepers ----
    /** Stops a copy of a stand-in in another (Robolectric) class loader: interrupts its keeper thread of this name and waits for it. */
    static void stopOtherCopies(String keeperName) {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (keeperName.equals(t.getName())) {
                t.interrupt();
                try { t.join(5000); } catch (InterruptedException ignored) { }
            }
    }

    /** Starts a stand-in's keeper: a daemon thread of this name that runs shutdown when interrupted. */
    static Thread startKeeper(String keeperName, Runnable shutdown) {
        Thread keeper = new Thread(() -> {
            try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException ignored) { }
            shutdown.run();
        }, keeperName);
        keeper.setDaemon(true);
        keeper.start();
        return keeper;
    }

    // ---- time ----
    /** Lets ms pass: the main looper's fake clock advances in 100 ms steps in step with real time. */
    public static void tick(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
            try { Thread.sleep(Math.min(100, ms - t)); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass until cond holds (checked every 100 ms); false if timeoutMs ran out first. */
    public static boolean waitUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        shadowOf(Looper.getMainLooper()).idle();
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            tick(100);
        }
        return true;
    }

    // ---- the screen ----
    /** Texts of the visible TextViews (buttons included) in the activity's own window, in tree order. */
    public static List<String> visibleTexts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Texts of the visible TextViews under root, in tree order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), out);
    }

    /** The root views of all windows (WindowManagerGlobal): the harness's activities first, then dialogs etc. */
    @SuppressWarnings("unchecked")
    public static List<View> windowRoots() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> roots;
            synchronized (global) {
                roots = new ArrayList<>((List<View>) f.get(global));
            }
            roots.sort(Comparator.comparing(r -> activityOf(r) == null));
            return roots;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot list the windows", e);
        }
    }

    private static Activity activityOf(View root) {
        for (Activity a : controllers.keySet()) if (a.getWindow().getDecorView() == root) return a;
        return null;
    }

    /** Texts of every shown window, flattened (activities first, then dialogs). */
    public static List<String> allTexts() {
        List<String> out = new ArrayList<>();
        for (View r : windowRoots()) if (r.isShown()) out.addAll(texts(r));
        return out;
    }

    /** True if some shown window has a text containing part. */
    public static boolean showing(String part) {
        return allTexts().stream().anyMatch(t -> t.contains(part));
    }

    /** A printable picture of every shown window ("[AuthActivity]", "[dialog on AuthActivity]") and the latest toast. */
    public static String screen() {
        StringBuilder b = new StringBuilder();
        for (View r : windowRoots()) {
            if (!r.isShown()) continue;
            Activity a = activityOf(r);
            Context c = r.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            b.append('[').append(a != null ? a.getClass().getSimpleName() : "dialog" + (c instanceof Activity ? " on " + c.getClass().getSimpleName() : "")).append("]\n");
            for (String t : texts(r)) b.append("  ").append(t.replace("\n", "\n  ")).append('\n');
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            String t = ShadowToast.getTextOfLatestToast();
            b.append("[latest toast] ").append(t != null ? t : String.join(" / ", texts(toast.getView()))).append('\n');
        }
        return b.toString();
    }
}
