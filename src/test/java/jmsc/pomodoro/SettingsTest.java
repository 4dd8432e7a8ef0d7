/*
 * Checks the Settings screen on empty preferences: the defaults it shows, and when each control
 * writes. Checkboxes and the seek bar store at once, each under its own key. The three length
 * pickers are stored only when the set button is pressed, which also writes "settingsResetted" and
 * closes the screen.
 */
package jmsc.pomodoro;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("comolon", Context.MODE_PRIVATE);

    private Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    /**
     * Expected defaults: lengths of 25, 5 and 30 minutes, every checkbox on except
     * stopNotifications, and a seek bar at 100.
     */
    @Test
    public void firstOpenShowsTheDefaults() {
        Settings settings = open();
        assertEquals(25, settings.work.getValue());
        assertEquals(5, settings.shortbreak.getValue());
        assertEquals(30, settings.longbreak.getValue());
        assertTrue(settings.autopass.isChecked());
        assertFalse(settings.stopNotifications.isChecked());
        assertTrue(settings.keepscreenon.isChecked());
        assertTrue(settings.longbreakenabled.isChecked());
        assertEquals(100, settings.seekbar.getProgress());
    }

    /**
     * Changing the pickers alone writes nothing. "worktime" is still absent until set is clicked.
     */
    @Test
    public void durationsAreStoredOnlyByFinish() {
        Settings settings = open();
        settings.work.setValue(40);
        settings.shortbreak.setValue(10);
        settings.longbreak.setValue(20);
        assertFalse(prefs.contains("worktime"));

        settings.set.performClick();
        assertEquals(40, prefs.getInt("worktime", 0));
        assertEquals(10, prefs.getInt("shortbreak", 0));
        assertEquals(20, prefs.getInt("longbreak", 0));
        assertTrue(prefs.getBoolean("settingsResetted", false));
        assertTrue(settings.isFinishing());
    }

    /**
     * Each click flips a checkbox from its default. stopNotifications is stored as "notifyme"
     * true, and the seek bar is stored as "vibrationduration". "settingsResetted" stays absent
     * because set was never pressed.
     */
    @Test
    public void checkboxesAndSeekBarAreStored() {
        Settings settings = open();
        settings.stopNotifications.performClick();
        settings.autopass.performClick();
        settings.keepscreenon.performClick();
        settings.longbreakenabled.performClick();
        settings.seekbar.setProgress(300);

        assertTrue(prefs.getBoolean("notifyme", false));
        assertFalse(prefs.getBoolean("autopass", true));
        assertFalse(prefs.getBoolean("keepscreenon", true));
        assertFalse(prefs.getBoolean("longbreakenabled", true));
        assertEquals(300, prefs.getInt("vibrationduration", 0));
        assertFalse(prefs.contains("settingsResetted"));
    }
}
