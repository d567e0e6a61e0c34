/*
 * Shows an EMI repayment schedule from one EMIModel as table rows with alternating backgrounds,
 * one row per month or per year. A flag fixed at construction picks which list both the item count
 * and binding read from EMIModel. Amounts are formatted with a shared DecimalFormat.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EMIModel;

import java.text.DecimalFormat;

public class EmiScheduleAdapter extends RecyclerView.Adapter<EmiScheduleAdapter.ScheduleViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private EMIModel emiModel;
    /**
     * Set only in the constructor, so switching between monthly and yearly views needs a new
     * adapter.
     */
    private boolean showMonthly;
    private DecimalFormat formatter;

    public EmiScheduleAdapter(Context context, EMIModel emi, boolean showMonthly) {
        this.context = context;
        emiModel = emi;
        this.showMonthly = showMonthly;
        this.inflater = LayoutInflater.from(context);
        // Always prints two decimal places with grouping separators, for example 1234.5 as
        // "1,234.50".
        formatter = new DecimalFormat("#,##,##,##,##0.00");
    }

    @Override
    public int getItemCount() {
        if (showMonthly)
            return emiModel.getMonthList().size();
        else
            return emiModel.getYearlyEMIList().size();
    }

    @Override
    public void onBindViewHolder(EmiScheduleAdapter.ScheduleViewHolder holder, int position) {
        // Even positions get white and odd ones get the layout's original background. Setting both
        // cases keeps a recycled row from keeping the wrong shade; for example, position 3
        // restores the default.
        if (position % 2 == 0) {
            holder.layoutRow.setBackground(new ColorDrawable(context.getResources().getColor(R.color.color_white)));
        } else {
            holder.layoutRow.setBackground(holder.defaultRowBackground);
        }
        if (showMonthly) {
            // The monthly list must hold EMIModel.MonthlyEMI entries, or reading them throws.
            holder.monthView.setText(emiModel.getMonthList().get(position).getMonthName());
            // Each value is read again from the monthly list by position, so that list must not
            // change while it is shown.
            holder.principalView.setText("".concat(formatter.format(emiModel.getMonthList().get(position).getPrincipalThisMonth())));
            holder.interestView.setText("".concat(formatter.format(emiModel.getMonthList().get(position).getInterestThisMonth())));
            holder.balanceView.setText("".concat(formatter.format(emiModel.getMonthList().get(position).getBalancePrincipal())));
        } else {
            // The year is shown as a plain number without grouping.
            holder.monthView.setText(String.valueOf(emiModel.getYearlyEMIList().get(position).getYear()));
            holder.principalView.setText("".concat(formatter.format(emiModel.getYearlyEMIList().get(position).getPrincipalThisYear())));
            holder.interestView.setText("".concat(formatter.format(emiModel.getYearlyEMIList().get(position).getInterestThisYear())));
            holder.balanceView.setText("".concat(formatter.format(emiModel.getYearlyEMIList().get(position).getBalancePrincipal())));
        }

    }

    @Override
    public EmiScheduleAdapter.ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = inflater.inflate(R.layout.inflater_emi_payment_schedule, parent, false);
        return new EmiScheduleAdapter.ScheduleViewHolder(row);
    }

    class ScheduleViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        AppCompatTextView monthView, principalView, interestView, balanceView;
        LinearLayout layoutRow;
        Drawable defaultRowBackground;

        public ScheduleViewHolder(View view) {
            super(view);
            rootView = view;
            monthView = view.findViewById(R.id.tvEMIScheduleItemMonth);
            principalView = rootView.findViewById(R.id.tvEMIScheduleItemPrincipal);
            interestView = rootView.findViewById(R.id.tvEMIScheduleItemInterest);
            balanceView = rootView.findViewById(R.id.tvEMIScheduleItemBalance);
            layoutRow = rootView.findViewById(R.id.llEMIScheduleItemLayout);
            // Captured before any bind replaces it, so odd rows can always restore the layout's
            // own background.
            defaultRowBackground = layoutRow.getBackground();
        }
    }
}
