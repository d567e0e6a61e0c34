/*
 * Shows saved loan-eligibility calculations as RecyclerView rows, one per list entry, each row
 * built as small HTML strings with bold values for interest, tenure, monthly income, existing EMI
 * and creation date. onCreateViewHolder inflates a row, the view holder caches its text views, and
 * onBindViewHolder fills them from the model at that position. Tapping a row recomputes an
 * eligibility model from the row's four saved inputs through LoanEligibilityCalculator and opens
 * the detail activity with that model.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.LoanEligibilityCalculationDetailActivity;
import com.norrerio.pf.models.LoanEligibilityModel;

import app.util.AppUtils;
import app.util.LoanEligibilityCalculator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class LoanEligibilityAdapter extends RecyclerView.Adapter<LoanEligibilityAdapter.LoanEligibilityViewHolder> {
    /**
     * The caller's list is kept as given rather than copied, so changes to it appear only after
     * the caller notifies the adapter.
     */
    private List<LoanEligibilityModel> items;
    private LayoutInflater inflater;
    private Context context;

    public LoanEligibilityAdapter(Context context, List<LoanEligibilityModel> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LoanEligibilityViewHolder holder, int position) {
        final LoanEligibilityModel loanEligibility = items.get(position);
        // A new formatter is built on each bind. Amounts are rounded to whole rupees with
        // Math.round before formatting, so 25499.6 is shown as 25,500.
        NumberFormat format = new DecimalFormat("#,##,##,##,###");

        // The rate always shows two decimals in the device locale, so 8.5 becomes 8.50%, and a
        // locale with a decimal comma shows 8,50%.
        holder.interestText.setText(Html.fromHtml(context.getString(R.string.interest)
                .concat(" : ")
                .concat("<b>")
                .concat(String.format(Locale.getDefault(),
                        "%.2f", loanEligibility.getRateOfInterest())).concat("%").concat("</b>")));

        // Tenures over 12 are split into years and leftover months, while 12 or less is printed as
        // is with an m suffix. For an integer tenure of 30, 30 / 12 gives 2 and 30 % 12 gives 6,
        // so the text reads 2y 6m. A tenure of 24 has no remainder and reads 2y.
        if (loanEligibility.getTenure() > 12) {
            double tenureRemainder = loanEligibility.getTenure() % 12;
            if (tenureRemainder > 0) {
                holder.tenureText.setText(Html.fromHtml(context.getString(R.string.tenure) + " : <b>" +
                        loanEligibility.getTenure() / 12 + "y " + (int) tenureRemainder + "m" + "</b>"));
            } else
                holder.tenureText.setText(Html.fromHtml(context.getString(R.string.tenure) + " : <b>" + loanEligibility.getTenure() / 12 + "y" + "</b>"));
        } else {
            holder.tenureText.setText(Html.fromHtml(context.getString(R.string.tenure) + " : <b>" + loanEligibility.getTenure() + "m" + "</b>"));
        }
        holder.amountText.setText(Html.fromHtml(context.getString(R.string.hint_eligibility_monthly_income) + " : <b>" + "\u20B9 " + format.format(Math.round(loanEligibility.getNetMonthlyIncome().doubleValue())) + "</b>"));

        holder.existingEmiText.setText(Html.fromHtml(context.getString(R.string.hint_eligibility_existing_emi) + " : <b>" + "\u20B9 " + format.format(Math.round(loanEligibility.getExistingEMI().doubleValue())) + "</b>"));
        // The stored creation time is parsed with the first pattern and rewritten with the second,
        // with UTC passed as the zone argument.
        holder.dateText.setText(AppUtils.convertDateFormat(loanEligibility.getCreatedOn(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MMM-yyyy hh:mm a", "UTC"));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh model is computed from the saved income, EMI, rate and tenure instead of
                // passing the saved list item itself.
                LoanEligibilityModel eligibilityCalculation = LoanEligibilityCalculator
                        .createEligibilityModel(context, loanEligibility.getNetMonthlyIncome(),
                                loanEligibility.getExistingEMI(), loanEligibility.getRateOfInterest(),
                                loanEligibility.getTenure());
                Intent loanEligibilityDetailActivity = new Intent(context, LoanEligibilityCalculationDetailActivity.class);
                // Entries opened from this saved list always send this flag as false.
                loanEligibilityDetailActivity.putExtra("isSaveCalculationsButtonVisible", false);
                loanEligibilityDetailActivity.putExtra("loanEligibilityDetail", eligibilityCalculation);
                context.startActivity(loanEligibilityDetailActivity);
            }
        });
    }

    @Override
    public LoanEligibilityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, and parent is still
        // passed so the layout's root parameters apply.
        View loanEligibilityItemView = inflater.inflate(R.layout.inflate_loan_eligibility_saved, parent,
                false);
        return new LoanEligibilityViewHolder(loanEligibilityItemView);
    }

    /**
     * Looks up the five text views once per inflated row, so binding does not repeat findViewById.
     */
    class LoanEligibilityViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView dateText, interestText, tenureText, amountText, existingEmiText;

        public LoanEligibilityViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            interestText = itemView.findViewById(R.id.tvLoanEligibilitySavedInterest);
            tenureText = rootView.findViewById(R.id.tvLoanEligibilitySavedTenure);
            amountText = rootView.findViewById(R.id.tvLoanEligibilitySavedAmount);
            existingEmiText = rootView.findViewById(R.id.tvLoanEligibilitySavedExistingEMI);
            dateText = rootView.findViewById(R.id.tvLoanEligibilitySavedDate);
        }
    }
}
