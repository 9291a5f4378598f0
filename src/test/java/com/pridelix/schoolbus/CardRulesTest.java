/*
 * Checks three helpers outside any screen: alarm parsing in CardFragment, the date rules in
 * TimeUitls, and the reference counting of the shared DiskLruCacheUtils instance. The parsing and
 * date tests need no server; the cache test loads a picture from the stub server.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.pridelix.schoolbus.entity.CardAlarmInfoEntity;
import com.pridelix.schoolbus.fragment.CardFragment;
import com.pridelix.schoolbus.utils.DiskLruCacheUtils;
import com.pridelix.schoolbus.utils.TimeUitls;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CardRulesTest extends AppTestBase {
    /**
     * Both alarm and record times are compared in this pattern under the default locale and time
     * zone.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @Test
    public void alarmParsingKeepsCardSwipesOnly() {
        // Of the three entries, the first has "y" 11 and the second has no "s", so both are
        // dropped; only the third, "y" 503 with an "s" object, is kept.
        List<CardAlarmInfoEntity> alarms = new CardFragment().parseAlarmInfo("[{\"y\":11,\"s\":{\"ic\":\"C1001\"}},"
                + "{\"y\":503,\"t\":\"1715000000\"},"
                + "{\"y\":503,\"t\":\"1715000000\",\"d\":\"T002\",\"s\":{\"ic\":\"C1002\",\"w\":\"16.8\",\"j\":\"96.1\",\"ss\":0,\"type\":1}}]");
        assertEquals(1, alarms.size());
        CardAlarmInfoEntity alarm = alarms.get(0);
        assertEquals("T002", alarm.getDevID());
        // "t" is in seconds: 1715000000 becomes 1715000000000 ms before formatting.
        assertEquals(FORMAT.format(new Date(1715000000000L)), alarm.getTime());
        assertEquals("C1002", alarm.getDataBean().getCardid());
        assertEquals("16.8", alarm.getDataBean().getLat());
        assertEquals("96.1", alarm.getDataBean().getLng());
        // "type", when sent, is the state
        assertEquals(1, alarm.getDataBean().getStudentStatus());
        // A "t" that is not a number makes the whole parse return null, not an empty list.
        assertNull(new CardFragment().parseAlarmInfo("[{\"y\":503,\"t\":\"later\",\"s\":{}}]"));
    }

    @Test
    public void todayRuleReadsTheRecordAndAlarmTimes() throws Exception {
        long now = System.currentTimeMillis();
        // An empty "s" object is enough for the entry to be kept.
        String alarmTime = new CardFragment().parseAlarmInfo("[{\"y\":503,\"t\":\"" + now / 1000 + "\",\"s\":{}}]").get(0).getTime();
        String recordTime = FORMAT.format(new Date(now));
        // getDateToString passes a formatted time through unchanged and formats epoch seconds into
        // the same pattern.
        assertEquals(alarmTime, TimeUitls.getDateToString(alarmTime));
        assertEquals(alarmTime, TimeUitls.getDateToString(String.valueOf(now / 1000)));
        assertEquals(recordTime, TimeUitls.getDateToString(recordTime));
        assertTrue(TimeUitls.IsToday(alarmTime) && TimeUitls.IsToday(recordTime));
        // Two days back, not one, keeps this check off today even near midnight or a clock change.
        assertFalse(TimeUitls.IsToday(FORMAT.format(new Date(now - 2 * 86400000L))));
        // A time with no date part throws ParseException instead of returning false.
        assertThrows(ParseException.class, () -> TimeUitls.IsToday("07:42:10"));
    }

    @Test
    public void pagesShareOneDiskCacheUntilTheLastCloses() throws Exception {
        // a new process's cache: the other tests' pages never closed theirs
        Field instance = DiskLruCacheUtils.class.getDeclaredField("instance");
        // Clearing the private static instance gives a fresh singleton, as earlier tests' pages
        // left theirs open.
        instance.setAccessible(true);
        instance.set(null, null);
        DiskLruCacheUtils cache = DiskLruCacheUtils.getInstance();
        Context app = RuntimeEnvironment.getApplication();
        // two card pages open it, then one of them is destroyed
        cache.open(app, "temp", 1 << 20);
        cache.open(app, "temp", 1 << 20);
        // After two opens, one close must leave the cache usable for the remaining opener.
        cache.close();
        String url = "http://" + address() + "/head_girl.png";
        AtomicReference<Bitmap> loaded = new AtomicReference<>();
        // putCache loads the URL asynchronously and hands the bitmap to the callback.
        cache.putCache(url, loaded::set);
        waitUntil(() -> loaded.get() != null);
        assertNotNull(cache.getDiskCache(url));
        cache.close();
        // The second close is the last one, after which lookups return null.
        assertNull(cache.getDiskCache(url));
    }
}
