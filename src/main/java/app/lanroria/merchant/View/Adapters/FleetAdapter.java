/*
 * Shows each Fleet in arr_fleet as a row holding its name, reusing recycled row views through a
 * ViewHolder stored in the view's tag. The list can be swapped with setArr_fleet.
 */
package app.lanroria.merchant.View.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.lanroria.merchant.Model.POJO.Fleet;
import app.lanroria.merchant.R;

import java.util.ArrayList;

public class FleetAdapter extends BaseAdapter {
    private Context ctx;
    private ArrayList<Fleet> arr_fleet;
    private LayoutInflater inflater;

    public FleetAdapter(Context ctx,ArrayList<Fleet> arr_fleet) {
        this.inflater = LayoutInflater.from(ctx);
        this.arr_fleet = arr_fleet;
        this.ctx = ctx;
    }

    class ViewHolder{
        TextView txt_name;
    }

    @Override
    public int getCount() {
        return arr_fleet.size();
    }

    @Override
    public Object getItem(int position) {
        return arr_fleet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a fleet only while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_fleet,parent,false);

            // getting views
            holder.txt_name = convertView.findViewById(R.id.txt_name);

            // set holder
            convertView.setTag(holder);
        }else{
            // A recycled view already carries its holder from the branch above, so the view
            // lookups are not repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        // filling
        Fleet fleet = arr_fleet.get(position);
        holder.txt_name.setText(fleet.getName());


        return convertView;
    }

    public ArrayList<Fleet> getArr_fleet() {
        return arr_fleet;
    }

    public void setArr_fleet(ArrayList<Fleet> arr_fleet) {
        // Only the reference changes; observers are not notified, so displayed rows update only
        // after notifyDataSetChanged is called.
        this.arr_fleet = arr_fleet;
    }
}
