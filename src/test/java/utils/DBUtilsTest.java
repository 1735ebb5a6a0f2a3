/*
 * Checks DBUtils's product and category upserts against the Robolectric application's database.
 * Product rows are keyed on product id 7. A rewrite with an unchanged picture address and no local
 * path keeps the cached local path and copies it back into the passed entity; a new address takes
 * the new local path. Categories are looked up by a type code containing a quote, and a rewrite
 * replaces the local path even though the address is the same. A product whose picture address is
 * null both times can still be rewritten.
 */
package utils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import cn.zendelio.mro.lt.entity.inner.MGoodEntity;
import cn.zendelio.mro.lt.entity.inner.MTypeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {
    /**
     * A product row per id: written again with the same picture address it keeps the cached local
     * picture (the server sends none); a new address stores the newly downloaded file.
     */
    @Test
    public void productKeepsCachedPictureUntilItsAddressChanges() {
        DBUtils db = new DBUtils(RuntimeEnvironment.getApplication()).open();
        db.update_product(good("http://h/files/a.png", "/cache/a.jpg", "手套"));
        MGoodEntity fromServer = good("http://h/files/a.png", null, "防护手套");
        db.update_product(fromServer);
        // update_product also fills the kept local path into the entity it was given.
        assertEquals("/cache/a.jpg", fromServer.getLocalPicPath());
        assertRow(db, "http://h/files/a.png", "/cache/a.jpg", "防护手套");
        db.update_product(good("http://h/files/b.png", "/cache/b.jpg", "防护手套"));
        assertRow(db, "http://h/files/b.png", "/cache/b.jpg", "防护手套");
        Cursor all = db.queryProductAll();
        // Three writes of id 7 still leave exactly one product row.
        assertEquals(1, all.getCount());
        all.close();

        MTypeEntity t = new MTypeEntity();
        // The quote in the type code has to survive both the update and the lookup by code.
        t.setTypeCode("P'1");
        t.setName("劳保");
        t.setPicPath("http://h/files/t.png");
        t.setLocalPicPath("/cache/t.jpg");
        db.updateAssort(t);
        t.setLocalPicPath("/cache/t2.jpg");
        db.updateAssort(t);
        Cursor c = db.queryAssort("P'1");
        assertEquals(1, c.getCount());
        // Unlike products, a category rewrite with the same address takes the new local path.
        assertEquals("/cache/t2.jpg", c.getString(c.getColumnIndex(DBUtils.C_LocalURL)));
        c.close();

        // a product first stored without a picture address can be written again
        db.update_product(good(null, "/cache/default.png", "扳手"));
        db.update_product(good(null, null, "活动扳手"));
        // With a null address both times, the null local path keeps /cache/default.png and only
        // the name changes.
        assertRow(db, null, "/cache/default.png", "活动扳手");
        db.close();
    }

    private static void assertRow(DBUtils db, String remote, String local, String name) {
        Cursor c = db.queryProduct(7);
        assertEquals(1, c.getCount());
        assertEquals(remote, c.getString(c.getColumnIndex(DBUtils.P_RemoteURL)));
        assertEquals(local, c.getString(c.getColumnIndex(DBUtils.P_LocalURL)));
        assertEquals(name, c.getString(c.getColumnIndex(DBUtils.P_Name)));
        c.close();
    }

    /**
     * Each product built here has id 7, so every write targets the same row.
     */
    private static MGoodEntity good(String remote, String local, String name) {
        MGoodEntity g = new MGoodEntity();
        g.setProductID(7);
        g.setName(name);
        g.setPicPath(remote);
        g.setLocalPicPath(local);
        return g;
    }
}
