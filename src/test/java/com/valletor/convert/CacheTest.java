/*
 * Checks a Cache named "test": time-to-live rules, replacement, deletion, reading JSON back as
 * objects, and hashing of long keys. All tests use the same named cache but different keys.
 */
package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.lib.cache.Cache;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private final Cache cache = Cache.instance("test");

    @Test
    public void ttlZeroNeverExpiresAPastTtlReadsNullAndWritesReplace() {
        // A ttl of 0 never expires, 60 is still valid now, and -1 has already passed, so "past"
        // reads as null and has() returns false.
        cache.set("forever", "a", 0).set("later", "b", 60).set("past", "c", -1);
        assertEquals("a", cache.get("forever"));
        assertEquals("b", cache.get("later"));
        assertNull(cache.get("past"));
        assertFalse(cache.has("past"));
        assertTrue(cache.has("later"));

        cache.set("later", "d", 60);
        assertEquals("d", cache.get("later"));
        cache.delete("later");
        assertNull(cache.get("later"));
        assertFalse(cache.has("later"));
        // getObject on a deleted key returns null instead of throwing.
        assertNull(cache.getObject("later", JSONObject.class));
    }

    @Test
    public void objectsAndListsAreReadBackFromJson() {
        cache.set("obj", "{\"a\":1}", 0).set("list", "[1,2]", 0);
        assertEquals(1, cache.getObject("obj", JSONObject.class).getIntValue("a"));
        // getList parses the stored JSON array into the requested element type.
        assertEquals(Arrays.asList(1, 2), cache.getList("list", Integer.class));
    }

    @Test
    public void keysOf64CharactersAndMoreAreHashedAndStayApart() {
        // 63 characters stay as they are, while 64 or more are replaced by a hash. Keys that
        // differ only in their last character, or by one extra character, must still hash apart,
        // which is what the reads after set show.
        String shortKey = "k".repeat(63), longKey = "k".repeat(64), longer = "k".repeat(63) + "j";
        assertEquals(shortKey, cache.buildKey(shortKey));
        assertNotEquals(longKey, cache.buildKey(longKey));
        cache.set(shortKey, "63", 0).set(longKey, "64", 0).set(longer, "j", 0).set(longKey + "k", "65", 0);
        assertEquals("63", cache.get(shortKey));
        assertEquals("64", cache.get(longKey));
        assertEquals("j", cache.get(longer));
        assertEquals("65", cache.get(longKey + "k"));
        assertTrue(cache.has(longKey));
    }
}
