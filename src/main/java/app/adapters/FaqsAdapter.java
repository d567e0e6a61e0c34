/*
 * Shows general FAQs as question and answer rows, and lets a search swap in a narrower list
 * through updateList. The list reference is replaced whole, so the caller's previous list is left
 * untouched.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.models.FAQResponseModel;

import java.util.List;

/**
 * The FAQ list: each question with its answer.
 */
public class FaqsAdapter extends RecyclerView.Adapter<FaqsAdapter.FaqViewHolder> {
    private final Context context;
    /**
     * Not final, because updateList replaces it.
     */
    private List<FAQResponseModel> faqs;

    public FaqsAdapter(Context context, List<FAQResponseModel> faqs) {
        this.context = context;
        this.faqs = faqs;
    }

    /**
     * Shows the given FAQs in place of the current ones, as a search narrows them.
     */
    public void updateList(List<FAQResponseModel> faqs) {
        this.faqs = faqs;
        // A full refresh is used because the new list may differ in both size and order; every
        // visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FaqViewHolder(LayoutInflater.from(context).inflate(R.layout.inflater_faq, parent, false));
    }

    @Override
    public void onBindViewHolder(FaqViewHolder holder, int position) {
        holder.questionText.setText(faqs.get(position).getQuestion());
        holder.answerText.setText(faqs.get(position).getAnswer());
    }

    @Override
    public int getItemCount() {
        // The count always follows whichever list was set last, whether by the constructor or by
        // updateList.
        return faqs.size();
    }

    static class FaqViewHolder extends RecyclerView.ViewHolder {
        TextView questionText, answerText;

        FaqViewHolder(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.tvFaqQuestion);
            answerText = itemView.findViewById(R.id.tvFaqAnswer);
        }
    }
}
