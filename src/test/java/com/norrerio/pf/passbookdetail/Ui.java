package com.norrerio.pf.passbookdetail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.CaptchActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** Driving the screens as a member would: wait for the screen, follow the screen a tap opened, read rows. */
final class Ui {
    /** A member with one member ID, so the summary shows it straight away. */
    static final String UAN = "100200300401", PASSWORD = "Ravi@5678";

    /** Lets the main looper run, time pass and network answers (other threads) arrive until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not get there in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        return (T) Screens.start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** What `from` starts next, once it does. */
    static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The screen that `from` starts next. */
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        return open(started(from));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Each row of a list: the texts of the given views, joined by " | ". */
    static List<String> rows(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> cells = new ArrayList<>();
            for (int id : ids) {
                cells.add(text(list.getChildAt(i), id));
            }
            rows.add(String.join(" | ", cells));
        }
        return rows;
    }

    /** The passbook login through the app's screens (captcha, OTP) up to the passbook summary's cards. */
    static Activity passbookSummary(StandIn server) throws Exception {
        Activity captcha = open(new Intent(RuntimeEnvironment.getApplication(), CaptchActivity.class)
                .putExtra("UAN", UAN).putExtra("Password", PASSWORD).putExtra("CallingActivity", "Passbook"));
        ImageView image = captcha.findViewById(R.id.ivCaptchaImage);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        type(captcha, R.id.etCaptchaAnswer, server.latestCaptcha());
        captcha.findViewById(R.id.ctvCaptchaSubmit).performClick();
        Activity otp = next(captcha);
        type(otp, R.id.etAuthOTP, server.latestOtp());
        otp.findViewById(R.id.ctvVerifyOtp).performClick();
        Activity summary = next(otp);
        RecyclerView cards = summary.findViewById(R.id.rvPassbookDataDetail);
        waitFor(() -> cards.getChildCount() > 0);
        return summary;
    }
}
