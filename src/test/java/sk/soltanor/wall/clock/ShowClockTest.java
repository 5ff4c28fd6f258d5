package sk.soltanor.wall.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowClockTest {
    // Colours of the placeholder art; HOUR holds the hour hands of styles 1 to 4.
    static final int CENTRE = 0xFF212121;
    static final int[] HOUR = {0xFF1A237E, 0xFF1B5E20, 0xFFB71C1C, 0xFF4A148C};
    static final int MINUTE = 0xFF2962FF;
    static final int DIAL = 0xFFF2D98A;

    /** Sets the clock to 03:40:00 UTC and starts the clock screen. */
    static ActivityController<ShowClock> start() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // 03:40 puts the hour hand at 3 × 30 + 40 × 0.5 = 110 degrees and the minute hand at 40 ×
        // 6 = 240.
        SystemClock.setCurrentTimeMillis(Instant.parse("2026-12-12T03:40:00Z").toEpochMilli());
        // Frames come as the clock advances, not in one endless run.
        ShadowChoreographer.setPaused(true);
        ActivityController<ShowClock> controller = Robolectric.buildActivity(ShowClock.class).setup();
        run(100);
        return controller;
    }

    /** Lets the clock run for the given time, a frame every 16 ms. */
    static void run(int millis) {
        for (int time = 0; time < millis; time += 16) {
            // The last frame may pass millis: 100 gives 7 frames, 112 ms in all.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** Direction in degrees clockwise from 12 of the drawn pixels of one colour, or NaN. */
    static double angle(ShowClock activity, int colour) {
        Bitmap picture = picture(activity);
        double[] hand = find(picture, colour);
        double[] centre = find(picture, CENTRE);
        // Screen y grows downward, so centre y minus hand y points to 12, and atan2(x, up) turns
        // clockwise from there.
        double degrees = Math.toDegrees(Math.atan2(hand[0] - centre[0], centre[1] - hand[1]));
        // Moves atan2's range of -180 to 180 into 0 to 360.
        return (degrees + 360) % 360;
    }

    /** The options menu as the action bar holds it. */
    static Menu optionsMenu(View view) {
        if (view instanceof ActionMenuView) {
            return ((ActionMenuView) view).getMenu();
        }
        // Depth first; a view with no children ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu menu = optionsMenu(((ViewGroup) view).getChildAt(i));
            if (menu != null) {
                return menu;
            }
        }
        return null;
    }

    private static Bitmap picture(ShowClock activity) {
        AnalogClock1 clock = activity.findViewById(R.id.clock);
        Bitmap picture = Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888);
        clock.draw(new Canvas(picture));
        return picture;
    }

    /** Where the picture shows one colour: mean x, mean y and width, in pixels. */
    private static double[] find(Bitmap picture, int colour) {
        double x = 0, y = 0, count = 0, left = picture.getWidth(), right = -1;
        for (int j = 0; j < picture.getHeight(); j++) {
            for (int i = 0; i < picture.getWidth(); i++) {
                // Only exact matches count, so blended edge pixels of other shades are left out.
                if (picture.getPixel(i, j) == colour) {
                    x += i;
                    y += j;
                    count++;
                    left = Math.min(left, i);
                    right = Math.max(right, i);
                }
            }
        }
        // With no pixel of the colour, 0 / 0 gives NaN, which angle passes on.
        return new double[] {x / count, y / count, right - left + 1};
    }

    @Before
    public void soundOff() {
        // The setting is static, so a test that switched it on would otherwise leave it on.
        AppSettings.soundOn = false;
    }

    @After
    public void newConsentManagerForTheNextTest() throws Exception {
        forgetConsentManager();
    }

    /**
     * The consent manager is one for the process and keeps the first application's preferences,
     * but each test has an application of its own.
     */
    static void forgetConsentManager() throws Exception {
        Field instance = ConsentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so no object is given.
        instance.set(null, null);
    }

    @Test
    public void startsUnderMyApplicationAndShowsTheSetTime() {
        ShowClock activity = start().get();

        assertTrue(activity.getApplication() instanceof MyApplication);
        assertEquals(110, angle(activity, HOUR[0]), 2);
        assertEquals(240, angle(activity, MINUTE), 2);
    }

    @Test
    public void styleMenuStepsTheHandsAndWrapsToTheFirst() {
        ShowClock activity = start().get();
        Menu menu = optionsMenu(activity.getWindow().getDecorView());

        for (int style = 2; style <= 5; style++) {
            menu.performIdentifierAction(R.id.style, 0);
            // Style 5 wraps back to HOUR[0], and the hand of the style before must be gone.
            assertEquals(110, angle(activity, HOUR[(style - 1) % 4]), 2);
            assertTrue(Double.isNaN(angle(activity, HOUR[(style - 2) % 4])));
        }
    }

    @Test
    public void ticksOnlyWhileTheSoundMenuItemIsOn() {
        ShowClock activity = start().get();
        Menu menu = optionsMenu(activity.getWindow().getDecorView());
        ShadowSoundPool sounds = shadowOf(ShowClock.soundPool);
        // Start may already have played sounds; only what follows counts.
        sounds.clearPlayed();

        run(3000);
        assertFalse(sounds.wasResourcePlayed(R.raw.tick));
        assertFalse(menu.findItem(R.id.sound).isChecked());

        menu.performIdentifierAction(R.id.sound, 0);
        assertTrue(menu.findItem(R.id.sound).isChecked());
        run(3000);
        // Seconds 4, 5 and 6 tick; the first frame after switching on only arms the tick.
        assertEquals(3, sounds.getResourcePlaybacks(R.raw.tick).size());
    }

    @Test
    public void hourHandFollowsATimeZoneChange() {
        ShowClock activity = start().get();

        // Tokyo is UTC+9, so 03:40 becomes 12:40: 40 minutes put the hour hand at 20 degrees.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"));
        run(100);

        // 12:40 in Tokyo.
        assertEquals(20, angle(activity, HOUR[0]), 2);
    }

    @Test
    @Config(qualifiers = "w320dp-h600dp")
    public void viewOneAndAHalfTimesAsTallAsWideGetsTheLargerDial() {
        ShowClock activity = start().get();
        AnalogClock1 clock = activity.findViewById(R.id.clock);

        // The 300-pixel dial fills 0.8 of what fits, not the 0.67 of squarer views.
        assertEquals(Math.min(clock.getWidth(), clock.getHeight()) * 0.8, find(picture(activity), DIAL)[2], 2);
    }
}
