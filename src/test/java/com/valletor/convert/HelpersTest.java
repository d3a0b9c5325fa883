/*
 * Checks helpers that need no Android runtime, so the class runs on the plain JUnit runner. It
 * covers version parsing, lenient number parsing, INI lines, dotted paths through fastjson maps
 * and lists, mobile number checks and named delays.
 */
package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.lib.helper.ArrayHelper;
import com.valletor.convert.lib.helper.IniFileHelper;
import com.valletor.convert.lib.helper.NumberHelper;
import com.valletor.convert.lib.helper.TimerHelper;
import com.valletor.convert.viewmodel.utils.AppUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class HelpersTest {

    @Test
    public void appVersionsOrderFieldByFieldAndOnlyThreeFieldsCount() {
        // Fields compare as numbers, not text, so 10 beats 9. A higher earlier field outweighs
        // later ones of 999.
        assertTrue(NumberHelper.parseAppVersion("1.0.10") > NumberHelper.parseAppVersion("1.0.9"));
        assertTrue(NumberHelper.parseAppVersion("1.1.0") > NumberHelper.parseAppVersion("1.0.999"));
        assertTrue(NumberHelper.parseAppVersion("2.0.0") > NumberHelper.parseAppVersion("1.999.999"));
        // Anything other than exactly three numeric fields parses as 0.
        assertEquals(0, NumberHelper.parseAppVersion("1.0"));
        assertEquals(0, NumberHelper.parseAppVersion("1.0.0.1"));
        assertEquals(0, NumberHelper.parseAppVersion("1.0.1-beta"));
    }

    @Test
    public void numbersRejectSignsAndLettersAsZero() {
        assertEquals(2.5f, NumberHelper.toFloat("2.5"), 0);
        // The fraction is dropped, not rounded: 3.9 gives 3.
        assertEquals(3, NumberHelper.toInt("3.9"));
        // A sign, an exponent, letters, null, empty text or a second dot each give 0.
        assertEquals(0, NumberHelper.toFloat("-1"), 0);
        assertEquals(0, NumberHelper.toFloat("1e3"), 0);
        assertEquals(0, NumberHelper.toInt("N/A"));
        assertEquals(0, NumberHelper.toInt(null));
        assertEquals(0, NumberHelper.toFloat(""), 0);
        assertEquals(0, NumberHelper.toInt("1.2.3"));
    }

    @Test
    public void iniLinesGiveKeysAndValuesAndTheLastRepeatWins() {
        Map<String, String> expected = new HashMap<>();
        expected.put("duration", "3.5");
        expected.put("name", "a=b");
        // Section headers are skipped and CRLF endings handled. A line splits at its first equals
        // sign, so name keeps a=b. "key = value" and "empty=" give no entry, and the later,
        // indented duration replaces 2.0 with 3.5.
        assertEquals(expected, IniFileHelper.parseStr("[format]\nduration=2.0\r\nname=a=b\nkey = value\nempty=\n  duration=3.5"));
    }

    @Test
    public void pathsRunThroughMapsAndListsAndSetValueMakesMissingMaps() throws Exception {
        JSONObject data = JSON.parseObject("{\"a\":[{\"b\":1}],\"m\":{\"n\":\"x\"}}");
        // Path segments index maps by key and lists by number, so a.0.b reads b in the first
        // element of a.
        assertEquals(1, ArrayHelper.getValue(data, "a.0.b"));
        assertEquals("x", ArrayHelper.getValue(data, "m.n"));
        assertNull(ArrayHelper.getValue(data, "m.z"));
        // A missing step anywhere yields null rather than an error.
        assertNull(ArrayHelper.getValue(data, "z.y.x"));

        // Missing maps along the path are created, and existing values are overwritten.
        ArrayHelper.setValue(data, "p.q.r", 5);
        ArrayHelper.setValue(data, "a.0.b", 2);
        ArrayHelper.setValue(data, "m.n", "y");
        assertEquals(5, ArrayHelper.getValue(data, "p.q.r"));
        assertEquals(2, ArrayHelper.getValue(data, "a.0.b"));
        assertEquals("y", ArrayHelper.getValue(data, "m.n"));

        // Index 1, just past the end of a, adds an element holding c and leaves element 0 as it
        // was.
        ArrayHelper.setValue(data, "a.1.c", 3);
        ArrayHelper.setValue(data, "l", JSON.parseArray("[\"text\"]"));
        // A string sitting where a map is needed is replaced by a new map holding k.
        ArrayHelper.setValue(data, "l.0.k", 4);
        assertEquals(JSON.parseObject("{\"b\":2}"), ArrayHelper.getValue(data, "a.0"));
        assertEquals(3, ArrayHelper.getValue(data, "a.1.c"));
        assertEquals(4, ArrayHelper.getValue(data, "l.0.k"));
    }

    @Test
    public void mobileNumbersNeedElevenDigitsAndAKnownPrefix() {
        // Eleven digits starting with 13, 15, 17, 18 or 19 pass.
        for (String ok : Arrays.asList("13812345678", "15012345678", "17012345678", "18012345678", "19912345678")) {
            assertTrue(ok, AppUtils.judgePhoneNums(ok));
        }
        // Prefixes 12 and 16 fail, as do ten or twelve digits, empty text and a letter.
        for (String bad : Arrays.asList("12812345678", "16812345678", "1381234567", "138123456789", "", "1381234567a")) {
            assertFalse(bad, AppUtils.judgePhoneNums(bad));
        }
    }

    @Test
    public void onlyTheLastDelayOfABurstUnderOneNameRuns() throws Exception {
        // The delayed tasks run off the test thread, so the list must take concurrent adds.
        List<String> ran = new CopyOnWriteArrayList<>();
        TimerHelper.delay(() -> ran.add("x1"), 300, "x");
        // The same name within the delay replaces x1, while y under another name is kept.
        TimerHelper.delay(() -> ran.add("x2"), 300, "x");
        TimerHelper.delay(() -> ran.add("y"), 300, "y");
        // 1200 ms leaves ample time after the 300 ms delays.
        Thread.sleep(1200);
        // Compared as a set because the order of x2 and y is not fixed. The size check rules out a
        // task running twice.
        assertEquals(new HashSet<>(Arrays.asList("x2", "y")), new HashSet<>(ran));
        assertEquals(2, ran.size());
    }
}
