/*
 * Applies the language returned by LanguageManager.getLanguage to every subclass by swapping in a
 * locale-configured context before the activity attaches. wrapWithLocale turns a language code
 * into a Locale and builds a configuration context around it. attachBaseContext feeds it that
 * language.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.norrerio.pf.controller.LanguageManager;
import com.norrerio.pf.models.FeatureResponseModel;

import java.util.Locale;

public class LocaleBaseActivity extends AppCompatActivity {

    private String simpleName="";
    private String className="";
    private FeatureResponseModel featureModel=null;

    private SharedPreferences prefs;

    public static ContextWrapper wrapWithLocale(Context context, String language) {
        Locale locale;
        Configuration config = context.getResources().getConfiguration();
        locale = new Locale(language);
        // From API 24 the locale also becomes the process-wide default LocaleList and the
        // configuration's only locale; older versions set just the single locale.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            config.setLocale(locale);
            android.os.LocaleList.setDefault(LocaleListFactory.toLocaleList(new Locale[]{locale}));
            config.setLocales(LocaleListFactory.toLocaleList(new Locale[]{locale}));
            Context ctx = context.createConfigurationContext(config);

            // The returned wrapper becomes the activity's base context, so getResources and
            // getString resolve against the chosen language.
            return new ContextWrapper(ctx);
        } else {
            config.setLocale(locale);
            Context ctx = context.createConfigurationContext(config);
            return new ContextWrapper(ctx);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every version goes through wrapWithLocale; N and N_MR1 take its N branch.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(wrapWithLocale(newBase, LanguageManager.getLanguage(newBase)));
        } else {
            super.attachBaseContext(wrapWithLocale(newBase, LanguageManager.getLanguage(newBase
            )));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);

        simpleName = getClass().getSimpleName();
        className = getClass().getName();

        return super.onCreateOptionsMenu(menu);
    }
}
