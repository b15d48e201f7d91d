/*
 * Feeds strings straight to the doInBackground of the two parsing tasks, so each runs
 * synchronously with no background thread. The tests check that malformed input gives null instead
 * of a partial list, and which defaults fill keys that are absent.
 */
package com.zenravik.videodownloader.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenravik.videodownloader.model.NavDrawerItem;
import com.zenravik.videodownloader.model.UpdateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JsonTest {

    private static ArrayList<NavDrawerItem> categories(String data) {
        return new CategroriesJson().doInBackground(data);
    }

    private static ArrayList<UpdateData> updates(String data) {
        return new UpdateJson().doInBackground(data);
    }

    @Test
    public void categoriesFollowFixedEntriesAndRejectBadInput() {
        assertNull(categories(""));
        assertNull(categories("[{\"name\":\"a\"},"));
        assertNull(categories("[\"not an object\"]"));
        // Categories always begin with three fixed entries, so an empty array still yields three
        // items.
        assertEquals(3, categories("[]").size());

        // A key missing from an element leaves its value empty.
        ArrayList<NavDrawerItem> items = categories("[{\"name\":\"Films\",\"url\":\"https://example.org/f\",\"link_image\":\"i\"},{\"name\":\"Songs\"}]");
        // Three fixed entries plus two parsed ones give five, so the parsed items sit at indexes 3
        // and 4.
        assertEquals(5, items.size());
        assertEquals("Downloads", items.get(2).getTitle());
        assertEquals("Songs", items.get(4).getTitle());
        assertEquals("", items.get(4).getUrl());
    }

    @Test
    public void updatesParseFlagsAndRejectBadInput() {
        assertNull(updates(""));
        assertNull(updates(null));
        assertNull(updates("[{"));
        // A flag given as a string rather than a boolean makes the whole input return null.
        assertNull(updates("[{\"availableNewVersion\":\"maybe\"}]"));
        assertEquals(0, updates("[]").size());

        UpdateData data = updates("[{\"versionName\":\"2.0\"}]").get(0);
        assertFalse(data.isAvailableNewVersion());
        assertFalse(data.isForceUpdate());
        assertEquals("", data.getWhatsNew());
        assertEquals("2.0", data.getVersionName());

        // Element 1 holds only versionName, yet it reports element 0's flags and whatsNew, as the
        // assertions below require.
        data = updates("[{\"availableNewVersion\":true,\"forceUpdate\":true,\"whatsNew\":\"w\"},{\"versionName\":\"3\"}]").get(1);
        assertTrue(data.isAvailableNewVersion());
        assertTrue(data.isForceUpdate());
        assertEquals("w", data.getWhatsNew());
    }
}
