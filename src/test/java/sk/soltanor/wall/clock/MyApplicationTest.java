/*
 * Robolectric tests of the interstitial ad flow and the consent check around the clock screen.
 * Each test starts the screen through ShowClockTest.start and cycles it through stop and restart
 * to simulate leaving and returning to the app. The interstitial ad used here shows an
 * AlertDialog, so the latest showing dialog counts as the ad on screen. AppSettings.skipSplash is
 * reset before each test, and the consent manager singleton is cleared after each one.
 */
package sk.soltanor.wall.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    /**
     * A one-element array, so that the anonymous callback can increment it; it counts how many
     * times the callback has run.
     */
    private final int[] finished = new int[1];
    private final MyApplication.AdFinishedCallback callback = new MyApplication.AdFinishedCallback() {
        @Override
        public void onAdFinished() {
            finished[0]++;
        }
    };

    @Before
    public void firstStart() {
        // skipSplash is static and outlives a test, so it is reset here to make each start the
        // first foreground event, which shows no ad.
        AppSettings.skipSplash = false;
    }

    @After
    public void newConsentManagerForTheNextTest() throws Exception {
        ShowClockTest.forgetConsentManager();
    }

    private static void backgroundAndBack(ActivityController<ShowClock> controller) {
        // Stopping drops the started-activity count to 0 and restarting brings it back to 1, which
        // counts as a return to the foreground; the 100 ms run lets posted work on the main looper
        // finish.
        controller.pause().stop();
        controller.restart().resume();
        ShowClockTest.run(100);
    }

    private static Dialog shownAd() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be one that was already closed, so only a dialog that is still
        // showing counts as an ad.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void close(Dialog ad) {
        ((AlertDialog) ad).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShowClockTest.run(100);
    }

    @Test
    public void adShowsOnEachReturnToTheForegroundButNotOnTheFirstStart() {
        ActivityController<ShowClock> controller = ShowClockTest.start();
        assertNull(shownAd());
        assertTrue(AppSettings.skipSplash);

        backgroundAndBack(controller);
        Dialog ad = shownAd();
        assertNotNull(ad);
        close(ad);
        assertNull(shownAd());

        // Closing loaded the next ad.
        backgroundAndBack(controller);
        assertNotNull(shownAd());
    }

    @Test
    public void adOlderThanFourHoursIsNotShownButReplaced() throws Exception {
        ActivityController<ShowClock> controller = ShowClockTest.start();
        // The ad was loaded at start: move its load time back past 4 hours.
        Field adManagerField = MyApplication.class.getDeclaredField("adManager");
        adManagerField.setAccessible(true);
        Object adManager = adManagerField.get(controller.get().getApplication());
        Field loadedTime = adManager.getClass().getDeclaredField("loadedTime");
        loadedTime.setAccessible(true);
        // Moves the load time back by 4 × 3,600,000 + 1000 = 14,401,000 ms, one second past the
        // four-hour limit.
        loadedTime.setLong(adManager, loadedTime.getLong(adManager) - 4 * 3600000L - 1000);

        backgroundAndBack(controller);
        // The expired ad is not shown on the first return. The second return does show an ad, so a
        // new one was loaded in its place.
        assertNull(shownAd());
        backgroundAndBack(controller);
        assertNotNull(shownAd());
    }

    @Test
    public void showAdThenRunsTheCallbackOnceTheAdClosesOrFailsToShowOrAnotherIsShowing() {
        ShowClock activity = ShowClockTest.start().get();
        MyApplication application = (MyApplication) activity.getApplication();

        application.showAdThen(activity, callback);
        assertEquals(0, finished[0]);
        // While the first ad is showing, a second call runs its callback at once (count 1).
        // Closing the first ad then runs that ad's callback (count 2).
        application.showAdThen(activity, callback);
        assertEquals(1, finished[0]);
        close(shownAd());
        assertEquals(2, finished[0]);

        // A finishing activity makes the show fail, so the callback runs through the
        // failed-to-show path and no dialog appears.
        activity.finish();
        application.showAdThen(activity, callback);
        assertNull(shownAd());
        assertEquals(3, finished[0]);
    }

    @Test
    public void withConsentRefusedNoAdIsLoadedAndTheCallbackRunsAtOnce() {
        // The GDPR applies, and the purpose string starts with "0", so purpose 1 is refused and
        // canRequestAds returns false.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0").commit();
        ShowClock activity = ShowClockTest.start().get();
        MyApplication application = (MyApplication) activity.getApplication();

        application.showAdThen(activity, callback);
        // No ad was loaded, so every call runs its callback at once.
        assertEquals(1, finished[0]);
        application.showAdThen(activity, callback);
        assertNull(shownAd());
        assertEquals(2, finished[0]);
    }

    @Test
    public void consentRecordDecidesWhetherAdsMayBeRequested() {
        SharedPreferences record = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ConsentManager consent = ConsentManager.getInstance(RuntimeEnvironment.getApplication());

        // "0111" refuses purpose 1, so ads are blocked. "1000" allows it. With gdprApplies set to
        // 0, ads are allowed whatever the consent string holds.
        record.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0111").commit();
        assertFalse(consent.canRequestAds());
        record.edit().putString("IABTCF_PurposeConsents", "1000").commit();
        assertTrue(consent.canRequestAds());
        record.edit().putInt("IABTCF_gdprApplies", 0).putString("IABTCF_PurposeConsents", "0").commit();
        assertTrue(consent.canRequestAds());
    }
}
