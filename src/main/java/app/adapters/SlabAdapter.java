/*
 * Shows each tax slab from a calculation result as three parts: its band, its rate and the tax for
 * that band. A slab with no upper bound is described through slab_above using its lower limit; a
 * bounded slab uses slab_range with both limits. Every number is formatted by
 * AppUtils.formatAmount.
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
 * The regime's slabs on the result screen: each income band, its rate and the tax on the part of
 * the taxable income that falls in it.
 */
public class SlabAdapter extends RecyclerView.Adapter<SlabAdapter.SlabViewHolder> {
    private final List<IncomeTaxCalculationResultModel.SlabData> items;
    private final LayoutInflater inflater;
    private final Context context;

    public SlabAdapter(Context context, List<IncomeTaxCalculationResultModel.SlabData> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SlabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SlabViewHolder(inflater.inflate(R.layout.item_income_tax_slab, parent, false));
    }

    @Override
    public void onBindViewHolder(SlabViewHolder holder, int position) {
        IncomeTaxCalculationResultModel.SlabData slab = items.get(position);
        // The lower bound gets its rupee prefix once here and is reused by both band formats.
        String from = "₹ " + AppUtils.formatAmount(slab.getFrom());
        // A null upper bound marks the open-ended top slab. For example, a slab from 1500000 with
        // no end fills slab_above with "₹ " plus the formatted 1500000, while a slab from 300000
        // to 600000 fills both slab_range placeholders.
        holder.bandText.setText(slab.getTo() == null
                ? context.getString(R.string.slab_above, from)
                : context.getString(R.string.slab_range, from, "₹ " + AppUtils.formatAmount(slab.getTo())));
        // The rate is formatted like an amount and gets a percent sign added in code.
        holder.rateText.setText(AppUtils.formatAmount(slab.getPercent()) + "%");
        holder.taxText.setText("₹ " + AppUtils.formatAmount(slab.getTax()));
    }

    static class SlabViewHolder extends RecyclerView.ViewHolder {
        final TextView bandText, rateText, taxText;

        SlabViewHolder(View itemView) {
            super(itemView);
            bandText = itemView.findViewById(R.id.tvSlabBand);
            rateText = itemView.findViewById(R.id.tvSlabRate);
            taxText = itemView.findViewById(R.id.tvSlabTax);
        }
    }
}
