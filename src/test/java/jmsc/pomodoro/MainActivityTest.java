/*
 * Drives MainActivity and the real pomodoroService together through AppHost, in real time, and
 * asserts on what the screen shows once messages are delivered. Values written to "comolon" before
 * new AppHost() set the starting phase. "current" reads as seconds already spent in the phase: 600
 * in a 1500-second work phase leaves 900, shown as "15:00". Each AppHost waits in sleeps of 100
 * ms, so waitFor gives up after about five seconds.
 */
package jmsc.pomodoro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Messenger;
import android.os.Vibrator;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = AppHost.prefs();
    private AppHost host;

    /**
     * Destroys each test's service so that it no longer ticks against the shared preferences while
     * the next test runs.
     */
    @After
    public void stopService() {
        if (host != null) {
            host.stop();
        }
    }

    private String mode() {
        return host.activity.mode.getText().toString();
    }

    private String time() {
        return host.activity.time.getText().toString();
    }

    /**
     * setBackgroundColor leaves a ColorDrawable as the background, so the cast holds once the
     * first message has been handled.
     */
    private int background() {
        return ((ColorDrawable) host.activity.main.getBackground()).getColor();
    }

    /**
     * Checks that the app launches into MainActivity, then checks the first message: a full 25:00
     * work phase, no pomodoros and the work colour.
     */
    @Test
    public void launcherStartsTheServiceAndShowsItsMessages() throws InterruptedException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        host = new AppHost();
        assertEquals(pomodoroService.class.getName(), host.serviceIntent.getComponent().getClassName());
        assertTrue(host.serviceIntent.getParcelableExtra("messenger") instanceof Messenger);
        host.waitForTime("25:00");
        assertEquals("Work time", mode());
        assertEquals("0", host.activity.pomodoro.getText().toString());
        assertEquals(Color.parseColor("#990000"), background());
    }

    /**
     * A fresh start is paused: the time stays at 25:00 through a 1.5 s pause. After start, "24:58"
     * shows two ticks counted down.
     */
    @Test
    public void startPauseCountsDownOnlyWhileRunning() throws InterruptedException {
        host = new AppHost();
        host.waitForTime("25:00");
        host.pause();
        assertEquals("25:00", time());

        host.click(R.id.startpause);
        assertTrue(prefs.getBoolean("running", false));
        host.waitForTime("24:58");

        host.click(R.id.startpause);
        assertFalse(prefs.getBoolean("running", true));
        // The first pause lets any tick already in flight arrive before the time is held. The
        // second pause then shows that nothing moves while "running" is false.
        host.pause();
        String held = time();
        host.pause();
        assertEquals(held, time());
    }

    /**
     * "current" 1498 leaves two seconds of work. The switch adds one pomodoro and sets the
     * all-time counters, vibrates for the default 100 ms and posts notification 1 reading "Break".
     * The break then runs by itself down to "04:58".
     */
    @Test
    public void workEndsIntoABreakThatRunsByItself() throws InterruptedException {
        prefs.edit().putInt("current", 1498).apply();
        host = new AppHost();
        host.click(R.id.startpause);
        host.waitFor(() -> "Break".equals(mode()));

        assertEquals("1", host.activity.pomodoro.getText().toString());
        assertEquals(1, prefs.getInt("alltimepomodoro", 0));
        assertTrue(prefs.getInt("alltimeworkinsec", 0) >= 1);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification phaseChange = shadowOf(notifications).getNotification(1);
        assertEquals("Break", phaseChange.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        host.waitForTime("04:58");
        assertEquals(Color.parseColor("#4B77BE"), background());
        assertTrue(prefs.getInt("alltimemolainsec", 0) >= 1);
    }

    /**
     * Skipping from 25:00 starts the break at its full "05:00", adds no pomodoro, writes no
     * "alltimeworkinmin" and sets "shallISkip" back to false.
     */
    @Test
    public void skipStartsTheNextPhaseAtFullLengthAndCountsNoTotal() throws InterruptedException {
        host = new AppHost();
        host.waitForTime("25:00");
        host.click(R.id.skip);
        host.waitFor(() -> "Break".equals(mode()));
        assertEquals("05:00", time());
        assertEquals(0, prefs.getInt("alltimepomodoro", 0));
        assertFalse(prefs.contains("alltimeworkinmin"));
        assertFalse(prefs.getBoolean("shallISkip", true));
    }

    /**
     * A break with "current" 100 shows 300 - 100 = 200 s, that is "03:20". Reset returns to a
     * 25:00 work phase and writes 0 to "pemedro".
     */
    @Test
    public void resetGoesBackToWorkWithNoPomodoros() throws InterruptedException {
        prefs.edit().putString("mode", "break").putInt("current", 100).putInt("pemedro", 2).apply();
        host = new AppHost();
        host.waitForTime("03:20");
        host.click(R.id.reset);
        host.waitForTime("25:00");
        assertEquals("Work time", mode());
        assertEquals("0", host.activity.pomodoro.getText().toString());
        assertEquals(0, prefs.getInt("pemedro", -1));
    }

    /**
     * 1500 - 600 = 900 s shows "15:00". Adding 60 s makes it "16:00" without pressing start, and
     * the service writes "extramin" back to 0.
     */
    @Test
    public void addMinuteGivesOneMoreMinute() throws InterruptedException {
        prefs.edit().putInt("current", 600).apply();
        host = new AppHost();
        host.waitForTime("15:00");
        host.click(R.id.addminute);
        host.waitForTime("16:00");
        assertEquals(0, prefs.getInt("extramin", -1));
    }

    /**
     * The service keeps a foreground notification with id 255 whose text joins the phase label and
     * the time.
     */
    @Test
    public void ongoingNotificationShowsPhaseAndTimeLeft() throws InterruptedException {
        host = new AppHost();
        host.waitForTime("25:00");
        Notification ongoing = shadowOf(host.service.get()).getLastForegroundNotification();
        assertEquals(255, shadowOf(host.service.get()).getLastForegroundNotificationId());
        assertEquals("Work time :: [25:00]", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Finishing Settings with a work length of 10 makes the running service show "10:00" without a
     * restart.
     */
    @Test
    public void settingsFinishGivesTheRunningServiceNewLengths() throws InterruptedException {
        host = new AppHost();
        host.waitForTime("25:00");
        host.click(R.id.settings);
        Intent next = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());

        Settings settings = Robolectric.buildActivity(Settings.class, next).setup().get();
        settings.work.setValue(10);
        settings.set.performClick();
        host.waitForTime("10:00");
    }

    /**
     * Builds MainActivity without AppHost, so the service intent is only recorded and no service
     * is created.
     */
    @Test
    public void mainScreenOpensStatsAndTutorial() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.stats).performClick();
        assertEquals(Stats.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tutorial).performClick();
        assertEquals(Tutorial.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Keep-screen-on is set by default. Turning the setting off clears the flag only on the next
     * resume.
     */
    @Test
    public void keepScreenOnFollowsTheSetting() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(flag, main.get().getWindow().getAttributes().flags & flag);

        prefs.edit().putBoolean("keepscreenon", false).apply();
        main.pause().resume();
        assertEquals(0, main.get().getWindow().getAttributes().flags & flag);
    }
}
