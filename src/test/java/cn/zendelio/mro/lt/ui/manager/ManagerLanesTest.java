package cn.zendelio.mro.lt.ui.manager;

import static cn.zendelio.mro.lt.ui.manager.ManagerLogin.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cabinet.stub.Harness;
import cn.zendelio.mro.lt.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import utils.Constant;

/** Jobs 8, 9 and 10: disabled lanes, restock and test-open, on 主柜 and A of the default machine. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ManagerLanesTest {
    @Before
    public void start() {
        Harness.startStandIns();
    }

    /**
     * Closes the ports the app opened, also when a test fails, so the next test's login can open
     * them again.
     */
    @After
    public void closePorts() {
        Harness.closeAppPorts();
    }

    /**
     * Polls for up to 5 s with peek, which leaves the start queued, then takes it with getNext so
     * a later call sees only a newer start; returns null on timeout.
     */
    private static String nextScreen(Activity from) {
        return Harness.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5_000)
                ? shadowOf(from).getNextStartedActivity().getComponent().getClassName() : null;
    }

    /** Job 8: the disabled lanes listed, each re-enabled after a question (a refused one stays), then restock; none: restock at once. */
    @Test
    public void disabledLanesAreReEnabledOneByOneThenRestockOpens() throws Exception {
        // Lane 104 is already disabled in the default data, so with 202 the list has two rows:
        // road 104 shows as 主柜 lane 21 and road 202 as A lane 02.
        synchronized (Harness.server) {
            lane(202).addProperty("IsDis", true);
        }
        ManagerActivity m = managerMenu();
        m.findViewById(R.id.btn_add_pro).performClick();
        assertTrue(Harness.waitUntil(() -> Harness.showing("以下货道已禁用"), 5_000));
        // The latest dialog is the disabled-lanes list; its rows are real child views that can be
        // clicked.
        MaterialDialog list = dialog();
        ListView rows = (ListView) list.findViewById(R.id.lv_out_list);
        assertEquals(List.of("主柜", "21", "绝缘胶带", "恢复货道"), Harness.texts(rows.getChildAt(0)));
        assertEquals(List.of("A", "02", "活动扳手", "恢复货道"), Harness.texts(rows.getChildAt(1)));

        // With the machine unauthorized, a confirmed recovery must be refused and the lane left as
        // it is.
        synchronized (Harness.server) {
            machine().addProperty("IsAuthorize", false);
        }
        rows.getChildAt(1).findViewById(R.id.tv_enable).performClick();
        idle(0);
        assertTrue(Harness.showing("是否恢复货道？"));
        // Pressing the row only asks first; no RecoverRoadState request may leave before the
        // answer.
        assertFalse(Harness.server.requests().stream().anyMatch(r -> r.contains("RecoverRoadState")));
        press(DialogAction.POSITIVE);
        assertTrue(Harness.waitUntil(() -> Harness.showing("设备未授权"), 5_000));
        // After the refusal, road 202 is still disabled on the server and both rows remain.
        assertTrue(Harness.server.laneDisabled(202));
        assertEquals(2, rows.getAdapter().getCount());

        synchronized (Harness.server) {
            machine().addProperty("IsAuthorize", true);
        }
        // Row 0 is 主柜 lane 21, that is road 104, now recovered with authorization restored.
        rows.getChildAt(0).findViewById(R.id.tv_enable).performClick();
        idle(0);
        press(DialogAction.POSITIVE);
        assertTrue(Harness.waitUntil(() -> rows.getAdapter().getCount() == 1, 5_000));
        assertFalse(Harness.server.laneDisabled(104));
        assertTrue(Harness.screen().contains("货道21恢复成功。"));
        // The list re-renders after the removal, so the A row moves up to position 0.
        Harness.tick(200);
        assertEquals(List.of("A", "02", "活动扳手", "恢复货道"), Harness.texts(rows.getChildAt(0)));
        // Recovering a lane does not open restock by itself; only the dialog's button does that.
        assertNull(shadowOf(m).peekNextStartedActivity());

        list.findViewById(R.id.btn_disable_toIn).performClick();
        idle(0);
        assertEquals(ReplenishmentActivity.class.getName(), nextScreen(m));

        // Once no lane is disabled, the same menu button skips the list and opens restock
        // directly, and the earlier list dialog is gone.
        synchronized (Harness.server) {
            lane(202).addProperty("IsDis", false);
        }
        m.findViewById(R.id.btn_add_pro).performClick();
        assertEquals(ReplenishmentActivity.class.getName(), nextScreen(m));
        assertFalse(list.isShowing());
    }

    /** Job 9: lanes per cabinet under the selected button; OK fills the shown cabinet's shortfall, tip, reload; no lanes: tip. */
    @Test
    public void restockFillsTheShownCabinetsShortfall() throws Exception {
        // Lane 202 is enabled by default, so with 104 enabled too nothing is disabled and restock
        // opens straight away.
        synchronized (Harness.server) {
            lane(104).addProperty("IsDis", false);
        }
        ManagerActivity m = managerMenu();
        m.findViewById(R.id.btn_add_pro).performClick();
        assertTrue(Harness.waitUntil(() -> shadowOf(m).peekNextStartedActivity() != null, 5_000));
        Activity r = Harness.startNext(m);
        ListView list = r.findViewById(R.id.queryList);
        assertTrue(Harness.waitUntil(() -> list.getAdapter().getCount() == 4, 5_000));
        // Four values per row: lane, product, quantity/capacity and shortfall, e.g. lane 12 at
        // 0/10 needs 10 and lane 21 at 6/6 needs 0.
        assertEquals(List.of("11", "防护手套", "8/10", "2", "12", "防护手套", "0/10", "10", "13", "防尘口罩", "3/10", "7", "21", "绝缘胶带", "6/6", "0"),
                Harness.texts(list));
        assertSelected(r, R.id.btn_r_z);

        r.findViewById(R.id.replenishment_ok).performClick();
        assertTrue("a modal wait while the restock is sent", Harness.showing("请等待..."));
        assertTrue(Harness.waitUntil(() -> Harness.showing("提示：补货成功。"), 5_000));
        assertFalse(Harness.showing("请等待..."));
        // Only the shown cabinet is filled: roads 101–104 (lanes 11, 12, 13, 21) reach capacity,
        // e.g. 8+2 and 0+10, while A's road 203 stays at 0.
        assertEquals(List.of(10, 10, 10, 6, 0), qty(101, 102, 103, 104, 203));
        assertTrue(Harness.waitUntil(() -> Harness.texts(list).contains("10/10"), 5_000));
        assertFalse(Harness.showing("提示：补货成功。"));

        r.findViewById(R.id.btn_r_a).performClick();
        // Switching cabinets reloads the list; the tick lets the reply arrive.
        Harness.tick(200);
        assertSelected(r, R.id.btn_r_a);
        assertEquals(List.of("01", "绝缘胶带", "1/1", "0", "02", "活动扳手", "1/1", "0", "03", "活动扳手", "0/1", "1"), Harness.texts(list));
        r.findViewById(R.id.replenishment_ok).performClick();
        assertTrue(Harness.waitUntil(() -> Harness.showing("提示：补货成功。"), 5_000));
        // Only road 203, A lane 03 at 0/1, changes, from 0 to 1.
        assertEquals(List.of(10, 10, 10, 6, 1), qty(101, 102, 103, 104, 203));

        synchronized (Harness.server) {
            machine().add("lanes", new com.google.gson.JsonArray());
        }
        // The screen keeps querying, so emptying the lanes on the server is enough to bring up the
        // no-lanes tip; the 8 s wait covers a query interval.
        assertTrue(Harness.waitUntil(() -> Harness.showing("提示：此货柜没有配置货道信息，不可进行任何操作。"), 8_000));
        long asked = queries();
        assertTrue("asked again after the tip", Harness.waitUntil(() -> queries() > asked, 8_000));
    }

    private static long queries() {
        return Harness.server.requests().stream().filter(q -> q.contains("PickUp/QueryRoad")).count();
    }

    /**
     * Returns quantities in the order the road ids are given.
     */
    private static List<Integer> qty(int... roads) {
        return java.util.Arrays.stream(roads).map(Harness.server::laneQty).boxed().toList();
    }

    /**
     * The button for the shown cabinet must use selector_btn_borrow, and each of the other three
     * selector_btn_take.
     */
    private static void assertSelected(Activity r, int id) {
        for (int b : new int[]{R.id.btn_r_z, R.id.btn_r_a, R.id.btn_r_b, R.id.btn_r_c})
            assertEquals(b == id ? R.drawable.selector_btn_borrow : R.drawable.selector_btn_take,
                    shadowOf(r.findViewById(b).getBackground()).getCreatedFromResId());
    }

    /** Job 10: each cabinet's lanes opened one after another over the board, each result listed (a lane with no answer too); no lanes: "货道无数据。". */
    @Test
    public void testOpenOpensEachLaneOfACabinetAndListsTheResults() throws Exception {
        ManagerActivity m = managerMenu();
        m.findViewById(R.id.btn_open_box).performClick();
        Activity o = Harness.startNext(m);
        assertTrue(Harness.waitUntil(() -> queries() > 0, 5_000));
        Harness.tick(300);
        // Lane 12 of 主柜 is jammed, and the command log is cleared so locs sees only this run.
        Harness.devices.jamLane("主柜", "1,2");
        Harness.devices.clearCommands();
        o.findViewById(R.id.btn_open_z).performClick();
        TextView tips = (TextView) dialog().findViewById(R.id.tv_tips);
        View loading = dialog().findViewById(R.id.loading);
        // The loading view hides when the last lane is done; on timeout the message carries the
        // screen and the commands sent.
        assertTrue(Harness.screen() + Harness.devices.commands(), Harness.waitUntil(() -> loading.getVisibility() == View.GONE, 15_000));
        assertEquals("正在打开货道...\n货道：11  产品名称：防护手套\n出货成功\n\n货道：12  产品名称：防护手套\n电机故障\n"
                + "\n货道：13  产品名称：防尘口罩\n出货成功\n\n货道：21  产品名称：绝缘胶带\n出货成功\n", tips.getText().toString());
        // One spring command per lane to board address 01, in list order, including after lane
        // 12's fault.
        assertEquals(List.of("0101", "0102", "0103", "0201"), locs("01", "A3"));
        dialog().findViewById(R.id.closeTip).performClick();
        idle(0);

        // A: the lock board; lane 02 is empty, lane 03 gets no answer (the board falls silent once 02 is answered)
        Harness.devices.emptyLane("A", "1,2");
        Harness.devices.clearCommands();
        o.findViewById(R.id.btn_open_a).performClick();
        TextView tipsA = (TextView) dialog().findViewById(R.id.tv_tips);
        View loadingA = dialog().findViewById(R.id.loading);
        // Real-time loop until lanes 01 and 02 have been sent; the one-second sleep lets lane 02's
        // answer arrive before the board goes silent, so only lane 03 times out.
        while (Harness.devices.commands().size() < 2) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(1_000);
        Harness.devices.setSilent(true);
        assertTrue(Harness.waitUntil(() -> loadingA.getVisibility() == View.GONE, 15_000));
        assertEquals("正在打开货道...\n货道：01  产品名称：绝缘胶带\n开门成功\n\n货道：02  产品名称：活动扳手\n货道缺货\n"
                + "\n货道：03  产品名称：活动扳手\n串口无响应\n", tipsA.getText().toString());
        // Cabinet A is addressed as 02 and opened with the lock command A2, one command per lane.
        assertEquals(List.of("0101", "0102", "0103"), locs("02", "A2"));
        dialog().findViewById(R.id.closeTip).performClick();
        idle(0);

        o.findViewById(R.id.btn_open_b).performClick();
        idle(0);
        assertEquals("货道无数据。", ((TextView) dialog().findViewById(R.id.tv_tips)).getText().toString());
        // The no-data tip closes itself within 3.1 s of fake time.
        idle(3_100);
        assertFalse(dialog().isShowing());
    }

    /** Job 10 without the board's port: a cabinet button tells so; once the path is set (debug screen) the port opens. */
    @Test
    public void testOpenWithoutTheBoardPortTellsThenOpensOnceThePathIsSet() throws Exception {
        ManagerActivity m = managerMenu();
        // Closing the ports after login forces the test-open screen to open the board port itself,
        // from the bad path below.
        Harness.closeAppPorts();
        String board = Constant.machinePath;
        Constant.machinePath = "/nonexistent/board";
        m.findViewById(R.id.btn_open_box).performClick();
        Activity o = Harness.startNext(m);
        assertTrue(Harness.waitUntil(() -> queries() > 0, 5_000));
        Harness.tick(300);
        idle(3_100);
        Harness.devices.clearCommands();
        o.findViewById(R.id.btn_open_a).performClick();
        idle(0);
        assertEquals("串口初始化失败，请联系管理员。", ((TextView) dialog().findViewById(R.id.tv_tips)).getText().toString());
        idle(3_100);

        // The path is restored without reopening the screen; the next press opens the port and
        // sends all three lock commands.
        Constant.machinePath = board;
        o.findViewById(R.id.btn_open_a).performClick();
        View loading = dialog().findViewById(R.id.loading);
        assertTrue(Harness.waitUntil(() -> loading.getVisibility() == View.GONE, 15_000));
        assertEquals(List.of("0101", "0102", "0103"), locs("02", "A2"));
    }

    /** Location bytes of the board commands, checking each went to board address addr with command cmd. */
    private static List<String> locs(String addr, String cmd) {
        // A command like FF0C01A30B0103… holds address and command byte in hex characters 4–8
        // ("01A3") and row and column in 10–14 ("0103").
        return Harness.devices.commands().stream().peek(c -> assertEquals(c, addr + cmd, c.substring(4, 8))).map(c -> c.substring(10, 14)).toList();
    }
}
