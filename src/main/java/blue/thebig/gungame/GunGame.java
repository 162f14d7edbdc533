/*
 * Sets up the process once: it registers WeaponObject as a Parse subclass and sets the default
 * font that Calligraphy applies to inflated views. sendScreenView only writes to the log under the
 * GunGame tag, and MainActivityTest reads those lines back in order.
 */
package blue.thebig.gungame;

import android.app.Application;
import android.util.Log;

import com.parse.ParseObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application. No analytics service can be reached, so sendScreenView stands in for a
 * tracking service and writes each screen view to the log.
 */
public class GunGame extends Application {

    private static final String TAG = "GunGame";

    @Override
    public void onCreate() {
        super.onCreate();

        ParseObject.registerSubclass(WeaponObject.class);

        //Default font for every view that MainActivity's Calligraphy wrapper inflates
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/DejaVuSans.ttf")
                .build());
    }

    public static void sendScreenView(String screenName) {
        Log.i(TAG, "Screen view: " + screenName);
    }
}
