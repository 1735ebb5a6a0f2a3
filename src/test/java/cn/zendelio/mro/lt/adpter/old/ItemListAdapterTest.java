/*
 * Checks that ItemListAdapter turns lane data into rows and reuses row views only within one row
 * kind. lane parses a JSON lane into a QueryRoadBack with Gson and wraps it in a StuItem. The test
 * feeds two lanes, a RecodeItem and a StuItem with null data. It then calls getView for each
 * position, passing earlier views back as convertView, to see which are refilled and which are
 * replaced.
 */
package cn.zendelio.mro.lt.adpter.old;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cabinet.stub.Harness;
import cn.zendelio.mro.lt.adpter.old.model.RecodeItem;
import cn.zendelio.mro.lt.adpter.old.model.StuItem;
import cn.zendelio.mro.lt.adpter.old.views.RecodeItemView;
import cn.zendelio.mro.lt.entity.response.QueryRoadBack;

import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ItemListAdapterTest {
    /**
     * The lack argument fills chaLackNum, which the row shows as its last text; qty and capacity
     * are shown together as qty/capacity.
     */
    static StuItem lane(String code, String name, int qty, int capacity, int lack) {
        return new StuItem(new Gson().fromJson(String.format("{RoadCode:'%s',ProductName:'%s',Qty:%d,Capacity:%d,chaLackNum:%d}",
                code, name, qty, capacity, lack), QueryRoadBack.class));
    }

    /** A lane row shows code, product, stock/capacity and the shortfall that restock sends; a view is refilled only for a row of its own kind. */
    @Test
    public void laneRowsShowStockAndShortfall() {
        Context c = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(c);
        // A null list at construction still gives a count of zero, as the next assertion checks.
        ItemListAdapter adapter = new ItemListAdapter(c, null);
        assertEquals(0, adapter.getCount());
        // Positions 2 and 3 hold a different row kind and a lane with no data, so the reuse checks
        // below cross kinds.
        adapter.notifyDataRefresh(List.of(lane("11", "防护手套", 8, 10, 2), lane("03", "活动扳手", 0, 1, 1), new RecodeItem(), new StuItem(null)));
        View row = adapter.getView(0, null, parent);
        assertEquals(List.of("11", "防护手套", "8/10", "2"), Harness.texts(row));
        // Same kind, so the row passed back is refilled and returned; the texts read from row now
        // belong to lane 03.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals(List.of("03", "活动扳手", "0/1", "1"), Harness.texts(row));
        // A lane row is not reused for a RecodeItem, and a RecodeItem view is not reused for a
        // StuItem; each gets a fresh view.
        View other = adapter.getView(2, row, parent);
        assertTrue(other instanceof RecodeItemView);
        View back = adapter.getView(3, other, parent);
        assertNotSame(other, back);
        // Even when given the filled lane row, a StuItem built on null data yields no texts, so
        // nothing from lane 03 is left showing.
        assertEquals(List.of(), Harness.texts(adapter.getView(3, row, parent)));
    }
}
