package jmsc.pomodoro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: `mvn -B test -Dtest=StartApp`. It launches the
 * main screen, presses start, lets the real service run and prints what the screen shows each
 * second. Surefire does not run it by default.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws InterruptedException {
        AppHost host = new AppHost();
        host.click(R.id.startpause);
        for (int i = 0; i < 5; i++) {
            Thread.sleep(1000);
            host.idle();
            MainActivity screen = host.activity;
            System.out.println(screen.mode.getText() + "  " + screen.time.getText() + "  pomodoros: " + screen.pomodoro.getText());
        }
        host.stop();
    }
}
