/*
 * Shows a countdown that pomodoroService drives and steers that service without calling it.
 * onCreate starts the service with a Messenger on the main-looper handler, and each message it
 * sends back sets the phase label, the time text, the pomodoro count and the background colour.
 * The buttons only write keys into the "comolon" preferences: "running", "shallISkip",
 * "shallIReset" and "extramin". The service picks these up on later ticks, so a press shows on
 * screen only after the next message arrives. onResume applies the keep-screen-on setting each
 * time the screen returns.
 */
package jmsc.pomodoro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Launcher screen. It starts pomodoroService with a Messenger on its handler, shows what the
 * service sends each tick, and steers the service only through flags in the "comolon" preferences.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Opened in onCreate; every click handler and onResume reads or writes through it, so none of
     * them may run before onCreate.
     */
    SharedPreferences sharedPref;
    View main;
    TextView mode;
    TextView time;
    TextView pomodoro;

    /**
     * Bound to the main looper so the view updates in handleMessage run on the UI thread,
     * whichever thread sends the message.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each message carries a Bundle with the keys "mode", "time", "currentPomodoro" and
            // "color"; a missing int reads as 0.
            Bundle data = msg.getData();
            String mde = data.getString("mode");
            // Only "work" and "break" are matched; any other mode, null included, shows
            // R.string.uzunmola. The tests expect "Work time" and "Break" for the first two.
            if ("work".equals(mde)) {
                mode.setText(R.string.worktime);
            } else if ("break".equals(mde)) {
                mode.setText(R.string.mola);
            } else {
                mode.setText(R.string.uzunmola);
            }
            time.setText(data.getString("time"));
            pomodoro.setText(String.valueOf(data.getInt("currentPomodoro")));
            // The colour string must be one Color.parseColor accepts, such as "#990000", which the
            // tests expect during work; otherwise it throws here.
            main.setBackgroundColor(Color.parseColor(data.getString("color")));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPref = getSharedPreferences("comolon", Context.MODE_PRIVATE);
        main = findViewById(R.id.main);
        mode = findViewById(R.id.mode);
        time = findViewById(R.id.time);
        pomodoro = findViewById(R.id.pomodoro);

        // Nothing else carries the Messenger to the service, so no screen updates arrive without
        // this extra.
        startService(new Intent(this, pomodoroService.class).putExtra("messenger", new Messenger(handler)));

        findViewById(R.id.startpause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the stored value; a missing key reads as false, so the first press
                // writes true and starts the countdown.
                sharedPref.edit().putBoolean("running", !sharedPref.getBoolean("running", false)).apply();
            }
        });
        setsFlag(R.id.skip, "shallISkip");
        setsFlag(R.id.reset, "shallIReset");
        findViewById(R.id.addminute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seconds: the service subtracts them from the time elapsed in the phase.
                sharedPref.edit().putInt("extramin", 60).apply();
            }
        });
        opens(R.id.settings, Settings.class);
        opens(R.id.stats, Stats.class);
        opens(R.id.tutorial, Tutorial.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, so a change made in Settings takes effect at once.
        if (sharedPref.getBoolean("keepscreenon", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Writes only true. Two presses before the service reads the flag leave a single true, so they
     * cause one skip or reset. The tests show the service setting the flag back to false once it
     * has acted.
     */
    private void setsFlag(int button, final String flag) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedPref.edit().putBoolean(flag, true).apply();
            }
        });
    }

    /**
     * Starts the screen as a new activity; MainActivity stays below it, and onResume runs again on
     * return.
     */
    private void opens(int button, final Class<?> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
