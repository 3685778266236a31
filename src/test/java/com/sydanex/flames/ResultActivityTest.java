/*
 * Robolectric tests of ResultActivity, drawn with native graphics so that screen captures hold
 * real pixels. Each test opens the screen with two names, as MainActivity would, and then moves
 * the main looper's simulated clock with idle to reach the loader, result and confetti stages.
 * Along the way it checks texts, visibility, the letter-count rule, recalculate, share and the
 * permission callback. start, idle and picture stay package-visible because RunApp reuses them.
 */
package com.sydanex.flames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultActivityTest {

    /**
     * Builds whichever Activity class the intent's component names and runs setup (create, start,
     * resume, visible). An unknown class name throws ClassNotFoundException, and a class that is
     * not an Activity throws ClassCastException.
     */
    static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Runs main-looper tasks that fall due while the simulated clock moves on by millis; with 0,
     * only tasks already due run.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Draws the decor view, including any overlay views added to it, into a bitmap of the same
     * size. Before layout that size is zero, and createBitmap throws.
     */
    static Bitmap picture(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        return picture;
    }

    private static ResultActivity open(String name1, String name2) throws Exception {
        return (ResultActivity) start(new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("name1", name1).putExtra("name2", name2));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only exact opaque matches count, so a particle blended by fading adds nothing.
     */
    private static int confettiPixels(Activity activity) {
        Bitmap picture = picture(activity);
        int count = 0;
        for (int y = 0; y < picture.getHeight(); y++)
            for (int x = 0; x < picture.getWidth(); x++)
                if (picture.getPixel(x, y) == 0xFFE91E63) count++;
        return count;
    }

    @Test
    public void showsLoaderThenRelationButtonsAndConfetti() throws Exception {
        ResultActivity activity = open("Romeo", "Juliet");
        assertEquals("Romeo", text(activity, R.id.Name1));
        assertEquals("Juliet", text(activity, R.id.Name4));
        ImageView loader = activity.findViewById(R.id.loaderimg);
        // Gives the loader image up to 100 rounds of 50 ms of real time. An unloaded drawable
        // reports -1 as its intrinsic width, and idle(0) runs callbacks posted back to the main
        // looper without moving its clock.
        for (int i = 0; i < 100 && loader.getDrawable().getIntrinsicWidth() < 0; i++) {
            picture(activity); // Ion loads the image once its drawable is drawn
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(loader.isShown() && loader.getDrawable().getIntrinsicWidth() > 0);
        assertFalse(activity.findViewById(R.id.ResultLayout).isShown());

        // The test expects 4.5 s of simulated time to end the loader stage. Romeo and Juliet give
        // Friends: o and e each occur twice and drop out, leaving the seven letters r, m, j, u, l,
        // i, t, which wrap past six to the first outcome.
        idle(4500);
        assertEquals("Friends", text(activity, R.id.result));
        assertEquals("Friends", text(activity, R.id.result1));
        assertEquals(View.GONE, loader.getVisibility());
        assertTrue(activity.findViewById(R.id.ResultLayout).isShown());
        assertTrue(activity.findViewById(R.id.btnShare).isShown());
        assertTrue(activity.findViewById(R.id.btnreCalculate).isShown());

        // Confetti must still be drawn at 5.5 s and again at 8.5 s, so a single short burst would
        // fail.
        idle(1000);
        assertTrue(confettiPixels(activity) > 0);
        idle(3000);
        assertTrue(confettiPixels(activity) > 0);
    }

    @Test
    public void calculateResultCountsLettersThatOccurOnce() throws Exception {
        // No letters at all give the fixed "∞ Love" instead of an outcome picked by count.
        ResultActivity activity = open("", "");
        assertEquals("∞ Love", activity.CalculateResult());
        // The letters left after dropping repeats are counted, and the count picks an outcome
        // starting from 1: 1 Friends, 2 Love, 5 Enemy, 6 Siblings. So " Ab"/"aC" leaves 2 letters,
        // and "abcdefgh" gives 8, which wraps to 2.
        String[][] cases = {
                {" Ab", "aC", "Love"},       // trimmed and case folded: b, c
                {"aaa", "b", "Friends"},     // a letter repeated is dropped whole
                {"abcdefgh", "", "Love"},    // 8 letters wrap modulo 6
                {"abc", "de", "Enemy"},
                {"abc", "def", "Siblings"},  // 6 letters are the sixth outcome
        };
        for (String[] names : cases) {
            activity.Name1.setText(names[0]);
            activity.Name2.setText(names[1]);
            assertEquals(names[0] + "/" + names[1], names[2], activity.CalculateResult());
        }
    }

    @Test
    public void recalculateClosesTheResultScreen() throws Exception {
        ResultActivity activity = open("Romeo", "Juliet");
        idle(4500);
        activity.btnreCalculate.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareWithPermissionSavesTheScreenAndOpensChooser() throws Exception {
        // Granting the write permission up front lets share save the file; the next test makes the
        // same click without it.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResultActivity activity = open("Romeo", "Juliet");
        idle(4500);
        activity.btnShare.performClick();

        File saved = new File(Environment.getExternalStorageDirectory(), "FLAMES/flames.jpg");
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved.toPath());
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(activity.ResultLayout.getWidth(), image.getWidth());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as EXTRA_INTENT, and that inner intent holds the
        // image URI, MIME type and text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(saved.getPath(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Romeo and Juliet relation: Friends - made with"));
    }

    @Test
    public void shareWithoutPermissionAsksForIt() throws Exception {
        ResultActivity activity = open("Romeo", "Juliet");
        idle(4500);
        activity.btnShare.performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "FLAMES/flames.jpg").exists());
    }

    @Test
    public void permissionAnswerIsStoredAndDenialCloses() throws Exception {
        // The callback is called directly, with no request made first. A grant is stored as the
        // string "true" under "status" in "Permissions"; a denial overwrites it with "false" and
        // finishes the screen.
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ResultActivity activity = open("Romeo", "Juliet");
        activity.onRequestPermissionsResult(124, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("true", activity.getSharedPreferences("Permissions", 0).getString("status", null));
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(124, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("false", activity.getSharedPreferences("Permissions", 0).getString("status", null));
        assertTrue(activity.isFinishing());
    }
}
