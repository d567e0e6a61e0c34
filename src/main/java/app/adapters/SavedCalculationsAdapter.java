/*
 * Shows saved income-tax calculations, one row each, with the name, financial year, chosen regime
 * and tax to be paid. Tapping a row's menu icon calls MenuClickListener with the row's current
 * position and the icon view. What the menu shows and does is left entirely to the listener. The
 * list is kept as passed, and nothing here refreshes it.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.models.IncomeTaxModel;

import app.util.AppUtils;

import java.util.List;

/**
 * The saved income-tax calculations: name, year, regime and the tax that was to be paid. A row's
 * menu icon hands its position and the icon (the menu's anchor) to the listener.
 */
public class SavedCalculationsAdapter extends RecyclerView.Adapter<SavedCalculationsAdapter.SavedCalculationViewHolder> {
    private final List<IncomeTaxModel> items;
    private final LayoutInflater inflater;
    private final Context context;
    private final MenuClickListener listener;

    /**
     * The anchor passed in is the tapped icon view itself, so a popup can be placed right beside
     * it.
     */
    public interface MenuClickListener {
        void onMenuClick(int position, View anchor);
    }

    public SavedCalculationsAdapter(Context context, List<IncomeTaxModel> items, MenuClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SavedCalculationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SavedCalculationViewHolder(inflater.inflate(R.layout.item_saved_calculation, parent, false));
    }

    @Override
    public void onBindViewHolder(SavedCalculationViewHolder holder, int position) {
        IncomeTaxModel calculation = items.get(position);
        holder.nameText.setText(calculation.getName());
        holder.yearText.setText(calculation.getFinancialYear());
        // The regime label is a string resource picked by the flag: true gives new_regime and
        // false gives old_regime.
        holder.regimeText.setText(context.getString(calculation.isNewRegimeSelected() ? R.string.new_regime : R.string.old_regime));
        // The label comes from resources, but the ": ₹ " separator and the amount are joined in
        // code. For example, a tax of 12500 shows as the tax_to_be_paid text, then ": ₹ ", then
        // formatAmount's text for 12500.
        holder.taxText.setText(context.getString(R.string.tax_to_be_paid) + ": ₹ " + AppUtils.formatAmount(calculation.getTaxPayable()));
        // The position is read at click time, so it still matches the row after other rows move.
        // The view passed on as the anchor is the icon that was clicked.
        holder.menuImage.setOnClickListener(view -> listener.onMenuClick(holder.getAdapterPosition(), view));
    }

    static class SavedCalculationViewHolder extends RecyclerView.ViewHolder {
        /**
         * Final, because each view is found once in the constructor and never reassigned.
         */
        final TextView nameText, yearText, regimeText, taxText;
        final ImageView menuImage;

        SavedCalculationViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvSavedCalculationName);
            yearText = itemView.findViewById(R.id.tvSavedCalculationYear);
            regimeText = itemView.findViewById(R.id.tvSavedCalculationRegime);
            taxText = itemView.findViewById(R.id.tvSavedCalculationTax);
            menuImage = itemView.findViewById(R.id.ivSavedCalculationMenu);
        }
    }
}
