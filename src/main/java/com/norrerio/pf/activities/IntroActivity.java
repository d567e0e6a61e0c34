package com.norrerio.pf.activities;

import app.ui.LocaleBaseActivity;

public class IntroActivity extends LocaleBaseActivity {
}
