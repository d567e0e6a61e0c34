package app.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Has no view of its own, because the constructor passes null as itemView.
 */
public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    protected PlaceholderViewHolder()
    {
        super(null);
    }
}
