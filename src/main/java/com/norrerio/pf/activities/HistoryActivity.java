/*
 * Sets up the history screen's views and title and enables the up arrow. It then shows a toast
 * saying SMS history can't be displayed and finishes straight away, so the list and the
 * historyItems data are never filled. The home menu item also finishes the activity.
 */
package com.norrerio.pf.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.LocaleBaseActivity;

import com.norrerio.pf.R;
import com.norrerio.pf.models.PFDetailModel;

import java.util.ArrayList;

public class HistoryActivity extends LocaleBaseActivity {

    private AppCompatTextView noDataText;
    private AppCompatButton clearAllButton;
    private RecyclerView historyList;
    private CoordinatorLayout historyLayout;

    private boolean dataLoaded = false;

    private ArrayList<PFDetailModel> historyItems = new ArrayList<>();

    private void initViews() {
        noDataText = findViewById(R.id.tvHistoryNoDataAvailable);
        clearAllButton = findViewById(R.id.btn_clear_all);

        historyList = findViewById(R.id.recHistoryList);

        historyLayout = findViewById(R.id.clHistory);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_history);


        initViews();
        setTitle(getString(R.string.history));
        // getSupportActionBar is used without a null check, so the activity's theme must supply an
        // action bar or onCreate throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Toast.makeText(this, "Unable to display SMS history", Toast.LENGTH_SHORT).show();
        // finish is called from onCreate itself, so the screen closes right after it is created
        // and no adapter is ever attached to historyList.
        finish();
        return;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
