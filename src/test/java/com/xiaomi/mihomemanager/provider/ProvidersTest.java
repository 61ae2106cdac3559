/*
 * Exercises the whitelist and settings providers through the ContentResolver, as another app
 * would. It covers inserts, MIME types, lookup, update and delete with a name=? selection, and the
 * refusal of queries on item URIs.
 */
package com.xiaomi.mihomemanager.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.BackgroundRunner;
import com.xiaomi.mihomemanager.MiHomeApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProvidersTest {

    @Test
    public void whitelistAndSettingsAnswerOtherAppsBySelection() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2007J3SG", "us");
        ContentResolver resolver = app.getContentResolver();
        check(resolver, MiShowProvider.CONTENT_URI, "packageName", "com.android.camera2", "com.android.settings");
        check(resolver, SettingsProvider.CONTENT_URI, "settings", "GalleryFragment", "CompareFragment");
    }

    private static void check(ContentResolver resolver, Uri table, String type, String first, String second) {
        // The table is emptied first, so the count below depends only on the two rows inserted
        // here.
        resolver.delete(table, null, null);
        Uri row = resolver.insert(table, name(first));
        assertNotNull(row);
        resolver.insert(table, name(second));
        assertEquals("vnd.android.cursor.dir/" + type, resolver.getType(table));
        assertEquals("vnd.android.cursor.item/" + type, resolver.getType(row));

        // the caller's selection with its arguments
        assertEquals(ContentUris.parseId(row), idOf(resolver, table, first));
        // This renames the first row, so a lookup by its old name then finds nothing and idOf
        // gives -1.
        assertEquals(1, resolver.update(table, name("com.android.gallery3d"), "name=?", new String[]{first}));
        assertEquals(-1, idOf(resolver, table, first));
        // After the rename and this delete, one row is left; for example, camera2 became gallery3d
        // and settings is gone.
        assertEquals(1, resolver.delete(table, "name=?", new String[]{second}));
        try (Cursor all = resolver.query(table, null, null, null, null)) {
            assertEquals(1, all.getCount());
        }
        // only the table is queried
        try {
            // A row URI here is expected to throw IllegalArgumentException, so reaching fail means
            // the provider answered it.
            resolver.query(row, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            // item URIs are for getType
        }
    }

    /**
     * Each row gets a single name column in these tests.
     */
    private static ContentValues name(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return values;
    }

    /**
     * Returns the _id of the first row with that name, or -1 when none matches.
     */
    private static long idOf(ContentResolver resolver, Uri table, String name) {
        try (Cursor c = resolver.query(table, new String[]{"_id"}, "name=?", new String[]{name}, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }
}
