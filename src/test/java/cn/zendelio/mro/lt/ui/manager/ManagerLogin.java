package cn.zendelio.mro.lt.ui.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import cabinet.stub.Harness;
import cn.zendelio.mro.lt.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.AppUtils;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** What the manager tests share: the way in from the launcher and a few moves on the screens. */
final class ManagerLogin {
    private ManagerLogin() { }

    /** AppUtils.exitApp would end the test JVM (System.exit): counted here instead. */
    @Implements(AppUtils.class)
    public static class Exit {
        static int calls;

        @Implementation
        protected static void exitApp() {
            calls++;
        }
    }

    /** Launcher, check-in, long press on the manager icon, the manager card on the reader: the menu. */
    static ManagerActivity managerMenu() {
        Activity auth = Harness.launchApp();
        TextView code = auth.findViewById(R.id.tv_machineCode);
        assertTrue(Harness.screen(), Harness.waitUntil(() -> code.getText().toString().contains("MRO-0001"), 15_000));
        auth.findViewById(R.id.iv_to_manager).performLongClick();
        assertTrue(Harness.screen(), Harness.waitUntil(() -> Harness.showing("请刷管理卡"), 2_000));
        Harness.devices.swipe("0000000001");
        assertTrue(Harness.screen(), Harness.waitUntil(() -> shadowOf(auth).peekNextStartedActivity() != null, 10_000));
        return (ManagerActivity) Harness.startNext(auth);
    }

    /** Fake time only (long timeouts). */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void press(DialogAction which) {
        dialog().getActionButton(which).performClick();
        idle(0);
    }

    /** The start machine's live server record, or one of its lanes (lock on the server to change it). */
    static JsonObject machine() {
        return Harness.server.state().getAsJsonArray("machines").get(0).getAsJsonObject();
    }

    static JsonObject lane(int roadId) {
        for (var l : machine().getAsJsonArray("lanes"))
            if (l.getAsJsonObject().get("RoadID").getAsInt() == roadId) return l.getAsJsonObject();
        throw new AssertionError("no lane " + roadId);
    }
}
