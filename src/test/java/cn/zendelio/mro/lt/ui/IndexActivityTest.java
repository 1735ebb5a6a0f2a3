/*
 * Drives IndexActivity, the goods screen, end to end against the Harness server and
 * Harness.devices. It covers login, type tabs and picture caching, card refusals, and dispensing
 * over the board, with a failing board port and in warehouse mode. Most tests reach the screen
 * through staffLogin, which passes the launcher's check-in and a card swipe; others launch it
 * directly after setting Constant.MachineCode, CardNO and machinePath by hand. confirm starts
 * taking goods. The tests then wait in real time for the outcome text and read the board commands,
 * lane quantities, card remainders and disabled lanes back from the server. Time-outs are tested
 * by idling the main looper in whole seconds.
 */
package cn.zendelio.mro.lt.ui;

import static cabinet.stub.Harness.devices;
import static cabinet.stub.Harness.server;
import static cabinet.stub.Harness.showing;
import static cabinet.stub.Harness.tick;
import static cabinet.stub.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cabinet.stub.Harness;
import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.entity.inner.MGoodEntity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import utils.Constant;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    // Board frames (utils.Commands) for the default data's lanes 101 (主柜 1,1), 103 (主柜 1,3), 201 (A 1,1, lock).
    private static final String L101 = "FF0C01A30B01010100B36FFE", L103 = "FF0C01A30B0103010012AFFE", L201 = "FF0A02A20B0101FF4FFE";
    /**
     * The staff card swiped in staffLogin and set as CardNO; the server's card remainders are
     * looked up by it.
     */
    private static final String STAFF = "0000123456";

    @After
    public void closePorts() {
        Harness.closeAppPorts();
    }

    /** Job 5: goods by type with icons, pictures downloaded once (again only for a changed address), detail, 90 s, back. */
    @Test
    public void goodsScreenFiltersByTypeCachesPicturesAndTimesOut() {
        Harness.startStandIns();
        // Deleting the picture database forces all five pictures to be downloaded, which the count
        // of five relies on.
        RuntimeEnvironment.getApplication().deleteDatabase("ImageDataBase"); // no picture cached by an earlier test
        Activity index = staffLogin();
        ListView list = index.findViewById(R.id.list_data);
        List<String> files = files();
        // Two type icons are fetched first, then three good pictures; the order inside each group
        // is not fixed, hence the set comparisons.
        assertEquals(5, files.size());
        assertEquals(Set.of("/files/type_ppe.png", "/files/type_tools.png"), Set.copyOf(files.subList(0, 2)));
        assertEquals(Set.of("/files/good_gloves.png", "/files/good_mask.png", "/files/good_tape.png"), Set.copyOf(files.subList(2, 5)));

        List<String> names = tabs(index); // the types in the order their pictures came
        assertEquals(List.of("全部"), names.subList(0, 1));
        assertEquals(Set.of("劳保用品", "五金工具"), Set.copyOf(names.subList(1, 3)));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) index.findViewById(R.id.scrollIndicatorView)).getChildAt(0);
        // Tabs are found by name, since their order follows the order in which the pictures were
        // downloaded.
        tabs.getChildAt(names.indexOf("五金工具")).performClick();
        tick(300);
        assertEquals(List.of("绝缘胶带"), shown(list));
        tabs.getChildAt(names.indexOf("劳保用品")).performClick();
        tick(300);
        assertEquals(Set.of("防护手套", "防尘口罩"), Set.copyOf(shown(list))); // in the order the pictures came
        tabs.getChildAt(names.indexOf("五金工具")).performClick();
        tick(300);
        // With only the tools tab selected the tape is the single row, so this opens its detail
        // dialog.
        list.getChildAt(0).findViewById(R.id.list_item_rl).performClick();
        tick(300);
        MaterialDialog detail = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        // The detail dialog's texts are the name, the SKU line and the description, in that order.
        assertEquals(List.of("绝缘胶带", "SKU：TL-TAPE-03", "18mm x 10m，黑色"), Harness.texts(detail.getWindow().getDecorView()));
        assertNotNull(((ImageView) detail.findViewById(R.id.iv_detail_pic)).getDrawable());
        detail.findViewById(R.id.iv_close).performClick();
        tabs.getChildAt(0).performClick();
        tick(300);
        // Tab 0 is 全部, which shows all three goods again.
        assertEquals(3, list.getAdapter().getCount());
        // 89 idle seconds after the last tap keep the screen open; 3 more pass the 90 s mark and
        // finish it.
        idle(89);
        assertFalse(index.isFinishing());
        idle(3);
        assertTrue("closed 90 s after the last use", index.isFinishing());
        Harness.controller(index).pause().stop().destroy();

        // Second visit: only the changed picture addresses are downloaded; the others come from the
        // cache, a renamed type (same picture) included.
        synchronized (server) {
            // The rename keeps the picture address, so that type's icon must come from the cache;
            // the other two edits change addresses and must be downloaded again.
            obj("types", 0).addProperty("Name", "劳保防护");
            obj("types", 1).addProperty("PicPath", "http://api-server.example/files/type_tools.png?v=2");
            obj("goods", 2).addProperty("PicPath", "http://api-server.example/files/good_tape.png?v=2");
        }
        index = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
        ListView again = index.findViewById(R.id.list_data);
        assertTrue(waitUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 3, 10_000));
        tick(300);
        // files() lists every request since the test began, so the second visit's downloads are
        // everything after the first five.
        assertEquals(List.of("/files/type_tools.png?v=2", "/files/good_tape.png?v=2"), files().subList(5, files().size()));
        assertNotNull(((ImageView) again.getChildAt(0).findViewById(R.id.iv_pic)).getDrawable());
        // Apart from the renamed type, the tab list must match the first visit's exactly.
        names.set(names.indexOf("劳保用品"), "劳保防护");
        assertEquals(names, tabs(index));
        index.findViewById(R.id.ll_back).performClick();
        assertTrue(index.isFinishing());
    }

    /** Job 5: a card with nothing to take, or one the server does not know, gets a tip and the screen closes. */
    @Test
    public void cardWithoutGoodsGetsTipAndScreenCloses() {
        Harness.startStandIns();
        Constant.MachineCode = "MRO-0001";
        Constant.machinePath = devices.boardPath();
        // Each pair is a card number and the tip the server's answer should put on screen: a known
        // card with nothing to take, and an unknown card.
        for (String[] c : new String[][]{{"0000000001", "卡号无权限"}, {"0000999999", "卡号未注册"}}) {
            Constant.CardNO = c[0];
            Activity index = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
            assertTrue(c[1], waitUntil(() -> showing(c[1]), 5_000));
            // Four idle seconds after the tip are enough for the screen to close.
            idle(4);
            assertTrue(index.isFinishing());
            Harness.controller(index).pause().stop().destroy();
        }
        // No picture is fetched for a refused card.
        assertTrue(files().isEmpty());
    }

    /**
     * Job 6 over the board: each unit sent in turn; the finished lanes reported, the jammed lane 103
     * (ahead of the last good, only partly available) disabled, what is still owed listed, close.
     */
    @Test
    public void takeGoodsDispensesReportsAndDisablesJammedLane() {
        Harness.startStandIns();
        // Lane 1,3 of the main cabinet jams, which the server later records as 电机故障.
        devices.jamLane("主柜", "1,3");
        Activity index = staffLogin();
        confirm(index);
        assertTrue(Harness.screen() + server.requests() + devices.commands() + Constant.CardNO, waitUntil(() -> showing("请重新领取"), 20_000));
        tick(500);
        // Five units from lane 101, one from jammed lane 103, then one from lane 201: one frame
        // per unit, and dispensing goes on past the jam.
        assertEquals(List.of(L101, L101, L101, L101, L101, L103, L201), devices.commands());
        // Lane 101 starts at 8, as the port-failure test shows, and gives 5, leaving 3. Lane 103
        // stays at 3 because its unit did not come out.
        assertEquals(3, server.laneQty(101));
        assertEquals(3, server.laneQty(103));
        assertEquals(0, server.laneQty(201));
        // The card's remainder for item 1 drops to 0 after the five units taken.
        assertEquals(0, server.cardRemaining(STAFF, 1));
        assertTrue("jammed lane disabled", server.laneDisabled(103));
        assertEquals("电机故障", server.laneReason(103));
        assertFalse(server.laneDisabled(101));
        String out = String.join("\n", Harness.allTexts());
        // The texts are checked on all screen texts joined, so neither their order nor the dialog
        // holding them matters.
        for (String s : new String[]{"货道 13 《防尘口罩》 电机故障", "《防尘口罩》13货道已被禁用", "部分出货完成", "领取失败 《防尘口罩》1个", "领取失败 《绝缘胶带》1个"})
            assertTrue(s + " in\n" + out, out.contains(s));
        // Every glove unit came out, so no glove shortfall line may appear.
        assertFalse(out.contains("领取失败 《防护手套》"));
        // Closing the tip finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.closeTip).performClick();
        tick(200);
        assertTrue(index.isFinishing());
    }

    /**
     * The dispensing sequence: lane 101 gives one unit, then its board stays silent (10 s: a failure),
     * its 3 last units are skipped and the one unit reported; lane 103 then jams: nothing reported
     * for it; both failed lanes disabled and every shortfall owed.
     */
    @Test
    public void silentBoardCountsAsFailureAndFailedLanesReportOnlyWhatCameOut() {
        Harness.startStandIns();
        Constant.MachineCode = "MRO-0001";
        Constant.CardNO = STAFF;
        Constant.machinePath = devices.boardPath();
        devices.jamLane("主柜", "1,3");
        // A one-second reply delay leaves time to switch the board silent between the first and
        // the second unit.
        devices.setReplyDelayMs(1000);
        Activity index = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
        assertTrue(waitUntil(() -> showing("防护手套"), 10_000));
        confirm(index);
        assertTrue(waitUntil(() -> devices.commands().size() == 1, 5_000));
        devices.setSilent(true); // the first unit's answer is already on its way
        assertTrue(waitUntil(() -> devices.commands().size() == 2, 5_000));
        // Silence is lifted at once. The second unit's command was already sent and goes
        // unanswered, so it still waits out the timeout, while later units get quick replies.
        devices.setSilent(false);
        devices.setReplyDelayMs(100);
        long sent = System.currentTimeMillis();
        assertTrue(waitUntil(() -> showing("串口无响应"), 15_000));
        // The clock starts only after the second command was seen, so the measured wait is a
        // little under 10 s; 9 s allows for that.
        assertTrue("no answer waited for 10 s", System.currentTimeMillis() - sent >= 9_000);
        assertTrue(Harness.screen(), waitUntil(() -> showing("请重新领取"), 10_000));
        tick(500);
        // After lane 101 fails, its three remaining units are not sent: only the silent second
        // frame for 101 follows, then 103 and 201.
        assertEquals(List.of(L101, L101, L103, L201), devices.commands());
        // 8 - 1 = 7: only the unit that came out is reported for 101.
        assertEquals(7, server.laneQty(101));
        assertEquals("nothing came out of lane 103", 3, server.laneQty(103));
        // One unit stays owed on the card's item 2.
        assertEquals(1, server.cardRemaining(STAFF, 2));
        assertTrue(server.laneDisabled(101));
        assertEquals("串口无响应", server.laneReason(101));
        assertTrue(server.laneDisabled(103));
        String out = String.join("\n", Harness.allTexts());
        // Four gloves owed: five planned minus the one that came out.
        for (String s : new String[]{"领取失败 《防护手套》4个", "领取失败 《防尘口罩》1个", "领取失败 《绝缘胶带》1个"})
            assertTrue(s + " in\n" + out, out.contains(s));
    }

    /** Job 6: a good planned from two lanes that hold less than the card may take empties both, and its shortfall is owed once. */
    @Test
    public void goodFromTwoLanesOwesItsShortfallOnce() {
        Harness.startStandIns();
        synchronized (server) {
            // With lanes 101 and 102 cut to 2 each, 2 + 2 = 4 gloves come out against the 5
            // allowed, leaving 1 owed.
            obj("machines", 0).getAsJsonArray("lanes").get(0).getAsJsonObject().addProperty("Qty", 2);
            obj("machines", 0).getAsJsonArray("lanes").get(1).getAsJsonObject().addProperty("Qty", 2);
        }
        Activity index = staffLogin();
        confirm(index);
        assertTrue(Harness.screen(), waitUntil(() -> showing("请重新领取"), 20_000));
        tick(500);
        // Six commands: the four glove units, then one each for lanes 103 and 201.
        assertEquals(6, devices.commands().size());
        assertEquals(List.of(0, 0, 1), List.of(server.laneQty(101), server.laneQty(102), server.cardRemaining(STAFF, 1)));
        String out = String.join("\n", Harness.allTexts());
        assertTrue(out, out.contains("领取失败 《防护手套》1个"));
        // The first and last index are equal only if the glove failure line appears exactly once.
        assertEquals(out, out.indexOf("领取失败 《防护手套》"), out.lastIndexOf("领取失败 《防护手套》"));
    }

    /** Job 6 without the board's port: taking goods tells and closes the screen; nothing sent, nothing reported. */
    @Test
    public void takeGoodsWithoutTheBoardPortTellsAndCloses() {
        Harness.startStandIns();
        Constant.MachineCode = "MRO-0001";
        Constant.CardNO = STAFF;
        // A path that cannot be opened as the board port.
        Constant.machinePath = "/nonexistent/board";
        Activity index = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
        assertTrue(waitUntil(() -> showing("防护手套"), 10_000));
        confirm(index);
        // Waits until the pick-up plan request is sent, so the port failure comes after planning.
        assertTrue(waitUntil(() -> server.requests().stream().anyMatch(r -> r.contains("GetPickUpRoads2")), 5_000));
        tick(500);
        assertTrue(showing("串口初始化失败"));
        idle(4);
        assertTrue(index.isFinishing());
        assertTrue(devices.commands().isEmpty());
        // Lane 101 still holds its starting 8, because nothing was reported.
        assertEquals(8, server.laneQty(101));
    }

    /** Job 6 in warehouse mode: every planned lane reported at once, no board; closes after 30 s; then nothing is left. */
    @Test
    public void warehouseReportsAllLanesAtOnceThenNothingLeft() {
        Harness.startStandIns();
        synchronized (server) {
            // Warehouse mode makes the screen report every planned lane without sending anything
            // to the board.
            obj("machines", 0).addProperty("IsWarehouse", true);
        }
        Activity index = staffLogin();
        confirm(index);
        assertTrue(waitUntil(() -> showing("出货成功！！！"), 5_000));
        // 3, 2, 0: lane 101 gives 5 of its 8, lane 103 one of its 3, and lane 201 ends empty.
        assertEquals(List.of(3, 2, 0), List.of(server.laneQty(101), server.laneQty(103), server.laneQty(201)));
        // Items 1 and 2 are fully taken, while item 3 still shows 1 left.
        assertEquals(List.of(0, 0, 1), List.of(server.cardRemaining(STAFF, 1), server.cardRemaining(STAFF, 2), server.cardRemaining(STAFF, 3)));
        assertTrue(devices.commands().isEmpty());
        // 29 idle seconds keep the screen open; 2 more pass the 30 s mark.
        idle(29);
        assertFalse(index.isFinishing());
        idle(2);
        assertTrue("closed after 30 s", index.isFinishing());
        Harness.controller(index).pause().stop().destroy();

        // A second visit with the same card: nothing is left to take, so confirming gives the
        // no-goods tip and the screen closes.
        index = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
        assertTrue(waitUntil(() -> showing("防护手套"), 10_000));
        confirm(index);
        assertTrue(waitUntil(() -> showing("无可用商品！"), 5_000));
        idle(4);
        assertTrue(index.isFinishing());
    }

    // ---- helpers ----
    /** On the launcher: waits for check-in, taps "fast fetch", swipes the staff card; the goods screen once loaded. */
    private static Activity staffLogin() {
        Activity auth = Harness.launchApp();
        assertTrue(waitUntil(() -> Constant.MachineCode != null, 10_000));
        auth.findViewById(R.id.ll_fast_fetch).performClick();
        tick(200);
        devices.swipe(STAFF);
        // The goods screen started by the swipe is built from the launcher's next intent by
        // startNext.
        assertTrue(waitUntil(() -> shadowOf(auth).peekNextStartedActivity() != null, 5_000));
        Activity index = Harness.startNext(auth);
        ListView list = index.findViewById(R.id.list_data);
        // The default data offers this card three goods.
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10_000));
        tick(300);
        return index;
    }

    /**
     * Taps confirm, then the positive button of the MaterialDialog that confirm opens.
     */
    private static void confirm(Activity index) {
        index.findViewById(R.id.btn_sure).performClick();
        tick(200);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The type tabs' names; "(no icon)" for a tab whose icon file could not be read. */
    private static List<String> tabs(Activity index) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) index.findViewById(R.id.scrollIndicatorView)).getChildAt(0);
        List<String> out = new ArrayList<>();
        for (int k = 0; k < strip.getChildCount(); k++) {
            View tab = strip.getChildAt(k);
            // The left compound drawable is the tab's icon, so a tab without one, or one that is
            // not a TextView, reads (no icon).
            out.add(tab instanceof TextView && ((TextView) tab).getCompoundDrawables()[0] != null ? ((TextView) tab).getText().toString() : "(no icon)");
        }
        return out;
    }

    private static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's items rather than the visible rows, so goods scrolled off screen are
        // included.
        for (int k = 0; k < list.getAdapter().getCount(); k++) out.add(((MGoodEntity) list.getAdapter().getItem(k)).getName());
        return out;
    }

    private static List<String> files() {
        // Drops the first four characters of each logged request and any mobileFlag=1 parameter,
        // leaving the path and query that the tests compare.
        return server.requests().stream().filter(r -> r.contains("/files/")).map(r -> r.substring(4).replaceAll("[?&]mobileFlag=1", "")).collect(Collectors.toList());
    }

    private static JsonObject obj(String list, int k) {
        // Returns the live object, so edits through it change the server's state; callers hold the
        // server monitor.
        return server.state().getAsJsonArray(list).get(k).getAsJsonObject();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock and runs the delayed tasks that come due, without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
