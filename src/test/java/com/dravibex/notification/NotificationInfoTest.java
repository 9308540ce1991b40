/*
 * Pins down when two NotificationInfo objects count as duplicates and when one matches a removal,
 * rules that change with the platform level. The tests overwrite Build.VERSION.SDK_INT by
 * reflection to reach the branches for levels 19 and 16. A finally block restores the runner's
 * level, because the field is global and later tests read it.
 */
package com.dravibex.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationInfoTest {
    /**
     * The runner's real level, captured before any test changes it.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    private static void setSdk(int n) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", n);
    }

    private static NotificationInfo info(String pkg, String key, int id, String tag) {
        NotificationInfo ni = new NotificationInfo();
        ni.packageName = pkg;
        ni.key = key;
        ni.id = id;
        ni.tag = tag;
        return ni;
    }

    /**
     * Request code 0 with equal intents gives equal PendingIntents, which the content-intent
     * checks compare.
     */
    private static PendingIntent intent(String action) {
        Context c = RuntimeEnvironment.getApplication();
        return PendingIntent.getActivity(c, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void duplicateRulePerSdk() {
        NotificationInfo a = info("com.chat", "k1", 1, "t");
        assertTrue(a.isDuplicateOf(info("com.chat", "k1", 2, "u")));
        assertFalse(a.isDuplicateOf(info("com.chat", "k2", 1, "t")));
        assertFalse(a.isDuplicateOf(info("com.other", "k1", 1, "t")));
        assertFalse(info("com.chat", null, 1, "t").isDuplicateOf(info("com.chat", null, 1, "t")));
        assertTrue(info("com.android.dialer", "k1", 1, "t").isDuplicateOf(info("com.android.dialer", "k2", 2, "u")));
        assertTrue(info("com.android.phone", "k1", 1, "t").isDuplicateOf(info("com.android.phone", "k2", 2, "u")));

        try {
            // At 19 the id decides within a package; key and tag are ignored.
            setSdk(19);
            assertTrue(a.isDuplicateOf(info("com.chat", "k2", 1, "u")));
            assertFalse(a.isDuplicateOf(info("com.chat", "k1", 2, "t")));

            // At 16 the tag decides and the id is ignored, and two null tags match. Content
            // intents must be both absent or equal, unless both sides carry the same large-icon
            // bitmap.
            setSdk(16);
            NotificationInfo b = info("com.chat", null, 0, "t");
            assertTrue(b.isDuplicateOf(info("com.chat", null, 5, "t")));
            assertFalse(b.isDuplicateOf(info("com.chat", null, 0, "u")));
            assertTrue(info("com.chat", null, 0, null).isDuplicateOf(info("com.chat", null, 5, null)));
            assertFalse(info("com.chat", null, 0, null).isDuplicateOf(b));
            NotificationInfo withIntent = info("com.chat", null, 0, "t");
            withIntent.contentIntent = intent("a");
            assertFalse(b.isDuplicateOf(withIntent));
            assertFalse(withIntent.isDuplicateOf(b));
            NotificationInfo sameIntent = info("com.chat", null, 0, "t");
            sameIntent.contentIntent = intent("a");
            assertTrue(withIntent.isDuplicateOf(sameIntent));
            NotificationInfo otherIntent = info("com.chat", null, 0, "t");
            otherIntent.contentIntent = intent("b");
            assertFalse(withIntent.isDuplicateOf(otherIntent));
            withIntent.largeIcon = otherIntent.largeIcon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            assertTrue(withIntent.isDuplicateOf(otherIntent));
        } finally {
            setSdk(sdk);
        }
    }

    @Test
    public void removalMatchPerSdk() {
        NotificationInfo a = info("com.chat", "k1", 1, "t");
        assertTrue(a.matchesKey("k1", 2, "com.chat", "u"));
        assertFalse(a.matchesKey("k2", 1, "com.chat", "t"));
        assertFalse(a.matchesKey("k1", 1, "com.other", "t"));
        assertFalse(info("com.chat", null, 1, "t").matchesKey(null, 1, "com.chat", "t"));

        try {
            setSdk(19);
            assertTrue(a.matchesKey(null, 1, "com.chat", "u"));
            assertFalse(a.matchesKey("k1", 2, "com.chat", "t"));

            setSdk(16);
            assertFalse(a.matchesKey("k1", 1, "com.chat", "t"));
        } finally {
            setSdk(sdk);
        }
    }
}
