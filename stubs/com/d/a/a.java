// A working replacement (no served package): the rate prompt's state, kept in its own
// SharedPreferences.
package com.d.a;

import android.content.Context;
import android.content.SharedPreferences;

public class a {
    static final String PREFS_NAME = "rate_prompt";
    static final String KEY_FIRST_USE = "first_use";
    static final String KEY_CHECKS = "checks";
    static final String KEY_LAST_PROMPT = "last_prompt";
    static final String KEY_MULTIPLIER = "multiplier";
    static final String KEY_NEVER = "never";

    private final SharedPreferences prefs;
    private long minTime;
    private int minChecks;
    private c policy;

    private a(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_FIRST_USE)) {
            prefs.edit().putLong(KEY_FIRST_USE, System.currentTimeMillis()).commit();
        }
    }

    public static a a(Context context) {
        return new a(context.getApplicationContext());
    }

    /** The least time (ms) since first use, or since the last prompt. */
    public a a(long millis) {
        minTime = millis;
        return this;
    }

    /** The least number of checks since the last prompt. */
    public a a(int checks) {
        minChecks = checks;
        return this;
    }

    public a a(c policy) {
        this.policy = policy;
        return this;
    }

    /** Counts this check and answers whether to prompt now; a prompt answered is recorded. */
    public boolean a() {
        if (prefs.getBoolean(KEY_NEVER, false)) {
            return false;
        }
        long now = System.currentTimeMillis();
        int checks = prefs.getInt(KEY_CHECKS, 0) + 1;
        long lastPrompt = prefs.getLong(KEY_LAST_PROMPT, 0);
        long since = now - (lastPrompt != 0 ? lastPrompt : prefs.getLong(KEY_FIRST_USE, now));
        int multiplier = prefs.getInt(KEY_MULTIPLIER, 1);
        if (checks >= minChecks && since >= minTime * multiplier) {
            SharedPreferences.Editor editor = prefs.edit().putInt(KEY_CHECKS, 0).putLong(KEY_LAST_PROMPT, now);
            if (policy == c.INCREMENTAL) {
                editor.putInt(KEY_MULTIPLIER, multiplier * 2);
            }
            editor.commit();
            return true;
        }
        prefs.edit().putInt(KEY_CHECKS, checks).commit();
        return false;
    }

    /** The user went to rate: never prompt again. */
    public void b() {
        prefs.edit().putBoolean(KEY_NEVER, true).commit();
    }
}
