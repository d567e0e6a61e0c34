/*
 * Shows a list of news items, first from the local NewsDatabaseHelper store and then updated from
 * the server. onCreate draws the cached rows, then, when the network is available, calls
 * NewsApi.fetchNews with the store's last sync marker and this activity as the Retrofit callback.
 * On success onResponse saves the body and redraws from the whole store, not just the new batch.
 * isFetching is set for the request started in onCreate and cleared in both onResponse and
 * onFailure, and pull-to-refresh is refused while it is set.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrerio.pf.R;
import com.norrerio.pf.api.NewsApi;
import com.norrerio.pf.models.NewsResponseModel;

import app.util.AppUtils;
import app.util.DialogUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.adapters.NewsAdapter;
import db.NewsDatabaseHelper;
import app.ui.LocaleBaseActivity;

public class NewsActivity extends LocaleBaseActivity implements Callback<java.util.List<com.norrerio.pf.models.NewsResponseModel>>, View.OnClickListener {

    private CoordinatorLayout clNews;
    private RecyclerView recyclerNews;
    private SwipeRefreshLayout swipeRefresh;
    private TextView tvPlaceholder;
    private FloatingActionButton fabGoToTop;

    /**
     * Replaced with a new adapter each time showNews gets a non-empty list.
     */
    private NewsAdapter newsAdapter = null;

    private ProgressDialog progressDialog;

    private java.util.List<com.norrerio.pf.models.NewsResponseModel> newsList;

    private NewsDatabaseHelper newsDbHelper;

    /**
     * True while the request started in onCreate is in flight. Requests started by pull-to-refresh
     * do not set it.
     */
    private boolean isFetching = false;

    private void initViews() {
        clNews = findViewById(R.id.clNews);
        recyclerNews = findViewById(R.id.recNews);
        swipeRefresh = findViewById(R.id.srlNews);

        tvPlaceholder = findViewById(R.id.tvNewsPlaceholder);
        fabGoToTop = findViewById(R.id.fabNewsGoToTop);
        fabGoToTop.setOnClickListener(this);
    }

    /**
     * Dismisses the progress dialog first, so progressDialog must exist and data must be non-null.
     * A non-empty list goes through AppUtils.prepareNewsItems and gets a new adapter, layout
     * manager and scroll listener. An empty list only shows the placeholder and leaves any
     * previous adapter in place.
     */
    private void showNews(java.util.List<com.norrerio.pf.models.NewsResponseModel> data) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (data.size() > 0) {
            List updatedList = AppUtils.prepareNewsItems(this, data);
            newsAdapter = new NewsAdapter(this, updatedList);

            LinearLayoutManager llm = new LinearLayoutManager(this);
            recyclerNews.setLayoutManager(llm);
            recyclerNews.setHasFixedSize(true);
            recyclerNews.setAdapter(newsAdapter);

            // Show or hide the go-to-top button depending on the scroll direction
            recyclerNews.clearOnScrollListeners();
            // Old listeners are cleared just before this, so repeated showNews calls do not stack
            // listeners. dy is the vertical change for this scroll step: negative toward the top,
            // positive toward the end, and zero leaves the button unchanged.
            recyclerNews.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy < 0) {
                        if (fabGoToTop.isShown()) {
                            fabGoToTop.hide();
                        }
                    } else if (dy > 0) {
                        if (!fabGoToTop.isShown()) {
                            fabGoToTop.show();
                        }
                    }
                }
            });
            // Clears the placeholder text once there are items to show.
            tvPlaceholder.setText("");
        } else {
            tvPlaceholder.setText(getString(R.string.no_news_yet_but_soon_we_will_get_all_relevant_news_for_you_so_do_visit_again));
        }
    }

    @Override
    public void onBackPressed() {
        // Started with these launch flags: go to the main screen instead of the previous one
        if (getIntent().getFlags() == 268566528) {
            startActivity(new Intent(NewsActivity.this, EPFOMainActivity.class));
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The go-to-top button is the only view initViews registers with this listener.
        if (v.getId() == R.id.fabNewsGoToTop) {
            recyclerNews.smoothScrollToPosition(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_news);

        initViews();

        setTitle(getString(R.string.lbl_news));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        newsDbHelper = new NewsDatabaseHelper(this);

        // Built before the first showNews call, because showNews, onResponse, onFailure and
        // onDestroy all use it without creating it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.setMessage(getString(R.string.fetching_data_from_the_server));
        progressDialog.setCancelable(false);

        // Cached news appears before any network work starts. If reading the store throws, the
        // error is printed and the list stays as laid out.
        try {
            newsList = newsDbHelper.getAllNews();
            showNews(newsList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (AppUtils.isNetworkAvailable(clNews)) {
            isFetching = true;

            try {
                // The progress dialog is shown only after fetchNews returns without throwing. If
                // it throws, isFetching is reset so pull-to-refresh works again.
                NewsApi.fetchNews(this, newsDbHelper.getLastSyncMarker(), this);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                isFetching = false;
            }
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes only when online and the initial fetch has finished; otherwise the
                // spinner is stopped at once.
                if (AppUtils.isNetworkAvailable(clNews) && !isFetching) {
                    // Request fresh news from the server
                    try {
                        NewsApi.fetchNews(NewsActivity.this, newsDbHelper.getLastSyncMarker(), NewsActivity.this);
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        swipeRefresh.setRefreshing(false);
                    }
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onFailure(Call<List<NewsResponseModel>> call, Throwable t) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        swipeRefresh.setRefreshing(false);
        Toast.makeText(NewsActivity.this, getString(R.string.unable_to_fetch_data), Toast.LENGTH_SHORT).show();
        isFetching = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(Call<List<NewsResponseModel>> call, Response<List<NewsResponseModel>> response) {
        // Only 200 counts as success. The body is saved, and then the whole store is read back and
        // drawn.
        if (response.code() == 200) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            swipeRefresh.setRefreshing(false);

            java.util.List<com.norrerio.pf.models.NewsResponseModel> lstNews = response.body();
            newsDbHelper.saveNews(lstNews);
            showNews(newsDbHelper.getAllNews());
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            swipeRefresh.setRefreshing(false);
            // The error dialog's action only closes it, and the user stays on the list.
            DialogUtils.showErrorFromResponse(NewsActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                @Override
                public void onDialogAction(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
        // Cleared on both branches so a later pull-to-refresh is accepted.
        isFetching = false;
    }

}
