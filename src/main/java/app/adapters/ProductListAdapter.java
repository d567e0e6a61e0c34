/*
 * Lists insurance products, each with its name, its description and an image that Glide loads from
 * the product's URL. Tapping a row starts EPFO_InsurancePlanActivity and passes the tapped
 * product's id as the "productId" extra. The list is kept as passed and is never refreshed from
 * here.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.EPFO_InsurancePlanActivity;
import com.norrerio.pf.models.BannerVModel;

import java.util.List;

/**
 * The insurance products; a tap opens the product's plans.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder> {
    private final Context context;
    private final List<BannerVModel> products;

    public ProductListAdapter(Context context, List<BannerVModel> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.inflater_insurance_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        BannerVModel product = products.get(position);
        holder.nameText.setText(product.getProductName());
        holder.descriptionText.setText(product.getDescription());
        // Glide loads the image asynchronously and ties the request to the context. Calling into
        // on a recycled view replaces that view's earlier request, so a row does not end up
        // showing another product's image.
        Glide.with(context).load(product.getImageURL()).into(holder.imageView);
        // The position is read when the tap happens rather than captured at bind time, so a row
        // that has moved opens the product it currently shows.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, EPFO_InsurancePlanActivity.class);
            // The key "productId" is the link to the receiving activity; renaming it on only one
            // side breaks the handoff.
            intent.putExtra("productId", products.get(holder.getAdapterPosition()).getProductId());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameText, descriptionText;

        ProductViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivInsuranceProductImage);
            nameText = itemView.findViewById(R.id.tvInsuranceProductName);
            descriptionText = itemView.findViewById(R.id.tvInsuranceProductDescription);
        }
    }
}
