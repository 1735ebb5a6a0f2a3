/*
 * Tests DisabledRoadAdapter with lanes built from JSON by Gson: each row's texts must match its
 * lane, a recycled row must show the new lane, and tapping the row's enable view must pass exactly
 * the lane that row currently shows, also after the list shrinks.
 */
package cn.zendelio.mro.lt.adpter;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;

import cabinet.stub.Harness;
import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DisabledRoadAdapterTest {
    static QueryRoadBack lane(String cab, String code, String name) {
        // Only cabinet, road code and product name are set; the single quotes parse because Gson
        // reads leniently here.
        return new Gson().fromJson("{CabNo:'" + cab + "',RoadCode:'" + code + "',ProductName:'" + name + "'}", QueryRoadBack.class);
    }

    /** A row shows cabinet, lane and product; its button re-enables the lane on that row, also in a reused view and after a lane left the list. */
    @Test
    public void eachRowReEnablesTheLaneItShows() {
        List<QueryRoadBack> asked = new ArrayList<>();
        DisabledRoadAdapter adapter = new DisabledRoadAdapter(RuntimeEnvironment.getApplication(), asked::add);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        QueryRoadBack main = lane("主柜", "21", "绝缘胶带"), a = lane("A", "02", "活动扳手");
        List<QueryRoadBack> lanes = new ArrayList<>(List.of(main, a));
        adapter.setData(lanes);
        View row = adapter.getView(0, null, parent);
        assertEquals(List.of("主柜", "21", "绝缘胶带", "恢复货道"), Harness.texts(row));
        // Passing the row back as convertView must return the same view, so this checks rebinding
        // rather than a fresh row.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals(List.of("A", "02", "活动扳手", "恢复货道"), Harness.texts(row));
        row.findViewById(R.id.tv_enable).performClick();
        assertEquals(List.of(a), asked);

        lanes.remove(a);
        adapter.setData(lanes);
        assertEquals(1, adapter.getCount());
        // After lane a is removed, position 0 is main; the recycled row last showed a, so the
        // click must now report main.
        adapter.getView(0, row, parent).findViewById(R.id.tv_enable).performClick();
        assertEquals(List.of(a, main), asked);
        assertEquals("主柜", Harness.texts(row).get(0));
    }
}
