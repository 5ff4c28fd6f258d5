package sk.soltanor.wall.clock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, with Robolectric as its host: the manifest's Application, then
 * its launcher activity, at this machine's time. The clock runs a few seconds, the screen is saved
 * to target/show_clock.png and the time it shows is printed.
 * Run: mvn -B -q test -Dtest=RunShowClock
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunShowClock {
    @Test
    public void run() throws Exception {
        // Copies the machine's time into the emulated clock, so the clock shows the time now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // While paused, frames come only as run advances the main looper.
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is read from the manifest, so whatever activity it names is what runs.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShowClockTest.run(3000);

        View screen = activity.getWindow().getDecorView();
        // The window has a size only because setup laid it out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Needs a target folder in the working directory, as a Maven run has.
        try (FileOutputStream out = new FileOutputStream("target/show_clock.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Time shown = new Time();
        shown.setToNow();
        System.out.println(context.getClass().getSimpleName() + " started " + launcher.getSimpleName()
                + "; the clock shows " + shown.format("%H:%M:%S") + " (" + shown.timezone
                + "); picture: target/show_clock.png");
    }
}
