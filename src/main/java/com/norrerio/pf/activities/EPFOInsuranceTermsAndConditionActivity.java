/*
 * Lists the terms from the static terms list, which must be assigned before launch, as one
 * TextView per entry in a container from the layout. A null or empty list leaves the container
 * with no rows. The back arrow just calls onBackPressed.
 */
package com.norrerio.pf.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOInsurancePlanModel;

import java.util.List;

import app.ui.LocaleBaseActivity;

public class EPFOInsuranceTermsAndConditionActivity extends LocaleBaseActivity {
    public static List<EPFOInsurancePlanModel.TermsModel> terms;
    ImageView backArrow;
    LinearLayout termsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epfo_insurance_terms_condition);
        populateTerms();
    }

    private void populateTerms() {
        backArrow = findViewById(R.id.backArrowMemberScreenTermsCondition);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        termsContainer = findViewById(R.id.termsConditionLinearLayout);

        // One LayoutParams object is shared by every generated TextView, and each view wraps its
        // text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (terms != null && !terms.isEmpty()) {
            for (int position = 0; position < terms.size(); position++) {
                TextView textView = new TextView(getApplicationContext());
                textView.setLayoutParams(layoutParams);
                textView.setPadding(10, 10, 10, 10);
                textView.setTextSize(16);
                // The title and description sit on separate lines of one view; a title "Cover"
                // with description "Details" renders as "Cover\nDetails".
                textView.setText(terms.get(position).getTitle() + "\n" + terms.get(position).getDescription());
                textView.setTextColor(Color.BLACK);
                termsContainer.addView(textView);
            }
        }
    }

}
