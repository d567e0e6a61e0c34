/*
 * Binds the member's service records to rows of inflater_service_history, one record per row. Each
 * row shows the establishment, the member ID and the joining and exit dates exactly as the record
 * gives them. The inflater is taken once from the constructor's context and reused for every row.
 * The list is kept as passed, and nothing here replaces it.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.models.ServiceHistoryDetailsModel.ServiceHistoryDataModel;

import java.util.List;

/**
 * Lists the member's service history: one row per member ID with its establishment and the dates of
 * joining and exit.
 */
public class ServiceHistoryAdapter extends RecyclerView.Adapter<ServiceHistoryAdapter.ServiceHistoryViewHolder> {
    private List<ServiceHistoryDataModel> items;
    /**
     * Created once in the constructor, so each onCreateViewHolder call skips the lookup from the
     * context.
     */
    private LayoutInflater inflater;

    public ServiceHistoryAdapter(Context context, List<ServiceHistoryDataModel> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ServiceHistoryViewHolder holder, int position) {
        ServiceHistoryDataModel service = items.get(position);
        holder.establishmentText.setText(service.getEstablishmentName());
        holder.memberIdText.setText(service.getMemberId());
        // Both dates are shown as the model returns them; nothing here parses or formats them.
        holder.joiningText.setText(service.getDateOfJoining());
        holder.exitText.setText(service.getDateOfExit());
    }

    @Override
    public ServiceHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServiceHistoryViewHolder(inflater.inflate(R.layout.inflater_service_history, parent, false));
    }

    /**
     * This holder is an inner, non-static class, so each instance keeps a reference to its
     * enclosing adapter.
     */
    class ServiceHistoryViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView establishmentText, memberIdText, joiningText, exitText;

        ServiceHistoryViewHolder(View itemView) {
            super(itemView);
            establishmentText = itemView.findViewById(R.id.tvServiceEstablishment);
            memberIdText = itemView.findViewById(R.id.tvServiceMemberId);
            joiningText = itemView.findViewById(R.id.tvServiceDateOfJoining);
            exitText = itemView.findViewById(R.id.tvServiceDateOfExit);
        }
    }
}
