package cn.zendelio.mro.lt.ui.manager;

import static cn.zendelio.mro.lt.ui.manager.ManagerLogin.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cabinet.stub.Harness;
import cn.zendelio.mro.lt.R;

import com.afollestad.materialdialogs.DialogAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import utils.AppUpdateUtils;
import utils.Constant;

/** Jobs 7, 11 and 12: the manager menu, the app update and the serial port screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ManagerMenuTest {
    @Before
    public void start() {
        Harness.startStandIns();
        // Exit.calls is static and would otherwise carry over from an earlier test.
        Exit.calls = 0;
    }

    @After
    public void closePorts() {
        Harness.closeAppPorts();
    }

    /** Job 7: the version in the title, exit only after "确认", and the menu closes after 60 s unused, also after an update offer was declined. */
    @Test
    public void menuShowsVersionAsksBeforeExitAndClosesAfterAMinute() throws Exception {
        ManagerActivity m = managerMenu();
        String version = m.getPackageManager().getPackageInfo(m.getPackageName(), 0).versionName;
        assertEquals("管理菜单 v" + version, ((TextView) m.findViewById(R.id.containerTitle)).getText().toString());

        m.findViewById(R.id.btn_exit_sys).performClick();
        idle(0);
        assertTrue(Harness.showing("是否退出应用？"));
        press(DialogAction.NEGATIVE);
        // Declining leaves exitApp uncalled; confirming calls it exactly once.
        assertEquals(0, Exit.calls);
        m.findViewById(R.id.btn_exit_sys).performClick();
        idle(0);
        press(DialogAction.POSITIVE);
        assertEquals(1, Exit.calls);

        m.findViewById(R.id.sys_update).performClick();
        assertTrue(Harness.waitUntil(() -> Harness.showing("发现新版本"), 5_000));
        press(DialogAction.NEGATIVE);
        // Idle time is counted from the decline: 55 s is under the 60 s limit, while 55 + 6 = 61 s
        // passes it.
        idle(55_000);
        assertFalse(m.isFinishing());
        idle(6_000);
        assertTrue("60 s without use", m.isFinishing());
    }

    /** Job 11: a newer version is offered, downloaded with the progress bar and handed to the installer; API calls stay on the API host; none newer: "无版本更新。". */
    @Test
    public void updateDownloadsTheNewerVersionAndInstallsIt() throws Exception {
        ManagerActivity m = managerMenu();
        m.findViewById(R.id.sys_update).performClick();
        assertTrue(Harness.waitUntil(() -> Harness.showing("发现新版本，是否更新？v1.0.1"), 5_000));
        // The check sends the running version, 1.0.0, which is why v1.0.1 is offered.
        assertTrue(Harness.server.requests().contains("GET /Srv/Base.svc/CheckUpdate?Code=YOUR_APP_CODE&Ver=1.0.0&mobileFlag=1"));
        ProgressBar bar = m.findViewById(R.id.updateProgress);
        // No idle after the click, so the bar is seen visible while the download is still running.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // exitApp is reached once the installer has been handed the file; by then the bar is
        // hidden at 100.
        assertTrue(Harness.waitUntil(() -> Exit.calls == 1, 10_000));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(100, bar.getProgress());
        assertTrue(Harness.server.requests().contains("GET /files/app-1.0.1.apk?mobileFlag=1"));
        Path apk = AppUpdateUtils.getDownAppFile(m, "cn.zendelio.mro.lt_1.0.1.apk").toPath();
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/app-1.0.1.apk")), Files.readAllBytes(apk));
        // The install intent is read from the application, not the activity, and points into the
        // file provider.
        Intent install = shadowOf(m.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("cn.zendelio.mro.lt.utilcode.fileprovider", install.getData().getAuthority());

        m.findViewById(R.id.btn_add_pro).performClick();
        assertTrue(Harness.waitUntil(() -> Harness.showing("以下货道已禁用"), 5_000));
        List<String> seen = Harness.server.requests();
        // The disabled-lane query is the last logged request, so the update left no later request
        // behind.
        assertEquals("GET /api/ManageOperate/GetDisableRoad?machineCode=MRO-0001&mobileFlag=1", seen.get(seen.size() - 1));
        ((TextView) dialog().findViewById(R.id.btn_disable_toIn)).performClick();

        synchronized (Harness.server) {
            // Removing the second version leaves nothing newer than 1.0.0.
            Harness.server.state().getAsJsonObject("app").getAsJsonArray("versions").remove(1);
        }
        // Clears earlier toasts so the no-update text can only come from this check.
        ShadowToast.reset();
        m.findViewById(R.id.sys_update).performClick();
        // Both flows must finish: the no-update result, no new offer or exit, and the disabled
        // list with its request last.
        m.findViewById(R.id.btn_add_pro).performClick(); // asked while the check is on its way
        assertTrue(Harness.waitUntil(() -> Harness.screen().contains("无版本更新。"), 5_000));
        assertFalse(Harness.showing("发现新版本"));
        assertEquals(1, Exit.calls);
        assertTrue(Harness.waitUntil(() -> Harness.showing("以下货道已禁用"), 5_000));
        seen = Harness.server.requests();
        assertEquals("GET /api/ManageOperate/GetDisableRoad?machineCode=MRO-0001&mobileFlag=1", seen.get(seen.size() - 1));
    }

    /** Job 12: the paths saved on the debug screen are the ones the next check-in opens. */
    @Test
    public void debugScreenSetsThePortsTheNextCheckInOpens() throws Exception {
        Path dir = Files.createTempDirectory("ports");
        String reader = Files.createSymbolicLink(dir.resolve("reader"), Paths.get(Harness.devices.readerPath())).toString();
        String board = Files.createSymbolicLink(dir.resolve("board"), Paths.get(Harness.devices.boardPath())).toString();
        ManagerActivity m = managerMenu();
        m.findViewById(R.id.sys_debug).performClick();
        Activity d = Harness.startNext(m);
        assertTrue(d instanceof DebugActivity);
        EditText readPath = d.findViewById(R.id.et_read_path), machinePath = d.findViewById(R.id.et_machine_path);
        assertEquals(Harness.devices.readerPath(), readPath.getText().toString());
        readPath.setText(reader);
        machinePath.setText(board);
        d.findViewById(R.id.btn_debug_save).performClick();
        d.findViewById(R.id.debug_back).performClick();
        assertTrue(d.isFinishing());

        // the next start: a new process has the default paths, the machine checks its raster over the board
        Harness.closeAppPorts();
        // Constant is reset to the defaults a new process would have; the saved paths must then
        // come back at check-in.
        Constant.readPath = "/dev/ttyS0";
        Constant.machinePath = "/dev/ttyS3";
        synchronized (Harness.server) {
            // With a raster fitted, check-in queries it over the board; command byte B7 at hex
            // characters 6–8 proves the board path opened.
            machine().addProperty("IsRaster", true);
        }
        Harness.devices.clearCommands();
        managerMenu();
        assertEquals(reader, Constant.readPath);
        assertEquals(board, Constant.machinePath);
        assertTrue(Harness.devices.commands().toString(), Harness.devices.commands().stream().anyMatch(c -> c.substring(6, 8).equals("B7")));
    }
}
