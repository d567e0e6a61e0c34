/*
 * Shows an FAQ page and a forms page in a ViewPager, switched by two tab labels or by swiping, and
 * filters the visible page from a search box in the toolbar. The faqsSelected flag is the shared
 * state. Tab clicks and onPageSelected set it, selectTab repaints the tabs, and
 * invalidateOptionsMenu makes onCreateOptionsMenu rebuild the menu with the search item for that
 * page. applySearch reads the same flag to send each query to the matching fragment, so onCreate
 * must create both fragments before setupAdapter adds them.
 */
package com.norrerio.pf.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.norrerio.pf.R;

import app.adapters.TabPagerAdapter;
import app.ui.LocaleBaseActivity;
import app.util.AnalyticsTracker;

import incometax.FaqsFragment;
import incometax.FormsFragment;

public class FaqsAndFormsActivity extends LocaleBaseActivity {
    private SharedPreferences prefs;
    private ViewPager viewPager;
    private FaqsFragment faqsFragment;
    private FormsFragment formsFragment;
    private SearchView searchView;
    /**
     * Tab labels that the user clicks. selectTab recolors them and shows the indicator view of the
     * active tab only.
     */
    AppCompatTextView faqsTab, formsTab;
    View faqsIndicator, formsIndicator;
    /**
     * This flag decides which fragment a search query goes to and which menu onCreateOptionsMenu
     * inflates. The tab clicks and page swipes both update it.
     */
    boolean faqsSelected = true;
    private Toolbar toolbar;

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. The
     * up-arrow calls rely on setSupportActionBar having installed the toolbar first.
     */
    private void initViews() {
        viewPager = findViewById(R.id.vpFaqsForms);
        toolbar = findViewById(R.id.incomeTaxCalculateToolbar);

        faqsTab = findViewById(R.id.atvFaqs);
        formsTab = findViewById(R.id.atvForms);
        faqsIndicator = findViewById(R.id.viewFaqs);
        formsIndicator = findViewById(R.id.viewForms);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    /**
     * The order of addFragment fixes the page indices: FAQs is 0 and forms is 1. The tab click
     * handlers and onPageSelected hard-code these indices.
     */
    private void setupAdapter(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(faqsFragment, getResources().getString(R.string.lbl_faqs));
        adapter.addFragment(formsFragment, getResources().getString(R.string.lbl_forms));
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        // The flags are compared for exact equality. Only an intent with REORDER_TO_FRONT and
        // NEW_TASK and no other flag takes this branch; adding CLEAR_TOP, for example, falls
        // through to the default back. In this branch EPFOMainActivity opens in place of whatever
        // lies beneath.
        if (getIntent().getFlags() == (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK)) {
            Intent intent = new Intent(FaqsAndFormsActivity.this, EPFOMainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        super.setContentView(R.layout.activity_faqs_forms);

        initViews();
        setTitle(getResources().getString(R.string.title_faqs_forms));
        AnalyticsTracker.trackActivityEvent("FaqsAndFormsActivity");

        prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);

        // Created before setupAdapter, which would otherwise register null fragments with the
        // pager.
        faqsFragment = FaqsFragment.newInstance();
        formsFragment = FormsFragment.newInstance();

        setupAdapter(viewPager);
        // Page 0 matches the initial faqsSelected of true. selectTab is not called here, so the
        // tab colors stay as the layout sets them until the first click or page change.
        viewPager.setCurrentItem(0);

        faqsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before invalidateOptionsMenu so the rebuilt menu and later
                // queries target FAQs. If the page actually changes, setCurrentItem also fires
                // onPageSelected, which repeats the same update.
                faqsSelected = true;
                selectTab(true);
                viewPager.setCurrentItem(0, true);
                invalidateOptionsMenu();
            }
        });

        formsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faqsSelected = false;
                selectTab(false);
                viewPager.setCurrentItem(1, true);
                invalidateOptionsMenu();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 1 counts as FAQs. The else branch below keeps the tab
                // look consistent with that for positions other than 0 and 1.
                faqsSelected = position != 1;
                if (position == 0) {
                    selectTab(true);
                } else if (position == 1) {
                    selectTab(false);
                } else {
                    selectTab(true);
                }
                // Rebuilds the options menu so the search item matches the page now shown.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (menu.findItem(0) != null) {
            menu.getItem(0).setVisible(false);
        }

        MenuInflater inflater = getMenuInflater();

        // The flag picks the menu file and the search item id: menu_faq with searchFAQ, or
        // menu_forms with searchForms. Both listeners call applySearch, which rereads the flag at
        // call time.
        if (faqsSelected) {
            inflater.inflate(R.menu.menu_faq, menu);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            final SearchView searchView = (SearchView) menu.findItem(R.id.searchFAQ).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    applySearch(s);
                    // Returning true marks the submit as handled, so SearchView does not also
                    // start its default search intent.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    applySearch(s);
                    return true;
                }
            });
            // The close button and the text field are looked up by SearchView's internal ids so
            // they can be restyled with a custom icon and black text and hint.
            ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
            closeButton.setImageResource(R.drawable.ic_seachview_close);

            EditText et = searchView.findViewById(R.id.search_src_text);
            et.setHintTextColor(getResources().getColor(R.color.black));
            et.setTextColor(getResources().getColor(R.color.black));

        } else {
            inflater.inflate(R.menu.menu_forms, menu);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            searchView = (SearchView) menu.findItem(R.id.searchForms).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    applySearch(s);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    applySearch(s);
                    return true;
                }
            });
            ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
            closeButton.setImageResource(R.drawable.ic_seachview_close);

            EditText et = searchView.findViewById(R.id.search_src_text);
            et.setHintTextColor(getResources().getColor(R.color.black));
            et.setTextColor(getResources().getColor(R.color.black));
        }

        // Returning true lets the menu be displayed.
        return true;
    }

    /**
     * The chosen tab gets accent text, a light accent background and a visible indicator. The
     * other tab gets grey text on white, and its indicator is INVISIBLE, which keeps its space so
     * the layout does not shift. Any exception, such as a missing resource, is only printed.
     */
    void selectTab(boolean isFaqsSelected) {
        try {
            if (isFaqsSelected) {
                faqsTab.setTextColor(getResources().getColor(R.color.colorAccent));
                faqsTab.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
                faqsIndicator.setVisibility(View.VISIBLE);

                formsTab.setTextColor(getResources().getColor(R.color.md_grey_600));
                formsTab.setBackgroundColor(getResources().getColor(R.color.color_white));
                formsIndicator.setVisibility(View.INVISIBLE);
            } else {
                formsTab.setTextColor(getResources().getColor(R.color.colorAccent));
                formsTab.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
                formsIndicator.setVisibility(View.VISIBLE);

                faqsTab.setTextColor(getResources().getColor(R.color.md_grey_600));
                faqsTab.setBackgroundColor(getResources().getColor(R.color.color_white));
                faqsIndicator.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every text change as well as on submit, so clearing the box passes an empty query to
     * the fragment.
     */
    void applySearch(String query) {
        if (faqsSelected) {
            faqsFragment.filterFaqs(query);
        } else {
            formsFragment.filterNodes(query);
        }
    }
}
