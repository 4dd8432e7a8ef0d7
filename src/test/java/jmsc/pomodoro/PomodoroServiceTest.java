/*
 * Ends phases in the real service and checks which phase comes next and what gets stored. Each
 * case starts the app one second before a phase ends, with "current" at the phase length minus
 * one: 1499 of 1500 for work and 1799 of 1800 for a long break. It then presses start and waits
 * for the label of the next phase. Preferences written before endPhase pick the branch: "pemedro",
 * "longbreakenabled", "autopass" and "notifyme".
 */
package jmsc.pomodoro;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PomodoroServiceTest {
    private final SharedPreferences prefs = AppHost.prefs();
    private AppHost host;

    @After
    public void stopService() {
        if (host != null) {
            host.stop();
        }
    }

    /** Starts the app in the given phase one second before its end, presses start and waits for the next phase. */
    private void endPhase(String mode, int current, String next) throws InterruptedException {
        // Tests call endPhase twice, so the first host's service is destroyed before a second
        // service starts on the same preferences.
        if (host != null) {
            host.stop();
        }
        prefs.edit().putString("mode", mode).putInt("current", current).apply();
        host = new AppHost();
        host.click(R.id.startpause);
        host.waitFor(() -> next.equals(host.activity.mode.getText().toString()));
    }

    @Test
    public void fourthPomodoroLeadsToALongBreakUnlessLongBreaksAreOff() throws InterruptedException {
        // With "pemedro" at 3, finishing a work phase leads to a long break. When
        // "longbreakenabled" is false, the same count leads to a plain break.
        prefs.edit().putInt("pemedro", 3).apply();
        endPhase("work", 1499, "Long break");
        assertEquals("longbreak", prefs.getString("mode", ""));

        prefs.edit().putInt("pemedro", 3).putBoolean("longbreakenabled", false).apply();
        endPhase("work", 1499, "Break");
        assertEquals("break", prefs.getString("mode", ""));
    }

    /**
     * With "autopass" false, the next phase waits at full length, "running" becomes false and the
     * whole phase is counted in minutes: 25 for work and 30 for a long break. After the long
     * break, "current" is 0.
     */
    @Test
    public void autopassOffLeavesTheNextPhasePausedAtFullLength() throws InterruptedException {
        prefs.edit().putBoolean("autopass", false).apply();
        endPhase("work", 1499, "Break");
        host.pause();
        assertEquals("05:00", host.activity.time.getText().toString());
        assertFalse(prefs.getBoolean("running", true));
        assertEquals(25, prefs.getInt("alltimeworkinmin", -1));

        endPhase("longbreak", 1799, "Work time");
        host.pause();
        assertEquals("25:00", host.activity.time.getText().toString());
        assertEquals(0, prefs.getInt("current", -1));
        assertFalse(prefs.getBoolean("running", true));
        assertEquals(30, prefs.getInt("alltimemolainmin", -1));
    }

    /**
     * "notifyme" true is the value that the stopNotifications checkbox writes; with it set, no
     * notification with id 1 is posted at the phase change.
     */
    @Test
    public void stopNotificationsPostsNoPhaseChangeNotification() throws InterruptedException {
        prefs.edit().putBoolean("notifyme", true).apply();
        endPhase("work", 1499, "Break");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(1));
    }
}
