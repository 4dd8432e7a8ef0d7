/*
 * Displays the activity_tutorial layout and has no behaviour beyond inflating it.
 */
package jmsc.pomodoro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Tutorial extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
    }
}
