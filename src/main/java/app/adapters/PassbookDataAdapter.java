/*
 * Renders the entries of one passbook as a striped RecyclerView list of particulars with pension,
 * employer-share and employee-share amounts. onCreateViewHolder inflates a row and the view holder
 * caches its four text views. onBindViewHolder formats each amount through AppUtils.formatAmount
 * behind a rupee sign.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.models.PassbookDataModel;

import app.util.AppUtils;

import java.text.MessageFormat;
import java.util.List;

public class PassbookDataAdapter extends RecyclerView.Adapter<PassbookDataAdapter.PassbookDataViewHolder> {
    /**
     * The caller's list is kept as given, and entries may be null.
     */
    private List<PassbookDataModel.PassbookDataDetail> items;
    private LayoutInflater inflater;
    private Context context;

    public PassbookDataAdapter(Context context, List<PassbookDataModel.PassbookDataDetail> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PassbookDataViewHolder holder, int position) {
        // The item comes from getAdapterPosition while the stripe uses position. During a normal
        // bind both name the same row.
        PassbookDataModel.PassbookDataDetail passbookDataDetail = items.get(holder.getAdapterPosition());
        // A null entry skips every setter, so a recycled row keeps the text and background it last
        // showed.
        if (passbookDataDetail != null) {
            // Even positions (0, 2, 4 and so on) get the gray_200 stripe. Odd positions get a
            // transparent background.
            if (position % 2 == 0) {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.gray_200));
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            holder.particularsText.setText(passbookDataDetail.getParticulars());
            // MessageFormat fills {0} with the formatted amount, so an amount formatted as 1,200
            // shows as the rupee sign, a space, then 1,200.
            holder.pensionText.setText(MessageFormat.format("\u20B9 {0}", AppUtils.formatAmount(passbookDataDetail.getPensionContributions())));
            holder.employerShareText.setText(MessageFormat.format("\u20B9 {0}", AppUtils.formatAmount(passbookDataDetail.getDepositEmployerShare())));
            holder.employeeShareText.setText(MessageFormat.format("\u20B9 {0}", AppUtils.formatAmount(passbookDataDetail.getDepositEmployeeShare())));
        }
    }

    @Override
    public PassbookDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View dataView = inflater.inflate(R.layout.inflator_passbook_deatil_data_list_item, parent, false);
        return new PassbookDataViewHolder(dataView);
    }

    class PassbookDataViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView particularsText, employeeShareText, employerShareText, pensionText;

        public PassbookDataViewHolder(View itemView) {
            super(itemView);
            particularsText = itemView.findViewById(R.id.tvParticulars);
            employeeShareText = itemView.findViewById(R.id.tvDepositEmployeeShare);
            employerShareText = itemView.findViewById(R.id.tvDepositEmployerShare);
            pensionText = itemView.findViewById(R.id.tvPensionContributions);
        }
    }
}
