package app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder for the item view that its subclass or adapter hands in; the base class refuses
 * a null view.
 */
public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    protected PlaceholderViewHolder(View itemView)
    {
        super(itemView);
    }
}
