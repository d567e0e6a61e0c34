/*
 * Lists a product's plans as radio rows and keeps at most one of them chosen. The chosen plan's
 * id, name and price parts are written into static fields of EPFO_InsurancePlanActivity, so the
 * activity reads the choice without a callback. Construction selects row 0 when the list is not
 * empty. Each tap selects the tapped row and rebinds every row, so only that row stays checked.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.EPFO_InsurancePlanActivity;
import com.norrerio.pf.models.EPFOInsurancePlanModel;
import com.norrerio.pf.models.InsuranceProductPlanModel;

import java.util.ArrayList;

/**
 * The plans of a product, one to choose. The chosen plan, the first until another is tapped, is
 * put into EPFO_InsurancePlanActivity's plan and price fields, which "buy" sends on.
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {
    private final Context context;
    private final ArrayList<InsuranceProductPlanModel> plans;
    /**
     * Index of the checked row. It starts at 0 and changes only through select.
     */
    private int selected = 0;

    public PlanAdapter(Context context, ArrayList<InsuranceProductPlanModel> plans) {
        this.context = context;
        this.plans = plans;
        // Selecting here fills the activity's fields before any tap. On an empty list plans.get(0)
        // would throw, which is why the check is needed.
        if (!plans.isEmpty()) {
            select(0);
        }
    }

    /**
     * Writes the plan into the shared activity fields, then redraws every row. For example,
     * tapping row 2 while row 0 is chosen sets selected to 2, and the rebind unchecks row 0 and
     * checks row 2.
     */
    private void select(int position) {
        selected = position;
        InsuranceProductPlanModel plan = plans.get(position);
        EPFOInsurancePlanModel.SumInsuranceBenefit price = plan.getSumInsurance();
        EPFO_InsurancePlanActivity.planId = plan.getPlanId();
        EPFO_InsurancePlanActivity.planName = plan.getPlanName();
        EPFO_InsurancePlanActivity.premium = price.getPremium();
        EPFO_InsurancePlanActivity.igst = price.getIgst();
        EPFO_InsurancePlanActivity.convenienceCharge = price.getConvenienceCharge();
        EPFO_InsurancePlanActivity.totalAmount = price.getTotalAmount();
        notifyDataSetChanged();
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlanViewHolder(LayoutInflater.from(context).inflate(R.layout.inflater_insurance_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        EPFOInsurancePlanModel.SumInsuranceBenefit price = plans.get(position).getSumInsurance();
        holder.sumInsuredButton.setText(context.getString(R.string.insu_sum_insured, price.getSumInsured()));
        // The checked state is worked out again on every bind, which is how a recycled view drops
        // a check left over from another row.
        holder.sumInsuredButton.setChecked(position == selected);
        holder.priceText.setText(context.getString(R.string.insu_plan_price, price.getPremium(), price.getTotalAmount()));
        // The position is read when the click happens, not when the row is bound, so a row that
        // has moved still picks the plan it now shows. The row and its radio button share this one
        // listener, so tapping either selects the plan.
        View.OnClickListener choose = v -> select(holder.getAdapterPosition());
        holder.itemView.setOnClickListener(choose);
        holder.sumInsuredButton.setOnClickListener(choose);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    static class PlanViewHolder extends RecyclerView.ViewHolder {
        RadioButton sumInsuredButton;
        TextView priceText;

        PlanViewHolder(View itemView) {
            super(itemView);
            sumInsuredButton = itemView.findViewById(R.id.rbPlanSumInsured);
            priceText = itemView.findViewById(R.id.tvPlanPrice);
        }
    }
}
