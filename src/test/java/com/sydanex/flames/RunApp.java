/*
 * Runs the app end to end under Robolectric. It starts the package's launch activity, types the
 * names from the name1 and name2 system properties (empty if unset), clicks calculate and builds
 * whatever activity that click asked for. It then lets 5 s of simulated time pass, prints the
 * texts of five result views and writes a PNG of the screen.
 */
package com.sydanex.flames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app in Robolectric as a launcher does (see the README); not part of the test run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when no launcher activity is declared, and start
        // then fails with a NullPointerException.
        Activity main = ResultActivityTest.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        ((TextView) main.findViewById(R.id.name1)).setText(System.getProperty("name1", ""));
        ((TextView) main.findViewById(R.id.name2)).setText(System.getProperty("name2", ""));
        main.findViewById(R.id.btnCalculate).performClick();

        // The shadow only records the started intent and does not run it, so the result activity
        // has to be built here.
        Activity result = ResultActivityTest.start(shadowOf(main).getNextStartedActivity());
        ResultActivityTest.idle(5000);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.Name1, R.id.Amp, R.id.Name2, R.id.tv, R.id.result}) {
            shown.append(((TextView) result.findViewById(id)).getText()).append(' ');
        }
        System.out.println("Result screen: " + shown.toString().trim());
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/result-screen.png")) {
            ResultActivityTest.picture(result).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the result screen: target/result-screen.png");
    }
}
