package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The titles of an insurance plan's documents, one a row; an item is its title.
 */
public class DocumentAdapter extends ArrayAdapter<String> {

    public DocumentAdapter(Context context, List<String> titles) {
        super(context, android.R.layout.simple_list_item_1, titles);
    }
}
