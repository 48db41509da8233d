package com.jalraria.mobiledetective.data;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter for a form's list box: the items are QueryOptions, shown by their labels.
 */
public final class ListItemAdapter extends ArrayAdapter {

    public ListItemAdapter(Context context, List items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
