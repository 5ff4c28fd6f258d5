package sk.soltanor.wall.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Says whether ads may be requested, from the consent record that a consent form keeps in the
 * app's default shared preferences under the IAB TCF keys.
 */
public class ConsentManager {
    private static ConsentManager instance;

    private final Context context;

    private ConsentManager(Context context) {
        this.context = context;
    }

    public static synchronized ConsentManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, since the one instance outlives any activity passed
            // in.
            instance = new ConsentManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * False only where the GDPR applies and purpose 1, storing and reading information on the
     * device, is not consented. With no record, ads may be requested.
     */
    public boolean canRequestAds() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing gdprApplies reads as 0 and allows ads; with it at 1, "1000" allows them and
        // "0111" does not.
        return preferences.getInt("IABTCF_gdprApplies", 0) != 1
                || preferences.getString("IABTCF_PurposeConsents", "").startsWith("1");
    }
}
