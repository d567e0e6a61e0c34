package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar styling applied to every native screen as it starts.
 */
public class StatusBarUtils {

    /**
     * Has the window draw the status bar itself, in the colour of the given drawable (its top-left
     * pixel, so a gradient gives its starting colour).
     */
    public static void setupEdgeToEdge(Activity activity, Drawable statusBarBackground) {
        if (statusBarBackground == null) {
            return;
        }
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        statusBarBackground.setBounds(0, 0, 1, 1);
        statusBarBackground.draw(new Canvas(pixel));
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(pixel.getPixel(0, 0));
    }
}
