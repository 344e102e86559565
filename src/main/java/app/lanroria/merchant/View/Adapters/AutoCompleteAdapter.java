/*
 * Backs an autocomplete field with product types and filters them by display name. The shown list
 * is fullList, which getCount, getItem and getView read, while mOriginalValues keeps a copy of the
 * constructor's list as the source that every filter pass reads. ArrayFilter builds a new list in
 * performFiltering, and publishResults swaps it into fullList and then notifies the view.
 */
package app.lanroria.merchant.View.Adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.lanroria.merchant.Model.POJO.ProductType;
import app.lanroria.merchant.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<ProductType> implements Filterable {

    private ArrayList<ProductType> fullList;
    private ArrayList<ProductType> mOriginalValues; // Values to be filtered
    private AutoCompleteAdapter.ArrayFilter mFilter;
    private Activity activity;

    public AutoCompleteAdapter(Activity activity, List<ProductType> objects) {
        super(activity, R.layout.adapter_autocompleteproduct, objects);
        this.activity = activity;
        // The list passed in must be an ArrayList or this cast throws; it is also the same
        // instance handed to the superclass.
        this.fullList = (ArrayList<ProductType>)objects;
        // Copied so that replacing fullList with filter results never touches the unfiltered
        // source.
        mOriginalValues = new ArrayList<>(fullList);
    }

    @Override
    public int getCount() {
        return fullList.size();
    }

    @Override
    public ProductType getItem(int position) {
        return fullList.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on each call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.adapter_autocompleteproduct, null, true);

        // getting views
        TextView txt_name = rowView.findViewById(R.id.autoCompleteItem);

        ProductType productType = getItem(position);

        // EVENTUALE FLOTTA PRODOTTO
        if(productType.getFleet() != null) {
            String name_flotta = productType.getFleet().getName();
            txt_name.setText(Html.fromHtml("<b>" + productType.getDisplayName() + "</b>" + " " + "[" + name_flotta + "]"));
        }else{
            txt_name.setText(Html.fromHtml("<b>" + productType.getDisplayName() + "</b>"));
        }

        return rowView;
    }

    @Override
    public Filter getFilter() {
        // Created lazily on the first request and reused for every later filter request.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {

        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                synchronized (lock) {
                    mOriginalValues = new ArrayList<>(fullList); // saves the original data in mOriginalValues
                }
            }

            /********
             *
             *  If prefix is null or length is 0, returns the original values
             *
             *******/
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<ProductType> list = new ArrayList<>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                /********
                 *
                 *  Otherwise, keep the elements whose display name contains prefix ignoring the case
                 *
                 *******/
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<ProductType> values = mOriginalValues;
                int count = values.size();

                ArrayList<ProductType> newValues = new ArrayList<>(count);

                // Matching is a case-insensitive substring test, not a prefix test: the query "ab"
                // keeps "Cabin" because "cabin" contains "ab".
                for (int i = 0; i < count; i++) {
                    ProductType item = values.get(i);
                    if (item.getDisplayName().toLowerCase().contains(prefixString)) {
                        newValues.add(values.get(i));
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            //noinspection unchecked
            if(results.values != null) {
                // fullList now points to the list built by performFiltering, so getCount and
                // getItem follow the latest result.
                fullList = (ArrayList<ProductType>) results.values; // assigns result
            }else fullList = new ArrayList<>();
            // A zero count invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }


}
