/*
 * Robolectric test that types two names into MainActivity, clicks calculate, and uses the shadow's
 * record of started activities to check that ResultActivity is the target and that both names
 * arrive under the extra keys the result screen reads.
 */
package com.sydanex.flames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void calculateStartsResultScreenWithBothNames() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((EditText) activity.findViewById(R.id.name1)).setText("Romeo");
        ((EditText) activity.findViewById(R.id.name2)).setText("Juliet");
        activity.findViewById(R.id.btnCalculate).performClick();

        // If the click started nothing, this is null, and the next line fails with a
        // NullPointerException rather than an assertion message.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Romeo", started.getStringExtra("name1"));
        assertEquals("Juliet", started.getStringExtra("name2"));
    }
}
