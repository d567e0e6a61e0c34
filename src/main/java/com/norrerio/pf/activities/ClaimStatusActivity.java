package com.norrerio.pf.activities;

import app.ui.LocaleBaseActivity;

public class ClaimStatusActivity extends LocaleBaseActivity {
}
