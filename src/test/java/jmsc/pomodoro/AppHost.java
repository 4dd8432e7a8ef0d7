package jmsc.pomodoro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part under Robolectric: launches the main screen, creates the service from the
 * intent that the screen started, and delivers the service's messages by idling the main looper.
 */
class AppHost {
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("comolon", Context.MODE_PRIVATE);
    }

    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final Intent serviceIntent = shadowOf(activity).getNextStartedService();
    final ServiceController<pomodoroService> service =
            Robolectric.buildService(pomodoroService.class, serviceIntent).create().startCommand(0, 1);

    /** Waits up to five seconds of ticks until the condition holds, showing each message on the way. */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    void waitForTime(String shown) throws InterruptedException {
        waitFor(() -> shown.equals(activity.time.getText().toString()));
    }

    /** Delivers the messages that the service has sent so far. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets about one and a half ticks pass. */
    void pause() throws InterruptedException {
        Thread.sleep(1500);
        idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    void stop() {
        service.destroy();
    }
}
