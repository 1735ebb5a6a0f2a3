/*
 * Runs AuthActivity through Harness against the Harness server's machine list and Harness.devices.
 * It checks what the launcher shows for authorised, refused, offline and misconfigured machines,
 * and how the raster check goes over the board. Each test calls Harness.startStandIns, picks a
 * machine with checkIn, then waits either in real time with Harness.waitUntil or on the main
 * looper with idleFor. setMachine edits the server's JSON under its monitor, so a change made
 * mid-test is seen by the next request. end closes the activity and then the app's ports after
 * every test.
 */
package cn.zendelio.mro.lt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import cabinet.stub.Harness;
import cn.zendelio.mro.lt.R;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import utils.Constant;

/** Job 2: machine check-in on the launcher (AuthActivity) against the server and board stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    /**
     * The launched AuthActivity, kept so end and close can tear it down; it is null once closed.
     */
    private Activity auth;
    /**
     * The check-in pop-up, taken as the latest dialog right after launch.
     */
    private Dialog pop;

    @After
    public void end() {
        // Runs even when a test fails, so the next test starts with no live activity and no open
        // port.
        close();
        Harness.closeAppPorts();
    }

    private void close() {
        if (auth != null) Harness.controller(auth).pause().stop().destroy();
        auth = null;
    }

    /** Edits a machine of the server's live data. */
    static void setMachine(String machineNo, String key, Object value) {
        // Holds the server's monitor during the edit, as the other direct edits of server state in
        // these tests do.
        synchronized (Harness.server) {
            for (JsonElement e : Harness.server.state().getAsJsonArray("machines")) {
                JsonObject m = e.getAsJsonObject();
                // Every machine with that number is changed; an unknown number changes nothing.
                if (machineNo.equals(m.get("MachineNo").getAsString()))
                    m.add(key, new Gson().toJsonTree(value));
            }
        }
    }

    private Activity checkIn(String guid) {
        Harness.useMachine(guid);
        auth = Harness.launchApp();
        // Read right after launch, so the dialog held is the check-in pop-up even if later dialogs
        // appear.
        pop = ShadowDialog.getLatestDialog();
        return auth;
    }

    private String machineCode() {
        return ((TextView) auth.findViewById(R.id.tv_machineCode)).getText().toString();
    }

    private long checkIns() {
        // Counts every logged request naming GetMachineInfo, one per check-in attempt, across all
        // launches in the test.
        return Harness.server.requests().stream().filter(r -> r.contains("GetMachineInfo")).count();
    }

    private boolean popUp() {
        // True only while the held check-in dialog is up and its title text is on screen.
        return pop.isShowing() && Harness.showing("设备校验");
    }

    @Test
    public void authorisedMachineShowsCodeAndContactAndPopUpCloses() {
        Harness.startStandIns();
        // Deleting the two image files first means the length checks at the end prove that this
        // check-in wrote them.
        File[] images = {new File(Constant.DefaultImage), new File(Constant.AllImage)};
        for (File f : images) f.delete();
        checkIn("a1b2c3d4e5f60718");
        assertNotNull(pop.findViewById(R.id.tv_machine));
        assertTrue(Harness.waitUntil(() -> !pop.isShowing(), 10_000));
        assertEquals("设备编号：MRO-0001", machineCode());
        assertEquals("联系人：张工 电话：13800138000", ((TextView) auth.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("MRO-0001", Constant.MachineCode);
        assertEquals("IC", Constant.CardType);
        assertTrue("raster off: board not asked", Harness.devices.commands().isEmpty());
        for (File f : images) assertTrue(f + " written", f.length() > 0);
    }

    @Test
    public void refusedMachineShowsServerMessageAndRetriesAfter11Seconds() throws InterruptedException {
        // An unknown machine gets the server's not-registered text; the activity is closed before
        // the second machine is tried.
        Harness.startStandIns();
        checkIn("ffffffff00000000");
        assertTrue(Harness.waitUntil(() -> Harness.showing("设备未注册"), 10_000));
        close();

        checkIn("0badc0de00000002");
        assertTrue(Harness.waitUntil(() -> Harness.showing("设备未授权"), 10_000));
        assertTrue(popUp());
        assertEquals("", machineCode());
        // The request count before authorising; exactly one more must follow at the retry.
        long asked = checkIns();
        setMachine("MRO-0002", "IsAuthorize", true);
        // Ten seconds of looper time is one short of the retry delay, so no request may be sent
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_000));
        Thread.sleep(500); // real time for an early request to land
        assertEquals("no retry before 11 s", asked, checkIns());
        // One more second reaches 11 s, so exactly one new check-in goes out and succeeds, because
        // the machine was authorised above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000));
        assertTrue(Harness.waitUntil(() -> !pop.isShowing(), 10_000));
        assertEquals(asked + 1, checkIns());
        assertEquals("设备编号：MRO-0002", machineCode());
        // The second machine's card type, taken from the server's answer on the retry.
        assertEquals("ID", Constant.CardType);
    }

    @Test
    public void noNetworkAndEmptyCardTypeKeepThePopUp() {
        Harness.startStandIns();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the second half.
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network, the launcher shows the no-connection text and sends no check-in
        // at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        checkIn("a1b2c3d4e5f60718");
        Harness.tick(300);
        assertTrue(Harness.showing("无网络连接!"));
        assertEquals(0, checkIns());
        close();

        shadowOf(cm).setActiveNetworkInfo(net);
        // An empty card type counts as not configured, so the pop-up stays and no machine code is
        // shown.
        setMachine("MRO-0001", "CardType", "");
        checkIn("a1b2c3d4e5f60718");
        assertTrue(Harness.waitUntil(() -> Harness.showing("卡类型未配置"), 10_000));
        assertTrue(popUp());
        assertEquals("", machineCode());
    }

    /** Raster on: queried over the board; working stays on, a fault or no reply turns it off and is reported. */
    @Test
    public void rasterIsCheckedOverTheBoardAndFaultsAreReported() {
        // Each board behaviour gets a fresh setup from startStandIns, and close ends the launch
        // before the next round.
        for (String board : new String[]{"working", "faulty", "silent"}) {
            Harness.startStandIns();
            setMachine("MRO-0001", "IsRaster", true);
            Harness.devices.setRasterFaulty("faulty".equals(board));
            Harness.devices.setSilent("silent".equals(board));
            checkIn("a1b2c3d4e5f60718");
            assertTrue(board, Harness.waitUntil(() -> !pop.isShowing(), 15_000));
            assertTrue(board, Harness.devices.commands().get(0).startsWith("FF0801B7"));
            if ("working".equals(board)) {
                assertTrue(Constant.MachineIsMountGrated);
                assertTrue(Harness.server.rasterReports().isEmpty());
            } else {
                // A faulty reply and no reply are treated alike: the fault is reported once for
                // the machine and the flag goes off. No tip shows, because the report succeeded.
                assertTrue(board, Harness.waitUntil(() -> Harness.server.rasterFault("MRO-0001"), 5_000));
                assertFalse(board, Constant.MachineIsMountGrated);
                assertEquals(List.of("MRO-0001"), Harness.server.rasterReports());
                assertFalse(Harness.showing("光栅故障"));
            }
            close();
        }
    }

    @Test
    public void failedRasterReportShowsTheTip() {
        Harness.startStandIns();
        setMachine("MRO-0001", "IsRaster", true);
        Harness.devices.setRasterFaulty(true);
        // The one-second reply delay leaves time to rename the machine on the server after the
        // board is asked but before the fault is reported.
        Harness.devices.setReplyDelayMs(1_000);
        checkIn("a1b2c3d4e5f60718");
        assertTrue(Harness.waitUntil(() -> !Harness.devices.commands().isEmpty(), 10_000));
        // Once the number is renamed, the server no longer knows MRO-0001. The report is still
        // received but fails, and the tip joins the not-registered text with the raster fault
        // text.
        setMachine("MRO-0001", "MachineNo", "MRO-0001-gone");
        assertTrue(Harness.waitUntil(() -> Harness.showing("设备未注册光栅故障，请联系管理员"), 10_000));
        assertEquals(List.of("MRO-0001"), Harness.server.rasterReports());
    }
}
