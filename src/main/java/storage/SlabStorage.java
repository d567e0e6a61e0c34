package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norrerio.pf.models.IncomeTaxSlabResponseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The last tax slabs fetched, one per financial year, kept on the phone for use without a
 * network.
 */
public class SlabStorage {

    private final SharedPreferences prefs;

    private final Gson gson = new Gson();

    public SlabStorage(Context context) {
        prefs = context.getSharedPreferences("IncomeTaxSlabs", Context.MODE_PRIVATE);
    }

    /**
     * Replaces the stored slab of the same financial year.
     */
    public void saveSlab(IncomeTaxSlabResponseModel slab) {
        prefs.edit().putString(slab.getFY(), gson.toJson(slab)).apply();
    }

    /**
     * The stored slabs by financial year, oldest first; null when none is stored.
     */
    public List<IncomeTaxSlabResponseModel> getSlabs() {
        Map<String, ?> stored = new TreeMap<>(prefs.getAll());
        if (stored.isEmpty()) {
            return null;
        }
        List<IncomeTaxSlabResponseModel> slabs = new ArrayList<>();
        for (Object json : stored.values()) {
            slabs.add(gson.fromJson(String.valueOf(json), IncomeTaxSlabResponseModel.class));
        }
        return slabs;
    }
}
