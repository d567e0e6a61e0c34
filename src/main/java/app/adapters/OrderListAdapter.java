/*
 * Lists the user's insurance orders, one row each. A row shows the product and plan as its title,
 * then a formatted detail line with the order ID, customer and date, then the amount with a rupee
 * sign, then the status as the model gives it. The list is kept as passed, and nothing here
 * refreshes it.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOInsuranceOrderModel;

import java.util.List;

/**
 * The user's insurance orders with the state of each payment.
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {
    private final Context context;
    private final List<EPFOInsuranceOrderModel> orders;

    public OrderListAdapter(Context context, List<EPFOInsuranceOrderModel> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(context).inflate(R.layout.inflater_insurance_order, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        EPFOInsuranceOrderModel order = orders.get(position);
        // The product and plan names are joined with a hyphen; for example, product "Term" with
        // plan "Basic" shows "Term - Basic".
        holder.planText.setText(order.getProductName() + " - " + order.getPlanName());
        // The arguments must stay in the order of the placeholders in insu_order_detail: order ID,
        // then customer name, then order date.
        holder.detailText.setText(context.getString(R.string.insu_order_detail, order.getOrderId(), order.getCustomerName(), order.getOrderDate()));
        // The amount is joined as returned, with no number formatting, unlike the tax screens,
        // which pass amounts through AppUtils.formatAmount.
        holder.amountText.setText("₹ " + order.getAmount());
        holder.statusText.setText(order.getStatus());
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView planText, detailText, amountText, statusText;

        OrderViewHolder(View itemView) {
            super(itemView);
            planText = itemView.findViewById(R.id.tvOrderPlanName);
            detailText = itemView.findViewById(R.id.tvOrderDetail);
            amountText = itemView.findViewById(R.id.tvOrderAmount);
            statusText = itemView.findViewById(R.id.tvOrderStatus);
        }
    }
}
