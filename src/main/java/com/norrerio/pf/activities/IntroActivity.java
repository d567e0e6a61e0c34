package com.norrerio.pf.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.norrerio.pf.R;

import app.adapters.PagerFragmentAdapter;
import app.ui.LocaleBaseActivity;
import incometax.IntroSlideFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. While Prefs_isShowIntroScreen holds (a first start, or after a sign-out) it shows
 * the intro slides and then the sign-in; once a sign-in or its skip has cleared the flag, it opens
 * the dashboard at once.
 */
public class IntroActivity extends LocaleBaseActivity implements View.OnClickListener {

    private ViewPager slidePager;
    private Button nextButton;
    private SharedPreferences prefs;
    private final List<IntroSlideFragment> slides = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
        if (!prefs.getBoolean("Prefs_isShowIntroScreen", true)) {
            startActivity(new Intent(this, EPFOMainActivity.class));
            finish();
        }
        // An invite link (https://app.example/invite?invitedby=<profile id>): the sign-in sends it on, the invite screen shows who sent it.
        Uri link = getIntent().getData();
        if (link != null && link.getQueryParameter("invitedby") != null) {
            prefs.edit().putString("Prefs_shareDeepLink", link.toString()).apply();
            startActivity(new Intent(this, ReferredResultDialogActivity.class).putExtra("invitedby", link.getQueryParameter("invitedby")));
        }
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_intro);
        // The logo heads the first intro only; a sign-out clears Prefs_isShowIntroScreenLogo.
        findViewById(R.id.ivIntroLogo).setVisibility(prefs.getBoolean("Prefs_isShowIntroScreenLogo", true) ? View.VISIBLE : View.GONE);
        for (int slide : new int[]{R.drawable.intro_slide_1, R.drawable.intro_slide_2, R.drawable.intro_slide_3}) {
            slides.add(IntroSlideFragment.newInstance(this, slide));
        }
        slidePager = findViewById(R.id.vpIntroSlides);
        slidePager.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(), slides));
        nextButton = findViewById(R.id.btnIntroNext);
        nextButton.setOnClickListener(this);
        findViewById(R.id.btnIntroSkip).setOnClickListener(this);
        slidePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                nextButton.setText(position == slides.size() - 1 ? R.string.get_started : R.string.next);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnIntroNext && slidePager.getCurrentItem() < slides.size() - 1) {
            slidePager.setCurrentItem(slidePager.getCurrentItem() + 1);
            return;
        }
        // Until a sign-in, signing in may be skipped: LoginActivity shows its skip button then.
        prefs.edit().putBoolean("Prefs_loginSkipped", true).apply();
        startActivity(new Intent(this, LoginActivity.class).putExtra("isProgressContinue", true));
        finish();
    }
}
