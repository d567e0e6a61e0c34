package com.norrerio.pf.activities;

import app.ui.LocaleBaseActivity;

public class ViewProfileActivity extends LocaleBaseActivity {
}
