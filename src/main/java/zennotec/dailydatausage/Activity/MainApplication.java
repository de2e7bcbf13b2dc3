/*
 * Wraps the base context through LocaleHelper.setLocale with the "en" code before calling the
 * framework's attachBaseContext.
 */
package zennotec.dailydatausage.Activity;

import android.app.Application;
import android.content.Context;

import androidx.annotation.RequiresApi;

import zennotec.dailydatausage.helpers.LocaleHelper;

public class MainApplication extends Application {
    @Override
    @RequiresApi(api = 17)
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.setLocale(context, "en"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
