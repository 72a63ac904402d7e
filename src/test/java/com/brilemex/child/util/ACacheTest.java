/*
 * Stores lists, strings, JSON objects and longs in ACache, with and without a lifetime in seconds,
 * and reads each back with the getter of its kind. setUp clears the cache that ACache.get returns
 * for the Robolectric application before each test, so entries from one test don't reach another.
 */
package com.brilemex.child.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The disk cache: put and get by kind, lifetimes in seconds, remove and clear. */
@RunWith(RobolectricTestRunner.class)
public class ACacheTest {

    private ACache mCache;

    @Before
    public void setUp() {
        mCache = ACache.get(RuntimeEnvironment.getApplication());
        mCache.clear();
    }

    @Test
    public void valuesComeBackUnderTheirKeyAndKind() throws Exception {
        ArrayList<String> list = new ArrayList<String>();
        list.add("a");
        mCache.put("list", list, 60);
        mCache.put("token", "abc", 60);
        mCache.put("ad", new JSONObject("{\"img\":\"x.png\"}"), 60);
        // With no lifetime argument the entry has no expiry, and the next test relies on that.
        mCache.put("time", 1234L);

        assertEquals(list, mCache.getAsObject("list"));
        assertEquals("abc", mCache.getAsString("token"));
        assertEquals("x.png", mCache.getAsJSONObject("ad").getString("img"));
        // 1234L is boxed to a Long, so the check passes only if the cache hands back a Long, not
        // an Integer or a String.
        assertEquals(1234L, mCache.getAsObject("time"));
        // a string is no object and an object no string
        assertNull(mCache.getAsObject("token"));
        assertNull(mCache.getAsString("list"));
        assertNull(mCache.getAsString("missing"));
    }

    @Test
    public void anEntryExpiresAfterItsSecondsAndOneWithoutLifetimeStays() throws Exception {
        mCache.put("short", "v", 1);
        mCache.put("forever", 7L);
        assertEquals("v", mCache.getAsString("short"));
        // This is a real sleep, not a looper clock advance, and it runs 100 ms past the one-second
        // lifetime of "short" to leave a margin.
        Thread.sleep(1100);
        assertNull(mCache.getAsString("short"));
        assertEquals(7L, mCache.getAsObject("forever"));
    }

    @Test
    public void removeAndClearDropEntries() {
        mCache.put("a", "1", 60);
        mCache.put("b", "2", 60);
        mCache.remove("a");
        assertNull(mCache.getAsString("a"));
        assertEquals("2", mCache.getAsString("b"));
        mCache.clear();
        assertNull(mCache.getAsString("b"));
    }
}
