/*
 * Shows one row per claim, inflated from inflater_claim_details, and fills gaps with two values
 * given at construction. When the claim's own establishment is empty, the row shows companyName;
 * when its remarks are empty, it shows message. The claim ID, received date and status line are
 * built from string resources with format arguments, so their wording and order live in those
 * resources.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.models.ClaimStatusResponse;

import java.util.List;

/**
 * Lists claims of one status: each row shows the establishment, the claim ID and form, the date
 * received, the status with its date and amount, and the remarks (or the portal's message).
 */
public class ClaimDetailsAdapter extends RecyclerView.Adapter<ClaimDetailsAdapter.ClaimDetailsViewHolder> {
    private final List<ClaimStatusResponse.ClaimStatusDetails> items;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Both fallbacks are the same for every row in the list.
     */
    private final String companyName, message;

    public ClaimDetailsAdapter(Context context, String companyName, String message, List<ClaimStatusResponse.ClaimStatusDetails> items) {
        this.context = context;
        this.companyName = companyName;
        this.message = message;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ClaimDetailsViewHolder holder, int position) {
        ClaimStatusResponse.ClaimStatusDetails claim = items.get(position);
        // TextUtils.isEmpty treats both null and "" as empty, so either one makes the row show
        // companyName.
        holder.companyText.setText(TextUtils.isEmpty(claim.getEstablishment()) ? companyName : claim.getEstablishment());
        holder.claimIdText.setText(context.getString(R.string.claim_id_and_form, claim.getClaimId(), claim.getFormType()));
        holder.receivedText.setText(context.getString(R.string.claim_received_on, claim.getReceivedDate()));
        // A null or empty status date is passed on as "", so the formatted line never prints the
        // word null for a missing date.
        holder.statusText.setText(context.getString(R.string.claim_status_line, claim.getStatus(),
                TextUtils.isEmpty(claim.getStatusDate()) ? "" : claim.getStatusDate(), claim.getAmount()));
        // Follows the same rule as the establishment: the shared message stands in for any claim
        // with no remarks.
        holder.remarksText.setText(TextUtils.isEmpty(claim.getRemarks()) ? message : claim.getRemarks());
    }

    @Override
    public ClaimDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClaimDetailsViewHolder(inflater.inflate(R.layout.inflater_claim_details, parent, false));
    }

    class ClaimDetailsViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView companyText, claimIdText, receivedText, statusText, remarksText;

        ClaimDetailsViewHolder(View itemView) {
            super(itemView);
            companyText = itemView.findViewById(R.id.tvClaimDetailsCompany);
            claimIdText = itemView.findViewById(R.id.tvClaimDetailsClaimId);
            receivedText = itemView.findViewById(R.id.tvClaimDetailsReceived);
            statusText = itemView.findViewById(R.id.tvClaimDetailsStatus);
            remarksText = itemView.findViewById(R.id.tvClaimDetailsRemarks);
        }
    }
}
