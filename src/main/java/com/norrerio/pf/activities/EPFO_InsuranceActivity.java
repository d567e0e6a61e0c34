/*
 * Lists insurance products from the static products list through ProductListAdapter in a
 * RecyclerView. A null or empty list opens a message dialog whose button finishes the activity.
 * setupViews still runs in that case, with an empty list substituted for null so the adapter
 * always gets a list. The back arrow calls onBackPressed.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.models.BannerVModel;

import app.util.AppUtils;
import app.ui.LocaleBaseActivity;
import app.adapters.ProductListAdapter;

import java.util.ArrayList;
import java.util.List;

public class EPFO_InsuranceActivity extends LocaleBaseActivity implements View.OnClickListener {
    /**
     * Nothing here assigns it; it must be filled before the activity starts.
     */
    public static List<BannerVModel> products;
    RecyclerView productList;
    ImageView backArrow;

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.epfo_insurance_main_product);

        setTitle(getString(R.string.title_insurance_product));

        // The dialog does not stop onCreate, so the empty list is still bound behind it.
        if (products == null || products.size() == 0) {
            AppUtils.showMessageDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, "No product available.");
        }
        setupViews();
    }

    private void setupViews() {
        productList = findViewById(R.id.product_listView);
        productList.setLayoutManager(new LinearLayoutManager(this));
        productList.setHasFixedSize(true);
        // For null, a new empty ArrayList is passed; otherwise the shared static list itself is
        // passed.
        final ProductListAdapter adapter = new ProductListAdapter(this, products != null ? products : new ArrayList<>());
        productList.setAdapter(adapter);
        backArrow = findViewById(R.id.backArrowProductscreen);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
