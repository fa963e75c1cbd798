/*
 * Plain JUnit checks, with no Robolectric, of the time and percentage helpers and of the
 * similar-apps parser.
 */
package shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import i4.SimilarAppsParser;

import org.junit.Test;

import java.util.HashMap;

public class RulesTest {
    @Test
    public void timeTextsAndSeekBarValues() {
        // 5999 ms shows as "0:05", so part seconds are cut off, not rounded.
        assertEquals("0:05", TimeUtils.millisToTimer(5999));
        assertEquals("12:34", TimeUtils.millisToTimer((12 * 60 + 34) * 1000));
        // 3725000 ms is 1 h 2 min 5 s. An hour part appears here, and the minutes are then padded
        // to two digits.
        assertEquals("1:02:05", TimeUtils.millisToTimer(3725000));
        assertEquals(25, TimeUtils.getProgressPercentage(1250, 5000));
        // A total of zero gives 0 instead of dividing by zero.
        assertEquals(0, TimeUtils.getProgressPercentage(1250, 0));
        assertEquals(2500, TimeUtils.progressToTimer(50, 5000));
        // long arithmetic: a three-hour sound does not overflow
        assertEquals(10_800_000, TimeUtils.progressToTimer(100, 10_800_000));
        assertEquals(100, TimeUtils.getProgressPercentage(10_800_000, 10_800_000));
    }

    @Test
    public void similarAppsArePickedFromTheListAndAMalformedListKeepsWhatWasRead() {
        SimilarAppsParser parser = new SimilarAppsParser();
        HashMap<String, String> apps = parser.parseApps("[{\"id\": \"a\", \"title\": \"A\"}, {\"id\": \"b\", \"title\": \"B\"}]");
        assertEquals("A", apps.get("a"));
        // Asking for four apps when only two exist gives both.
        assertEquals(2, parser.pickApps(apps, 4).size());
        HashMap<String, String> one = parser.pickApps(apps, 1);
        assertEquals(1, one.size());
        assertTrue(apps.entrySet().containsAll(one.entrySet()));
        // The second entry has no title, so parsing stops there and keeps only the first entry
        // already read.
        assertEquals(1, parser.parseApps("[{\"id\": \"a\", \"title\": \"A\"}, {\"id\": \"b\"}]").size());
    }
}
