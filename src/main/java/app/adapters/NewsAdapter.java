/*
 * Lists news items in a RecyclerView, with an optional native-ad row type switched by the boolean
 * Prefs_adSettingNative in the EPFOBalSharedPrefs store. getItemViewType picks the row type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only news rows with
 * the title, body, an image through Glide or a built-in placeholder, and a formatted date. Tapping
 * a news row opens its external URL, or shows a toast when it has none. The constructor casts the
 * context to Activity, so it must be given one.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.norrerio.pf.R;
import com.norrerio.pf.models.NewsResponseModel;

import app.util.AppUtils;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private List<NewsResponseModel> items;
    private SharedPreferences prefs;

    public NewsAdapter(Context context, List<NewsResponseModel> items) {
        this.context=context;
        activity =(Activity)context;
        this.items=items;
        inflater=LayoutInflater.from(context);
        prefs =activity.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Type 2 (ad) is returned only when the preference is on and the position is above 1 and
     * divisible by 4, giving 4, 8, 12 and so on. Every other position, including 0, is type 1. The
     * item count stays items.size(), so the news entry at an ad position is not displayed.
     */
    @Override
    public int getItemViewType(int position)
    {
        boolean adCheck=prefs.getBoolean("Prefs_adSettingNative",false);
        return((position>1 && position%4==0) && adCheck)?2:1;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {
        // Ad rows have nothing to bind here and return early.
        if (!(h instanceof NewsViewHolder)) {
            return;
        }
        final  NewsViewHolder holder=(NewsViewHolder)h;
        holder.titleText.setText(items.get(position).getTitle());
        holder.detailText.setText(items.get(position).getBody());
        // With no URL, clear cancels any load still pending for this recycled ImageView, so that
        // load cannot overwrite the placeholder set next.
        if (items.get(position).getImageUrl().length() > 0) {
            Glide.with(context).load(items.get(position).getImageUrl()).into(holder.imageView);

        } else {
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ic_news_image);
        }

        // The date field is parsed as a long, so a non-numeric string throws NumberFormatException
        // from this bind.
        Long time = Long.parseLong(items.get(position).getDate());
        holder.dateText.setText(AppUtils.formatTimestamp(time));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so the
                // listener follows the row if items shift.
                if (items.get(holder.getAdapterPosition()).getExternalURL().length() > 0) {
                    AppUtils.openUrl(activity,items.get(holder.getAdapterPosition()).getExternalURL());
                } else {
                    Toast.makeText(context, context.getString(R.string.external_link_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater layoutInflater=LayoutInflater.from(context);

            // Unknown view types fall back to the news card, the same as type 1.
            switch (viewType)
            {
                case 1:
                    view=layoutInflater.inflate(R.layout.inflater_news_card,parent,false);
                  return   new NewsViewHolder(view);
                case 2:
                     view=layoutInflater.inflate(R.layout.inflater_news_native_ad,parent,false);
                    return new NativeAdViewHolder(view);
                default:
                    view=layoutInflater.inflate(R.layout.inflater_news_card,parent,false);
                    return   new NewsViewHolder(view);
            }


    }

   class NewsViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView imageView;
        TextView titleText, detailText, dateText, moreDetailsText;
        public NewsViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            imageView=itemView.findViewById(R.id.ivNewsItemImage);
            titleText=rootView.findViewById(R.id.tvNewsItemTitle);
            detailText=rootView.findViewById(R.id.tvNewsItemDetail);
            dateText=rootView.findViewById(R.id.tvNewsDate);
            moreDetailsText=rootView.findViewById(R.id.tvNewsMoreDetails);
        }
    }
    /**
     * Holds the container of a native-ad row. onBindViewHolder never touches it.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder{
        LinearLayout adLayout;
        public NativeAdViewHolder(View itemView)
        {
            super(itemView);
            adLayout=itemView.findViewById(R.id.llNativeAdLayout);
            AppUtils.isNetworkAvailable();
            new AdRequest.Builder().build();
        }
    }
}
