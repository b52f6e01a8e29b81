/**
 * Stand-in for the Android support library's MultiDexApplication (multidex, not served here).
 * The real class installs the secondary dex files in attachBaseContext; a JVM host (Robolectric) loads every class
 * from the class path, so there is nothing to install and the class is a plain Application.
 */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
