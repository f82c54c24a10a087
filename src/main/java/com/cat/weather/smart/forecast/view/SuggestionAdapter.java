/*
 * Feeds an autocomplete field with city-name suggestions plus one extra footer row that shows an
 * icon instead of text. The list given to the constructor is the ArrayAdapter's backing list and
 * is also kept as items. A shallow copy made at construction serves as the full set the filter
 * searches. Filtering keeps the entries whose lower-cased text starts with the lower-cased input.
 * Publishing replaces the adapter contents with those matches through clear and add, which also
 * rewrites items.
 */
package com.cat.weather.smart.forecast.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.cat.weather.smart.forecast.R;

import java.util.ArrayList;

public class SuggestionAdapter extends ArrayAdapter<String> {
    private final String MY_DEBUG_TAG = "CustomerAdapter";
    private ArrayList<String> items;
    private ArrayList<String> itemsAll;
    private ArrayList<String> suggestions;
    private int viewResourceId;

    @Override
    public String getItem(int position) {
        return position == items.size() ? "1_footer" : items.get(position); // the extra last position is the footer
    }

    @Override
    public int getCount() {
        // One more than the data size, to make room for the footer; with no items the count is 1
        // and only the footer shows.
        return items.size() + 1;
    }

    public SuggestionAdapter(Context context, int viewResourceId, ArrayList<String> items) {
        super(context, viewResourceId, items);
        this.items = items;
        // Copied before any filtering, since clear and add later rewrite the shared list; entries
        // added to the caller's list afterward are not searched.
        this.itemsAll = (ArrayList<String>) items.clone();
        this.suggestions = new ArrayList<>();
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
        }

        // Both branches set the background and the visibility of both views, because a recycled
        // row may last have been the footer or a text row.
        if (position != items.size()) {
            v.setBackgroundResource(android.R.color.white);
            ((TextView) v.findViewById(R.id.text)).setText(items.get(position));
            v.findViewById(R.id.text).setVisibility(View.VISIBLE);
            v.findViewById(R.id.google_icon).setVisibility(View.GONE);
        } else {
            v.setBackgroundResource(android.R.color.transparent);
            v.findViewById(R.id.text).setVisibility(View.GONE);
            v.findViewById(R.id.google_icon).setVisibility(View.VISIBLE);
        }

        return v;

    }

    public String getFirstItem(){
        // Null when the current, possibly filtered, list is empty.
        return items.size() > 0 ? items.get(0) : null;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return (String) resultValue;
        }

        /**
         * Here you implement your results/suggestions and return it
         * with FilterResults object
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results;
            if (constraint != null) {
                // Each call fills and returns a new list, so results still being published on the UI
                // thread are not changed by the next pass.
                suggestions = new ArrayList<>();
                for (String item : itemsAll) {
                    // Case-insensitive prefix match; for example, input "lo" keeps "London" but
                    // not "Oslo".
                    if (item.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(item); // Stored your results in strings arraylist
                    }
                }
                // Now assign the values and count to the FilterResults
                // object
                results = new FilterResults();
                results.values = suggestions;
                results.count = suggestions.size();
            } else {
                // A null constraint yields a result with count 0, which publishResults treats as
                // no change.
                results = new FilterResults();
            }
            return results;
        }

        /**
         * Publish the results here (must be in the UI thread)
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<String> filteredList = (ArrayList<String>) results.values;

            // When nothing matches, the previous suggestions stay on screen rather than being
            // cleared.
            if (results != null && results.count > 0) {
                clear();

                for (String currentItem : filteredList) {
                    add(currentItem);
                }

                notifyDataSetChanged();
            }

        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }
}
