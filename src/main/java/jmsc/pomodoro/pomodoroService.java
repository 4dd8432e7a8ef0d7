/*
 * Runs a pomodoro timer as a foreground service. A java.util.Timer ticks once per second and reads
 * control flags from the "comolon" shared preferences. It advances the elapsed-seconds counter,
 * stores it, and sends the remaining time to a Messenger passed in the start intent. The mode
 * moves between "work", "break" and "longbreak" through skipwork and skipmola, either when time
 * runs out or when the "shallISkip" flag is set. onCreate must run before the first tick because
 * it sets sharedPref, editor and vibrator, which the tick and the transition methods use.
 */
package jmsc.pomodoro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class pomodoroService extends Service {
    /**
     * Passed to Vibrator.vibrate(long), so it is in milliseconds; it is loaded from the
     * "vibrationduration" preference, defaulting to 100.
     */
    int vibrationduration;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    Vibrator vibrator;
    Bundle bundle;
    Messenger messenger;
    String mode;
    /**
     * Seconds elapsed in the current mode, compared against worktime, mola or longbreak; the
     * extramin step can push it below zero.
     */
    int current;
    /**
     * Work periods ended since the last reset, mirrored in the "pemedro" preference; skipwork uses
     * it to choose a long break.
     */
    int currentPomodoro;
    /**
     * Durations are held in seconds; onCreate replaces these initial values with the stored minute
     * settings times 60.
     */
    int worktime = 25 * 60;
    /**
     * When false, the tick still runs and updates the notification but does not advance current.
     */
    boolean running = false;
    int mola = 5 * 60;
    int longbreak = 30 * 60;
    String CHANNEL_ID = "pomodoro";// The id of the channel.
    String CHANNEL_NAME = "Pomodoro";// The user-visible name of the channel.
    /**
     * Incremented before each alert, so every alert gets a new id and does not replace the
     * previous one.
     */
    int notifyid = 0;
    /**
     * Its single background thread runs the tick, so the fields are read and changed off the main
     * thread.
     */
    Timer mytimer = new Timer();

    /**
     * Called on every tick; startForeground with the fixed id 255 replaces the same ongoing
     * notification each second with the new remaining time.
     */
    private void workNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("pomodoroal", CHANNEL_NAME, importance);
            notificationChannel.setDescription("Channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLACK);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "pomodoroal");
        String contentText;
        // Any mode other than "work" or "break" is shown as a long break.
        if (mode.equals("work")) {
            contentText = getString(R.string.worktime) + " :: [" + zamanal(worktime - current) + "]";
        } else if (mode.equals("break")) {
            contentText = getString(R.string.mola) + " :: [" + zamanal(mola - current) + "]";
        } else {
            contentText = getString(R.string.uzunmola) + " :: [" + zamanal(longbreak - current) + "]";
        }
        // setOnlyAlertOnce keeps the once-per-second updates from alerting again after the first
        // posting.
        notificationBuilder.setAutoCancel(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setVibrate(new long[]{0})
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("Ticker")
                .setOngoing(true)
                .setContentText(contentText)
                .setContentInfo("Info");

        startForeground(255, notificationBuilder.build());
    }

    void pemedroarttir() {

        // Persisted at once, so the count survives the service being recreated, since onCreate
        // reads "pemedro" back.
        currentPomodoro += 1;
        editor.putInt("pemedro", currentPomodoro);
        editor.apply();
    }

    /**
     * Posts a dismissable, high-importance alert on a separate channel from the ongoing timer
     * notification, with the given text.
     */
    private void showNotification(String wmtext) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("pomodoroa", CHANNEL_NAME, importance);
            notificationChannel.setDescription("Channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 100, 500, 100, 0, 50, 0, 50});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "pomodoroa");
        notificationBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_menu_send)
                .setTicker("Ticker")
                .setContentTitle("Pomodoro")
                .setContentText(wmtext)
                .setContentInfo("Info");
        notificationManager.notify(++notifyid, notificationBuilder.build());
    }

    /**
     * timeUp is true when the work time ran out and false for a requested skip. Only the true path
     * vibrates, notifies, updates totals and takes running from autopass. The false path sets
     * running to true.
     */
    public void skipwork(boolean timeUp) {
        running = false;
        // This is checked before the count is incremented. With currentPomodoro at 3, the fourth
        // finished pomodoro leads to a long break and the count becomes 4.
        if ((currentPomodoro + 1) % 4 == 0 && sharedPref.getBoolean("longbreakenabled", true)) {
            mode = "longbreak";
            editor.putString("mode", "longbreak");
            Log.d("stasdas", "Uzun mola olarak ayarladım breaki");
        } else {
            Log.d("mola", String.valueOf(currentPomodoro % 4));
            mode = "break";
            editor.putString("mode", "break");
        }
        current = 0;
        editor.apply();
        pemedroarttir();
        if (timeUp) {
            vibrator.vibrate(vibrationduration);
            if (!sharedPref.getBoolean("notifyme", false)) {
                showNotification(getString(R.string.mola));
            }
            editor.putInt("alltimeworkinmin", sharedPref.getInt("alltimeworkinmin", 0) + worktime / 60);
            editor.putInt("alltimepomodoro", sharedPref.getInt("alltimepomodoro", 0) + 1);
            // Writing the autopass value to the "running" preference as well keeps the next tick's
            // sync with the stored flag from undoing it.
            editor.putBoolean("running", sharedPref.getBoolean("autopass", true));
            running = sharedPref.getBoolean("autopass", true);
            editor.apply();
        } else {
            // The tick that called this then compares running with the stored flag, so running
            // stays true only if the "running" preference is also true.
            running = true;
        }
    }

    public void skipmola(boolean timeUp) {
        // Read before mode is overwritten, so the totals credit the break that actually ended; a
        // 30-minute long break adds 1800 / 60 = 30 to alltimemolainmin.
        int ended = mode.equals("longbreak") ? longbreak : mola;
        running = false;
        // Unlike skipwork, this leaves currentPomodoro unchanged, so only work periods count
        // toward the long-break cycle.
        mode = "work";
        current = 0;
        editor.putString("mode", "work");
        editor.apply();
        Log.d("stasdas", "MODEYi şuanda work yaptım anam");
        if (timeUp) {
            editor.putInt("alltimemolainmin", sharedPref.getInt("alltimemolainmin", 0) + ended / 60);
            vibrator.vibrate(vibrationduration);
            if (!sharedPref.getBoolean("notifyme", false)) {
                showNotification(getString(R.string.worktime));
            }
            editor.putBoolean("running", sharedPref.getBoolean("autopass", true));
            running = sharedPref.getBoolean("autopass", true);
            editor.apply();
        } else {
            running = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        bundle = intent != null ? intent.getExtras() : null;
        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // the null intent is handled above.
        return START_STICKY;
    }

    /**
     * Clears the count, mode and elapsed time, and clears shallIReset so one request is handled
     * once. It does not change running; the tick sets that before calling.
     */
    public void resetMe() {
        sharedPref = getSharedPreferences(
                "comolon", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        currentPomodoro = 0;
        mode = "work";
        current = 0;
        editor.putInt("current", 0);
        editor.putString("mode", "work");
        editor.putInt("pemedro", 0);
        editor.putBoolean("shallIReset", false);
        editor.apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sharedPref = getSharedPreferences(
                "comolon", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // Forcing the stored flag to false makes a recreated service start paused, whatever state
        // was saved before.
        editor.putBoolean("running", false);
        editor.apply();
        currentPomodoro = sharedPref.getInt("pemedro", 0);
        mode = sharedPref.getString("mode", "work");
        // Restoring current lets a paused or interrupted period resume from the saved second.
        current = sharedPref.getInt("current", 0);
        vibrationduration = sharedPref.getInt("vibrationduration", 100);
        worktime = sharedPref.getInt("worktime", 25) * 60;
        mola = sharedPref.getInt("shortbreak", 5) * 60;
        longbreak = sharedPref.getInt("longbreak", 30) * 60;
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Log.d("stasdas", "BAŞLYIORRR");
        // Runs immediately and then every 1000 ms. Each tick handles, in order: settings reload,
        // reset, skip, running sync, notification, extra time, increment, persist, message and
        // transition.
        mytimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Set elsewhere after the durations change; the flag is cleared after reloading,
                // so the reload happens once.
                if (sharedPref.getBoolean("settingsResetted", false)) {
                    vibrationduration = sharedPref.getInt("vibrationduration", 100);
                    worktime = sharedPref.getInt("worktime", 25) * 60;
                    mola = sharedPref.getInt("shortbreak", 5) * 60;
                    longbreak = sharedPref.getInt("longbreak", 30) * 60;
                    editor.putBoolean("settingsResetted", false);
                    editor.apply();
                }
                if (sharedPref.getBoolean("shallIReset", false)) {
                    running = false;
                    resetMe();
                }

                if (sharedPref.getBoolean("shallISkip", false)) {
                    if (mode.equals("work")) {
                        skipwork(false);
                    } else {
                        skipmola(false);
                    }
                    editor.putBoolean("shallISkip", false);
                    editor.apply();
                }
                // Follow the running flag stored in the preferences
                if (sharedPref.getBoolean("running", false) != running) {
                    running = !running;
                }
                workNotification();
                // Subtracts the stored value from current, which lengthens the period by that many
                // seconds. The value is then zeroed so it is applied only once.
                if (sharedPref.getInt("extramin", 0) > 0) {
                    current -= sharedPref.getInt("extramin", 0);
                    editor.putInt("extramin", 0);
                    editor.apply();
                }
                if (running) {
                    current += 1;
                }


                // Saved every second, so a recreated service resumes from the last tick.
                editor.putInt("current", current);
                editor.apply();


                if (mode.equals("work")) {
                    if (running) {
                        // This put is not applied here; the shared editor keeps it pending until
                        // the next apply call writes it.
                        editor.putInt("alltimeworkinsec", sharedPref.getInt("alltimeworkinsec", 0) + 1);
                    }
                    SendMsg("work", "#990000", zamanal(worktime - current), 0);
                    // Because the test is >=, with worktime 1500 the tick where current reaches
                    // 1500 sends "00:00" and then calls skipwork.
                    if (current >= worktime) {
                        skipwork(true);
                    }
                } else {
                    if (running) {
                        editor.putInt("alltimemolainsec", sharedPref.getInt("alltimemolainsec", 0) + 1);
                    }
                    if (mode.equals("longbreak")) {
                        SendMsg("longbreak", "#4B77BE", zamanal(longbreak - current), 0);
                        if (current >= longbreak) {
                            skipmola(true);
                        }
                    } else {
                        SendMsg("break", "#4B77BE", zamanal(mola - current), 0);
                        if (current >= mola) {
                            skipmola(true);
                        }
                    }
                }
            }
        }, 0, 1000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("yokoldum", "yokoldum");
        // Cancelling stops further ticks, so no task touches the fields after the service is
        // destroyed.
        mytimer.cancel();
        mytimer.purge();

    }

    /**
     * Reuses the intent's own Bundle, which also holds the Messenger under "messenger", writes the
     * state into it and sends it. Every call shown passes 0 for svto, and the method always
     * returns 1.
     */
    public int SendMsg(String mde, String renk, String text, int
            svto) {
        if (bundle != null) {
            messenger = (Messenger) bundle.get("messenger");
            Message msg = Message.obtain();
            bundle.putString("mode", mde);
            bundle.putString("color", renk);
            bundle.putString("time", text);
            bundle.putInt("curr", current);
            bundle.putInt("svto", svto);
            bundle.putInt("currentPomodoro", currentPomodoro);
            msg.setData(bundle);

            try {
                messenger.send(msg);
            } catch (RemoteException e1) {
                Log.i("error", "error");
            }
        }
        return 1;

    }

    /**
     * Formats seconds as minutes and seconds, with hours folded into minutes: 3725 gives 1 h, 2
     * min, 5 s, so the result is "62:05". Math.abs drops the sign, so -90 gives "01:30".
     */
    public String zamanal(int sec) {
        int hours = sec / 3600;
        int minutes = (sec % 3600) / 60;
        int seconds = sec % 60;

        return String.format("%02d:%02d", Math.abs(hours * 60 + minutes), Math.abs(seconds));
    }


}
