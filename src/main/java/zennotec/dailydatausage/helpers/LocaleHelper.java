/*
 * Builds a context that resolves resources in a given language.
 */
package zennotec.dailydatausage.helpers;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Makes language the default locale and returns a context whose resources resolve in it.
     */
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // This also changes the process-wide default, so later default-locale formatting, such as
        // SimpleDateFormat, follows it.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
