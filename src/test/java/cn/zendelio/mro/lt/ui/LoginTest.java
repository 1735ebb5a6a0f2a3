/*
 * Tests the launcher's login pop-ups after check-in and the hidden ways into ManagerActivity. Fast
 * fetch opens the staff card pop-up and a long press opens the manager card pop-up. checkedIn
 * starts everything and waits until MRO-0001 is shown. Card reads come from Harness.devices.swipe,
 * and started polls for the next started intent until one appears or the wait ends. end destroys
 * the launcher and closes the app's ports after each test.
 */
package cn.zendelio.mro.lt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cabinet.stub.Harness;
import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.ui.manager.ManagerActivity;

import com.blankj.utilcode.util.SPStaticUtils;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import utils.Constant;

/** Jobs 3 and 4: staff and manager login on the checked-in launcher, card reads on the reader's port. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Activity auth;
    /**
     * The check-in pop-up caught right after launch; hiddenWaysOpenManagerMenu taps its title and
     * long-presses its progress bar.
     */
    private Dialog authPop;

    @After
    public void end() {
        if (auth != null) Harness.controller(auth).pause().stop().destroy();
        Harness.closeAppPorts();
    }

    private Activity launch(String guid) {
        Harness.useMachine(guid);
        auth = Harness.launchApp();
        authPop = ShadowDialog.getLatestDialog();
        return auth;
    }

    private Activity checkedIn() {
        Harness.startStandIns();
        launch("a1b2c3d4e5f60718");
        TextView code = auth.findViewById(R.id.tv_machineCode);
        assertTrue(Harness.waitUntil(() -> code.getText().toString().contains("MRO-0001"), 10_000));
        return auth;
    }

    /**
     * The waitUntil result is ignored, so if nothing starts in time the returned intent is null.
     */
    private Intent started(long ms) {
        Harness.waitUntil(() -> shadowOf(auth).peekNextStartedActivity() != null, ms);
        return shadowOf(auth).getNextStartedActivity();
    }

    /**
     * Moves the main looper's clock by ms without waiting in real time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void fastFetchCardOpensGoodsScreenWithThatCard() {
        checkedIn().findViewById(R.id.ll_fast_fetch).performClick();
        Harness.tick(100);
        assertTrue(Harness.showing("请刷员工卡"));
        // The timer reads 29s at once and 0s after 29 s of idle; the pop-up closes one second
        // later, 30 s in all.
        assertTrue(Harness.showing("29s"));
        Harness.devices.swipe("0000654321");
        Intent next = started(5_000);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // The swiped number becomes Constant.CardNO, which the goods screen uses.
        assertEquals("0000654321", Constant.CardNO);
    }

    @Test
    public void cardPopUpClosesOnBackAndAfter30SecondsAndRoadFetchIsOff() {
        checkedIn().findViewById(R.id.ll_fast_fetch).performClick();
        Harness.tick(100);
        assertTrue(Harness.showing("请刷员工卡"));
        // The back control inside the card pop-up closes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_back).performClick();
        Harness.tick(100);
        assertFalse(Harness.showing("请刷员工卡"));

        auth.findViewById(R.id.ll_fast_fetch).performClick();
        Harness.tick(100);
        Dialog card = ShadowDialog.getLatestDialog();
        idle(29_000);
        assertTrue(card.isShowing());
        assertEquals("0s", ((TextView) card.findViewById(R.id.tv_card_timer)).getText().toString());
        idle(1_000);
        assertFalse(card.isShowing());

        // Road fetch only toasts that it is disabled: no pop-up opens and no activity starts.
        auth.findViewById(R.id.ll_road_fetch).performClick();
        Harness.tick(100);
        assertTrue(Harness.screen(), Harness.screen().contains("[latest toast] 此功能已停用"));
        assertFalse(Harness.showing("请刷"));
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    /** A reader port that does not open: the tip says so, and the card pop-up still opens and closes. */
    @Test
    public void cardPopUpOpensAndClosesWithoutTheReaderPort() {
        Harness.startStandIns();
        // Committed before launch so the launcher reads this reader path, which cannot be opened.
        SPStaticUtils.put("ReadPath", "/nonexistent/reader", true);
        launch("a1b2c3d4e5f60718");
        TextView code = auth.findViewById(R.id.tv_machineCode);
        assertTrue(Harness.waitUntil(() -> code.getText().toString().contains("MRO-0001"), 10_000));
        // Check-in still succeeds; only the reader tip is added.
        assertTrue(Harness.showing("读卡器串口初始化失败"));
        auth.findViewById(R.id.ll_fast_fetch).performClick();
        Harness.tick(100);
        assertTrue(Harness.showing("请刷员工卡"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_back).performClick();
        Harness.tick(100);
        assertFalse(Harness.showing("请刷员工卡"));
    }

    @Test
    public void managerCardOpensManagerMenuOtherCardShowsServerMessage() {
        checkedIn().findViewById(R.id.iv_to_manager).performLongClick();
        Harness.tick(100);
        assertTrue(Harness.showing("请刷管理卡"));
        // The staff card is refused at manager login with the server's message.
        Harness.devices.swipe("0000123456");
        assertTrue(Harness.waitUntil(() -> Harness.showing("非管理员卡"), 5_000));
        assertNull(shadowOf(auth).getNextStartedActivity());
        // an answer without data (the machine no longer authorised) is shown, and no way in
        JsonObject machine = Harness.server.state().getAsJsonArray("machines").get(0).getAsJsonObject();
        synchronized (Harness.server) {
            machine.addProperty("IsAuthorize", false);
        }
        Harness.devices.swipe("0000000001");
        // The login answer carries no data, so its message is shown and nothing starts.
        assertTrue(Harness.waitUntil(() -> Harness.showing("设备未授权"), 5_000));
        assertNull(shadowOf(auth).getNextStartedActivity());
        synchronized (Harness.server) {
            machine.addProperty("IsAuthorize", true);
        }

        Harness.devices.swipe("0000000001");
        Intent next = started(5_000);
        assertEquals(ManagerActivity.class.getName(), next.getComponent().getClassName());
        // The LoginValidate request carries both the machine code and the card number.
        assertTrue(Harness.server.requests().stream().anyMatch(r -> r.contains("LoginValidate") && r.contains("MRO-0001") && r.contains("0000000001")));
    }

    @Test
    public void hiddenWaysOpenManagerMenu() {
        Harness.startStandIns();
        launch("a1b2c3d4e5f60718");
        // Nine taps on the pop-up title, made before check-in finishes.
        for (int k = 0; k < 9; k++) authPop.findViewById(R.id.tv_title).performClick();
        TextView code = auth.findViewById(R.id.tv_machineCode);
        assertTrue(Harness.waitUntil(() -> code.getText().toString().contains("MRO-0001"), 10_000));
        code.performLongClick();
        assertNull("nine taps are not enough", shadowOf(auth).getNextStartedActivity());
        // The tenth tap makes the long press on the machine code open the manager menu.
        authPop.findViewById(R.id.tv_title).performClick();
        code.performLongClick();
        assertEquals(ManagerActivity.class.getName(), started(1_000).getComponent().getClassName());
        Harness.controller(auth).pause().stop().destroy();

        // a machine the server refuses: the check-in pop-up stays, its progress bar leads in
        launch("0badc0de00000002");
        assertTrue(Harness.waitUntil(() -> Harness.showing("设备未授权"), 10_000));
        // The pop-up is still up after the refusal, and a long press on its progress bar opens the
        // manager menu.
        authPop.findViewById(R.id.pb_loadingdata).performLongClick();
        assertEquals(ManagerActivity.class.getName(), started(1_000).getComponent().getClassName());
    }
}
