package sk.soltanor.wall.clock;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The clock screen: the pendulum clock, with a menu that steps its hand style and switches the
 * tick sound.
 */
public class ShowClock extends Activity {
    public static int clockSoundId;
    static SoundPool soundPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_clock);
        // One sound pool serves the whole process; a recreated screen reuses it.
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().build();
            clockSoundId = soundPool.load(this, R.raw.tick, 1);
        }
        if (ConsentManager.getInstance(this).canRequestAds()) {
            ((MyApplication) getApplication()).loadAdForActivity(this);
        }
    }

    public static void playSound(int soundId, int loop) {
        // Needs onCreate to have run first, as soundPool is null until then; loop 0 plays the
        // sound once.
        soundPool.play(soundId, 1, 1, 1, loop, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show_clock, menu);
        // The setting is static, so a recreated screen shows the same check state as before.
        menu.findItem(R.id.sound).setChecked(AppSettings.soundOn);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.style) {
            AnalogClock1 clock = findViewById(R.id.clock);
            // Steps 1, 2, 3, 4 and back to 1.
            clock.faceStyle = clock.faceStyle % 4 + 1;
            clock.invalidate();
            return true;
        }
        if (item.getItemId() == R.id.sound) {
            // Only the flag changes here; the clock view reads it on its next frame.
            AppSettings.soundOn = !AppSettings.soundOn;
            item.setChecked(AppSettings.soundOn);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
