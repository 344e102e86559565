/*
 * Lists scanned RFID tags with their TID and, when the tag's response names a product type, that
 * product's display name. The product name is colored by comparing the fleet stored in the tag's
 * response with the user's current fleet, which is taken from the shared preferences. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package app.lanroria.merchant.View.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.lanroria.merchant.Model.Enums.PermissionCode;
import app.lanroria.merchant.Model.POJO.RFIDTag;
import app.lanroria.merchant.MyApplication;
import app.lanroria.merchant.R;

import java.util.ArrayList;

public class TagRfidProductAdapter extends BaseAdapter {
    private Context ctx;
    private ArrayList<RFIDTag> arr_rfidtag;
    private LayoutInflater inflater;

    public TagRfidProductAdapter(Context ctx,ArrayList<RFIDTag> arr_rfidtag) {
        this.inflater = LayoutInflater.from(ctx);
        this.arr_rfidtag = arr_rfidtag;
        this.ctx = ctx;
    }

    class ViewHolder{
        TextView txt_tid;
        TextView txt_productname;
        ImageView img_delete;
    }

    @Override
    public int getCount() {
        return arr_rfidtag.size();
    }

    @Override
    public Object getItem(int position) {
        return arr_rfidtag.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated only when no view is recycled, so the holder's three lookups run once per row
        // view.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_tagrfidproduct,parent,false);

            // getting views
            holder.txt_tid = convertView.findViewById(R.id.txt_tid);
            holder.txt_productname = convertView.findViewById(R.id.txt_productname);
            holder.img_delete = convertView.findViewById(R.id.img_delete);

            // set holder
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // filling
        RFIDTag rfidtag = arr_rfidtag.get(position);
        // Every branch below sets the text, the color and the left drawable, so a recycled row
        // never keeps the styling of the tag it showed before.
        holder.txt_tid.setText(rfidtag.getTidString());
        if(rfidtag.getRfidResponseDTO() != null && rfidtag.getRfidResponseDTO().getProductType() != null){
            // verifico se il prodotto esiste per altra flotta
            if(rfidtag.getRfidResponseDTO().getUserFleet() != null){
                String fleetActual = null;
                // Users with the multi-fleet permission are compared against the fleet chosen in
                // preferences, and other users against the fleet on their own account. Either
                // fleet can be null, which leaves fleetActual null.
                if(MyApplication.myPreferencesUtil.getAuthData().getUser().hasPermission(PermissionCode.USER_MULTI_FLEET)) {
                    if (MyApplication.myPreferencesUtil.getFleet() != null)
                        fleetActual = String.valueOf(MyApplication.myPreferencesUtil.getFleet().getId());
                }else {
                    // se non ha multi flotta allora setto quella di questo utente
                    if (MyApplication.myPreferencesUtil.getAuthData().getUser().getFleet() != null)
                        fleetActual = String.valueOf(MyApplication.myPreferencesUtil.getAuthData().getUser().getFleet().getId());
                }

                if(fleetActual != null){
                    // Ids are compared as strings, so a tag fleet id 7 against a current fleet "7"
                    // counts as the same fleet.
                    if(!String.valueOf(rfidtag.getRfidResponseDTO().getUserFleet().getId()).equals(fleetActual)){
                        holder.txt_productname.setText(rfidtag.getRfidResponseDTO().getProductType().getDisplayName());
                        // A product registered under another fleet is shown in the warning yellow
                        // color with a warning icon before the name.
                        holder.txt_productname.setTextColor(ctx.getResources().getColor(R.color.warning_yellow));
                        Drawable icon = ctx.getResources().getDrawable(R.drawable.warning_icon_medium);
                        holder.txt_productname.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                    }else{
                        holder.txt_productname.setText(rfidtag.getRfidResponseDTO().getProductType().getDisplayName());
                        // Same fleet: the name uses the red color resource and has no icon.
                        holder.txt_productname.setTextColor(ctx.getResources().getColor(R.color.red));
                        holder.txt_productname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }else{
                    // With no current fleet to compare against, the name falls back to the plain
                    // red style.
                    holder.txt_productname.setText(rfidtag.getRfidResponseDTO().getProductType().getDisplayName());
                    holder.txt_productname.setTextColor(ctx.getResources().getColor(R.color.red));
                    holder.txt_productname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }else{
                // With no fleet in the response, the name also gets the plain red style.
                holder.txt_productname.setText(rfidtag.getRfidResponseDTO().getProductType().getDisplayName());
                holder.txt_productname.setTextColor(ctx.getResources().getColor(R.color.red));
                holder.txt_productname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }else{
            // With no response or no product type, an empty black name clears whatever the
            // recycled row showed.
            holder.txt_productname.setText("");
            holder.txt_productname.setTextColor(ctx.getResources().getColor(R.color.black));
            holder.txt_productname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        return convertView;
    }

    public ArrayList<RFIDTag> getArr_rfidtag() {
        return arr_rfidtag;
    }

    public void setArr_rfidtag(ArrayList<RFIDTag> arr_rfidtag) {
        // Replaces only the reference, without notifying observers.
        this.arr_rfidtag = arr_rfidtag;
    }
}
