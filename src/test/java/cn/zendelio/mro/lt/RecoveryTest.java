/*
 * Robolectric tests for recovery: checkedIn starts the app and waits until the check-in screen
 * shows the machine code. One test sends connectivity broadcasts with and without an active
 * network and expects screens to close and check-in to start only when the network is gone; the
 * other feeds an exception to the installed default handler and expects a log entry, a killed
 * process, an alarm and a working check-in screen after the alarm fires. Ports are closed after
 * each test.
 */
package cn.zendelio.mro.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import cabinet.stub.Harness;
import cn.zendelio.mro.lt.ui.AuthActivity;
import cn.zendelio.mro.lt.ui.manager.ManagerActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import utils.UncaughtExceptionHandlerHelper.UncaughtExceptionHandlerImpl;

/** Jobs 1 and 13: crash restart through App's handler; network loss closes every screen and opens the check-in. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void end() {
        Harness.closeAppPorts();
    }

    private static Activity checkedIn() {
        Harness.startStandIns();
        Activity auth = Harness.launchApp();
        TextView code = auth.findViewById(R.id.tv_machineCode);
        // Polls for up to 10 000 ms until the machine code appears, which the tests treat as
        // check-in being done.
        assertTrue(Harness.waitUntil(() -> code.getText().toString().contains("MRO-0001"), 10_000));
        return auth;
    }

    @Test
    public void networkLossClosesEveryScreenAndOpensCheckIn() {
        Activity auth = checkedIn();
        // A long press on the loading bar of the check-in dialog is what leads to the manager
        // screen here.
        ShadowDialog.getLatestDialog().findViewById(R.id.pb_loadingdata).performLongClick();
        Activity manager = Harness.startNext(auth);
        assertTrue(manager instanceof ManagerActivity);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be put back after the loss, keeping later work in this test
        // from seeing no network.
        NetworkInfo net = cm.getActiveNetworkInfo();
        // First broadcast with the network still active is the control case: nothing may finish
        // and no activity may start.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("still connected: nothing closes", auth.isFinishing() || manager.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Restored after idling, so the closing below has already happened without a network.
        shadowOf(cm).setActiveNetworkInfo(net);
        assertTrue(auth.isFinishing());
        assertTrue(manager.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void crashIsLoggedAndCheckInComesBack() {
        Activity auth = checkedIn();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue("App installs the handler", handler instanceof UncaughtExceptionHandlerImpl);
        // Calls the handler directly with the main thread instead of throwing, which runs the same
        // crash path.
        handler.uncaughtException(Looper.getMainLooper().getThread(), new IllegalStateException("boom-i4"));

        assertTrue(auth.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        File log = new File(com.blankj.utilcode.util.LogUtils.getCurrentLogFilePath());
        // The log write is checked by polling for up to 5 000 ms rather than at once.
        assertTrue(Harness.waitUntil(() -> read(log).contains("boom-i4"), 5_000));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Firing the scheduled alarm delivers its PendingIntent, which must start AuthActivity
        // again.
        alarms.fireAlarm(alarm);
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), again.getComponent().getClassName());
        Activity back = Harness.launch(again);
        TextView code = back.findViewById(R.id.tv_machineCode);
        assertTrue(Harness.waitUntil(() -> code.getText().toString().contains("MRO-0001"), 10_000));
        // Drives the relaunched activity through pause, stop and destroy so it does not outlast
        // the test.
        Harness.controller(back).pause().stop().destroy();
    }

    private static String read(File f) {
        try { return Files.readString(f.toPath()); } catch (Exception e) { return ""; }
    }
}
