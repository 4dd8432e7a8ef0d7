/*
 * Edits the timer preferences kept in the private "comolon" SharedPreferences file. onCreate finds
 * the views, sets the picker ranges and restores each stored value or its default. Only after that
 * does it attach listeners, so the restoring itself queues no writes. The checkbox and seek bar
 * listeners share one editor, and the seek bar saves its value at once. The three minute pickers
 * are read only when the finish button is pressed, which also sets "settingsResetted", applies all
 * queued edits and closes the screen.
 */
package jmsc.pomodoro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

public class Settings extends AppCompatActivity {
    CheckBox stopNotifications;
    CheckBox autopass;
    CheckBox keepscreenon;
    CheckBox longbreakenabled;
    /**
     * This is the same "comolon" file that Stats opens, so the two classes share its stored data.
     */
    SharedPreferences sharedPref;
    NumberPicker longbreak;
    NumberPicker shortbreak;
    NumberPicker work;
    /**
     * Created once in onCreate and kept for the life of the activity, so puts from every listener
     * pile up in this one editor until some apply() writes them together.
     */
    SharedPreferences.Editor editor;
    Button set;
    TextView pomodorocount;
    SeekBar seekbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        sharedPref = this.getSharedPreferences(
                "comolon", Context.MODE_PRIVATE);

        editor = sharedPref.edit();
         set = findViewById(R.id.finish);
         longbreak = findViewById(R.id.longbreak);
         shortbreak = findViewById(R.id.shortbreak);
        work = findViewById(R.id.work);
        autopass = findViewById(R.id.autopass);
        stopNotifications = findViewById(R.id.stopNotifications);
        keepscreenon = findViewById(R.id.keepscreenon);
        seekbar = findViewById(R.id.seekBar);
        longbreakenabled = findViewById(R.id.longbreakenabled);
        // Ranges are set before the stored values are restored below: work 5–59, short break
        // 1–30, long break 3–59.
        work.setMaxValue(59);
        work.setMinValue(5);
        shortbreak.setMaxValue(30);
        longbreak.setMaxValue(59);
        shortbreak.setMinValue(1);
        longbreak.setMinValue(3);

        // These run before any listener is attached, so setChecked fires no onCheckedChanged here
        // and queues nothing.
        stopNotifications.setChecked(sharedPref.getBoolean("notifyme",false));
        autopass.setChecked(sharedPref.getBoolean("autopass",true));
        keepscreenon.setChecked(sharedPref.getBoolean("keepscreenon",true));
        longbreakenabled.setChecked(sharedPref.getBoolean("longbreakenabled",true));
        // A default of 100 is used when the key was never saved. The seek bar clamps the value to
        // its own range, and the listener is set afterwards, so restoring writes nothing back.
        seekbar.setProgress(sharedPref.getInt("vibrationduration",100));

        // The defaults of 25, 30 and 5 all fall inside the ranges set above.
        work.setValue(sharedPref.getInt("worktime",25));
        longbreak.setValue(sharedPref.getInt("longbreak",30));
        shortbreak.setValue(sharedPref.getInt("shortbreak",5));

        longbreakenabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checkbox changes are only put into the editor. They are written by the next
                // apply(), by the seek bar or the finish button.
                editor.putBoolean("longbreakenabled",isChecked);
            }
        });


        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress step while dragging, so the last value reached is kept
                // even if the finish button is never pressed.
                editor.putInt("vibrationduration",progress);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        stopNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("notifyme",isChecked);
            }
        });
        autopass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("autopass",isChecked);
            }
        });
        keepscreenon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("keepscreenon",isChecked);
            }
        });
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picker values are queued only here, so leaving the screen any other way keeps
                // the previously stored minutes.
                editor.putInt("worktime",work.getValue());
                editor.putInt("longbreak",longbreak.getValue());
                editor.putInt("shortbreak",shortbreak.getValue());
                // Set to true on every save, even when nothing changed; this class only writes the
                // flag and never reads it.
                editor.putBoolean("settingsResetted",true);
                editor.apply();
                // Closes the settings screen right after the asynchronous apply() has been issued.
                finish();
            }
        });

    }
}
