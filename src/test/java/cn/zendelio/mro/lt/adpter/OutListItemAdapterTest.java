/*
 * Tests that OutListItemAdapter's delete control on a row sets the product's Count to 0 and hides
 * the row, and that binding the same view to another product makes it visible again.
 */
package cn.zendelio.mro.lt.adpter;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;

import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.entity.inner.MGoodEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OutListItemAdapterTest {
    /** A row hidden when its product was removed shows again when the list reuses it for another product. */
    @Test
    public void reusedRowOfARemovedProductShowsTheNextOne() {
        OutListItemAdapter adapter = new OutListItemAdapter(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        MGoodEntity gloves = good("防护手套", 1), tape = good("绝缘胶带", 2);
        adapter.setData(List.of(gloves, tape));
        View row = adapter.getView(0, null, parent);
        // Gloves start at 1, so a single delete tap takes the count to 0; the row is expected to
        // be GONE after it.
        row.findViewById(R.id.iv_out_delete_to_cart).performClick();
        assertEquals(0, gloves.Count);
        assertEquals(View.GONE, row.getVisibility());
        // Rebinding the hidden row to tape (count 2) must reset its visibility, or a recycled row
        // would stay hidden for the next product.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    private static MGoodEntity good(String name, int count) {
        MGoodEntity g = new MGoodEntity();
        g.setName(name);
        g.Count = count;
        return g;
    }
}
