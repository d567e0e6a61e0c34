/*
 * Keeps one Flutter engine warm in a process-wide cache under the key "PfEngine" and applies
 * app-wide activity settings. onCreate builds the engine first. It then opens preferences, loads
 * an icon font, and registers this object for per-activity callbacks and for process foreground
 * events. onTrimMemory can drop the cached engine at the highest trim level. onMoveToForeground,
 * onActivityStarted and onActivityResumed each check the cache again and rebuild the engine when
 * it is missing. A FlutterActivity that resumes without an engine is also recreated. Every
 * activity is locked to portrait, and activities that are not Flutter ones get an edge-to-edge
 * status bar.
 */
package com.norrerio.pf.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.github.johnkil.print.PrintConfig;
import com.norrerio.pf.R;

import app.ui.LocaleBaseActivity;
import app.util.StatusBarUtils;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.Arrays;
import java.util.List;

import app.bridge.PfMethodChannelUtil;

public class AppController extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {


    /**
     * Arrays.asList returns a fixed-size list backed by the array, so callers may replace entries
     * but adding or removing throws UnsupportedOperationException.
     */
    public static List<String> pageNames = Arrays.asList("faqsAndFormsPage",
            "loanEligibilityDetailsPage", "loanEligibilityHistoryPage", "emiSelectionPage",
            "emiCalculateDetailsPage", "emiCalculationHistoryPage");

    /**
     * Set in onCreate; until then getInstance returns null.
     */
    private static AppController instance;
    public String routeName = "";

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Mode 0 is MODE_PRIVATE; MyFireBaseInstanceIDService writes its token into this same
     * "EPFOBalSharedPrefs" file.
     */
    private SharedPreferences preferences;

    /**
     * Only onActivityResumed writes it, and nothing here clears it on pause or destroy, so it
     * keeps the last activity that resumed.
     */
    public static Activity currentActivity;

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapped context is handed to super, so resources looked up through this Application
        // come from the context wrapped in LanguageManager's language rather than the raw base.
        super.attachBaseContext(LocaleBaseActivity.wrapWithLocale(base, LanguageManager.getLanguage(base)));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so getInstance is non-null for all the work onCreate goes
        // on to start.
        instance = this;
        // Initialize Flutter engine
        initFlutterEngine();
        // One try covers all four steps, so an exception in an earlier step skips the later ones,
        // including the callback registrations, and is only printed.
        try {
            preferences = this.getSharedPreferences("EPFOBalSharedPrefs", 0);
            // Registers the font file under assets as the Print library's default typeface before
            // any view that uses it is created.
            PrintConfig.initDefault(getAssets(), "fonts/MaterialDesignFont.ttf");
            // Registration must happen here, before the first activity is created, or that
            // activity would miss the portrait lock in onActivityCreated.
            registerActivityLifecycleCallbacks(this);
            // ProcessLifecycleOwner sends ON_START when the app comes to the foreground; it
            // reaches onMoveToForeground through AppController_LifecycleAdapter.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Free Flutter engine when memory is limited
        if (level >= TRIM_MEMORY_COMPLETE) {
            FlutterEngineCache.getInstance().remove("PfEngine");
            Log.d("AppController", "Removed FlutterEngine due to memory pressure");
        }
    }

    private void initFlutterEngine() {
        // The flag is cleared on every call, even when an engine is already cached and nothing new
        // is built.
        PfMethodChannelUtil.initialized = false;
        // Create and cache the Flutter engine if none is cached
        if (!FlutterEngineCache.getInstance().contains("PfEngine")) {
            FlutterEngine flutterEngine = new FlutterEngine(this);
            // The default entrypoint runs the bundled Dart main, so Dart code starts before any
            // FlutterActivity is shown.
            flutterEngine.getDartExecutor().executeDartEntrypoint(
                    io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint.createDefault()
            );
            // The key must match the string used by every contains and remove call in this class.
            FlutterEngineCache.getInstance().put("PfEngine", flutterEngine);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if (!FlutterEngineCache.getInstance().contains("PfEngine")) {
            initFlutterEngine();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @NonNull Bundle bundle) {
        try {
            // Force all Activities to portrait
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        Log.e("jordan", "onActivityDestroyed");
        Log.d("AppController", "Destroyed " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        Log.d("AppController", "Paused " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // The screen in front, which AnalyticsLogger.logActivityEvent reports from.
        currentActivity = activity;
        // Reinitialize Flutter engine if it was released
        if (activity instanceof FlutterActivity) {
            if (!FlutterEngineCache.getInstance().contains("PfEngine")) {
                initFlutterEngine();

                // A finishing activity is going away anyway, so it is not rebuilt.
                // onActivityStarted also rebuilds a missing engine, but an activity that resumes
                // after only a pause skips that callback, so the check is repeated here.
                if (!activity.isFinishing()) {
                    activity.recreate();
                }
            }
        }
        Log.d("AppController", "Resumed " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        Log.e("jordan", "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Runs on every start, so the edge-to-edge setup is applied again each time such an
        // activity becomes visible.
        if (!(activity instanceof FlutterActivity)) {
            Drawable statusBarBackground = ContextCompat.getDrawable(activity, R.drawable.status_bar_background);
            StatusBarUtils.setupEdgeToEdge(activity, statusBarBackground);
        }
        // Reinitialize Flutter engine if it was released
        if (!FlutterEngineCache.getInstance().contains("PfEngine")) {
            initFlutterEngine();
        }
        Log.d("AppController", "Started " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        Log.e("jordan", "onActivityStopped");
        Log.d("AppController", "Stopped " + activity.getClass().getSimpleName());
    }
}
