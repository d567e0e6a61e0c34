// Stand-in for the Flutter embedding's FlutterActivity (io.flutter, not served): shows a plain screen in place of the Flutter UI.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The Dart module's pages are not part of this build, so the screen only says which engine it
 * was opened with.
 */
public class FlutterActivity extends Activity {

    private static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";

    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
        return new CachedEngineIntentBuilder(cachedEngineId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText("Flutter page (engine " + getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID)
                + "): the Flutter module is not part of this build.");
        setContentView(view);
    }

    public static class CachedEngineIntentBuilder {

        private final String cachedEngineId;

        protected CachedEngineIntentBuilder(String cachedEngineId) {
            this.cachedEngineId = cachedEngineId;
        }

        public Intent build(Context context) {
            return new Intent(context, FlutterActivity.class).putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId);
        }
    }
}
