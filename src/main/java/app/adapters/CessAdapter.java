/*
 * Shows each cess from a tax calculation result as two lines: the name with its rate, and a signed
 * amount. Both numbers go through AppUtils.formatAmount. Rows are bound from the list given at
 * construction, and this class never changes that list.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.models.IncomeTaxCalculationResultModel;

import app.util.AppUtils;

import java.util.List;

/**
 * Each cess on the result screen: its name and rate, and the amount on the tax after the rebate.
 */
public class CessAdapter extends RecyclerView.Adapter<CessAdapter.CessViewHolder> {
    private final List<IncomeTaxCalculationResultModel.CessData> items;
    private final LayoutInflater inflater;

    public CessAdapter(Context context, List<IncomeTaxCalculationResultModel.CessData> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CessViewHolder(inflater.inflate(R.layout.item_income_tax_cess, parent, false));
    }

    @Override
    public void onBindViewHolder(CessViewHolder holder, int position) {
        IncomeTaxCalculationResultModel.CessData cess = items.get(position);
        // The line reads as the name, then " @ ", then the formatted rate followed by a percent
        // sign.
        holder.nameText.setText(cess.getName() + " @ " + AppUtils.formatAmount(cess.getPercent()) + "%");
        // The leading plus marks the cess as an addition to the tax. The plus, the rupee sign and
        // the spacing are fixed here in code, not taken from resources.
        holder.amountText.setText("+ ₹ " + AppUtils.formatAmount(cess.getAmount()));
    }

    static class CessViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText, amountText;

        CessViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvCessName);
            amountText = itemView.findViewById(R.id.tvCessAmount);
        }
    }
}
