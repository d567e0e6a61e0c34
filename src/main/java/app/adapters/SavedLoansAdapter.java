/*
 * Lists saved loan calculations, showing each one's loan type, loan amount and EMI. Both amounts
 * are prefixed with their label and a rupee sign, and go through a DecimalFormat with no fraction
 * digits, so any decimal part is rounded to whole rupees.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.models.LoanCalculationModel;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The member's saved loan calculations: loan type, amount and EMI, amounts in whole rupees.
 */
public class SavedLoansAdapter extends RecyclerView.Adapter<SavedLoansAdapter.SavedLoanViewHolder> {
    /**
     * The list is kept as passed; this class has no method that replaces it.
     */
    private List<LoanCalculationModel> items;
    private LayoutInflater inflater;
    private Context context;

    public SavedLoansAdapter(Context context, List<LoanCalculationModel> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SavedLoanViewHolder holder, int position) {
        LoanCalculationModel loan = items.get(position);
        // Java's DecimalFormat uses only the last grouping interval of a pattern, so this one
        // groups every three digits. With no fraction part, values round half-even; for example,
        // 1234567.5 becomes "1,234,568" in an English locale. A new formatter is built on each
        // bind.
        DecimalFormat format = new DecimalFormat("#,##,##,##,###");
        holder.typeText.setText(loan.getLoanType());
        holder.amountText.setText(context.getString(R.string.loan_amount) + " : \u20B9 " + format.format(loan.getLoanAmount()));
        holder.emiText.setText(context.getString(R.string.emi) + " : \u20B9 " + format.format(loan.getEmi()));
    }

    @Override
    public SavedLoanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SavedLoanViewHolder(inflater.inflate(R.layout.inflate_saved_loan, parent, false));
    }

    /**
     * This holder is an inner, non-static class, so each instance keeps a reference to its
     * enclosing adapter.
     */
    class SavedLoanViewHolder extends RecyclerView.ViewHolder {
        private TextView typeText, amountText, emiText;

        public SavedLoanViewHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.tvSavedLoanType);
            amountText = itemView.findViewById(R.id.tvSavedLoanAmount);
            emiText = itemView.findViewById(R.id.tvSavedLoanEMI);
        }
    }
}
