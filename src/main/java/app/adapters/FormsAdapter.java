package app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.api.DownloadNodesCallback;
import com.norrerio.pf.models.DownloadModel;

import java.util.List;

/**
 * The nodes of one forms folder: the back node, folders and files. A tap hands the node to the
 * callback, which opens or downloads it.
 */
public class FormsAdapter extends RecyclerView.Adapter<FormsAdapter.NodeViewHolder> {
    private final Context context;
    private List<DownloadModel.Nodes> nodes;
    private final DownloadNodesCallback callback;

    public FormsAdapter(Context context, List<DownloadModel.Nodes> nodes, DownloadNodesCallback callback) {
        this.context = context;
        this.nodes = nodes;
        this.callback = callback;
    }

    /**
     * Shows the given nodes in place of the current ones, as a search narrows them.
     */
    public void updateList(List<DownloadModel.Nodes> nodes) {
        this.nodes = nodes;
        notifyDataSetChanged();
    }

    @Override
    public NodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NodeViewHolder(LayoutInflater.from(context).inflate(R.layout.inflater_forms, parent, false));
    }

    @Override
    public void onBindViewHolder(NodeViewHolder holder, int position) {
        DownloadModel.Nodes node = nodes.get(position);
        // The back node's name carries its own HTML markup.
        holder.nameText.setText(node.isPrevDirNode() ? Html.fromHtml(node.getName()) : node.getName());
        holder.iconView.setImageResource(node.isPrevDirNode() ? R.drawable.ic_back : node.getIsFile() ? R.drawable.ic_pdf : R.drawable.ic_folder);
        holder.itemView.setOnClickListener(v -> callback.onNodesReceived(nodes.get(holder.getAdapterPosition())));
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    static class NodeViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameText;

        NodeViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivFormsItemIcon);
            nameText = itemView.findViewById(R.id.tvFormsItemName);
        }
    }
}
