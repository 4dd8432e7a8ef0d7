/*
 * Checks the Stats screen, which shows the stored totals either since the last reset or for all
 * time. The "x" keys hold the part counted before the last reset. Work since the reset is 3825 -
 * 100 = 3725 s, which is 1 h 2 min 5 s and is shown as "01:02 :" and " 05". Across all time, 3825
 * s is shown as "01:03 :" and " 45". The reset dialog's positive button zeroes the since-reset
 * view and leaves the all-time totals as they are.
 */
package jmsc.pomodoro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("comolon", Context.MODE_PRIVATE);

    @Before
    public void storeTotals() {
        // No "alltimemolainsecx" is stored, so both views show the same 125 s break time, "2 :"
        // and " 05". Pomodoros read 7 - 2 = 5 since the reset.
        prefs.edit()
                .putInt("alltimeworkinsec", 3825).putInt("alltimeworkinsecx", 100)
                .putInt("alltimemolainsec", 125)
                .putInt("alltimepomodoro", 7).putInt("alltimepomodorox", 2)
                .apply();
    }

    /**
     * The labels split each figure across two views: the first holds hours and minutes, or minutes
     * alone, followed by " :", and the second holds seconds.
     */
    private void assertShown(Stats stats, String workMin, String workSec, String molaMin, String molaSec, String pomodoros) {
        assertEquals(workMin, stats.dkw.getText().toString());
        assertEquals(workSec, stats.snw.getText().toString());
        assertEquals(molaMin, stats.dkml.getText().toString());
        assertEquals(molaSec, stats.snml.getText().toString());
        assertEquals(pomodoros, stats.totalpomodoros.getText().toString());
    }

    /**
     * The switch button flips between the two views, and its caption names the view it will show
     * next.
     */
    @Test
    public void showsSinceResetFiguresAndSwitchesToAllTime() {
        Stats stats = Robolectric.buildActivity(Stats.class).setup().get();
        assertShown(stats, "01:02 :", " 05", "2 :", " 05", "5");
        assertEquals("All time", stats.switchtime.getText().toString());

        stats.switchtime.performClick();
        assertShown(stats, "01:03 :", " 45", "2 :", " 05", "7");
        assertEquals("Since the last reset", stats.switchtime.getText().toString());

        stats.switchtime.performClick();
        assertShown(stats, "01:02 :", " 05", "2 :", " 05", "5");
        assertEquals("All time", stats.switchtime.getText().toString());
    }

    /**
     * The reset button shows a confirmation dialog rather than resetting at once.
     */
    private AlertDialog askReset(Stats stats) {
        stats.buttonreset.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to continue?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /**
     * After the yes button, the main looper is idled so the click takes effect and Stats finishes.
     * A new Stats then shows zeros, while the all-time keys keep 3825 and 7.
     */
    @Test
    public void resetYesZeroesSinceResetFiguresAndKeepsTotals() {
        Stats stats = Robolectric.buildActivity(Stats.class).setup().get();
        askReset(stats).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stats.isFinishing());

        assertShown(Robolectric.buildActivity(Stats.class).setup().get(), "0 :", " 00", "0 :", " 00", "0");
        assertEquals(3825, prefs.getInt("alltimeworkinsec", 0));
        assertEquals(7, prefs.getInt("alltimepomodoro", 0));
    }

    /**
     * The no button closes the dialog, leaves Stats open and keeps the "x" keys unchanged.
     */
    @Test
    public void resetNoOnlyClosesTheDialog() {
        Stats stats = Robolectric.buildActivity(Stats.class).setup().get();
        AlertDialog dialog = askReset(stats);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(stats.isFinishing());
        assertEquals(2, prefs.getInt("alltimepomodorox", 0));
        assertEquals(100, prefs.getInt("alltimeworkinsecx", 0));
    }
}
