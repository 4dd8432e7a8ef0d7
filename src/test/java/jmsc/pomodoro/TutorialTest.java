/*
 * Opens Tutorial and checks that its tutorialtext view shows the R.string.tutorialtext resource
 * unchanged.
 */
package jmsc.pomodoro;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @Test
    public void showsTheTutorialText() {
        Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
        TextView text = tutorial.findViewById(R.id.tutorialtext);
        assertEquals(tutorial.getString(R.string.tutorialtext), text.getText().toString());
    }
}
