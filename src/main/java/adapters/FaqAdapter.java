/*
 * Shows an insurance plan's FAQs in a RecyclerView. Each row is inflated from inflater_faq, and
 * its question and answer views are filled from the Faq at that position. The adapter keeps the
 * list reference it was given and never calls notify itself, so any change to that list shows only
 * when the caller refreshes the adapter.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOInsurancePlanModel;

import java.util.List;

/**
 * An insurance plan's questions with their answers.
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {
    /**
     * Row count and row contents both come straight from this list, so a null list fails at the
     * first getItemCount call.
     */
    private final List<EPFOInsurancePlanModel.Faq> faqs;

    public FaqAdapter(List<EPFOInsurancePlanModel.Faq> faqs) {
        this.faqs = faqs;
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FaqViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_faq, parent, false));
    }

    @Override
    public void onBindViewHolder(FaqViewHolder holder, int position) {
        holder.questionText.setText(faqs.get(position).getQuestion());
        holder.answerText.setText(faqs.get(position).getAnswer());
    }

    @Override
    public int getItemCount() {
        return faqs.size();
    }

    static class FaqViewHolder extends RecyclerView.ViewHolder {
        /**
         * These views are looked up once per holder, so binding a recycled row does not repeat
         * findViewById.
         */
        TextView questionText, answerText;

        FaqViewHolder(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.tvFaqQuestion);
            answerText = itemView.findViewById(R.id.tvFaqAnswer);
        }
    }
}
