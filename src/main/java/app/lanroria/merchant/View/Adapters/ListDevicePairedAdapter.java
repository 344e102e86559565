/*
 * Lists Bluetooth devices, each row showing the device name above its MAC address, with a paired
 * icon only for paired devices.
 */
package app.lanroria.merchant.View.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.lanroria.merchant.Model.POJO.DeviceBluetooth;
import app.lanroria.merchant.R;

import java.util.ArrayList;

/**
 * Bluetooth device list. getCount and getItem read arr_devices, so after setItems the rows follow
 * the new list, not the one given to the superclass.
 */
public class ListDevicePairedAdapter extends ArrayAdapter<DeviceBluetooth> {
    private final Activity context;
    private ArrayList<DeviceBluetooth> arr_devices;

    public ListDevicePairedAdapter(Activity context, ArrayList<DeviceBluetooth> arr_devices) {
        // The superclass receives the same list instance that arr_devices first refers to.
        super(context, R.layout.adapter_list_device_paired,arr_devices);
        this.context=context;
        this.arr_devices = arr_devices;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        // Each call inflates a fresh row and ignores the recycled view passed in.
        View rowView=inflater.inflate(R.layout.adapter_list_device_paired, null,true);

        // grab views
        TextView txt_addr_name_dev = rowView.findViewById(R.id.txt_addr_name_dev_paired);
        ImageView img_icon_paired = rowView.findViewById(R.id.img_icon_paired);

        // Reads arr_devices rather than the superclass list, matching getCount and getItem.
        DeviceBluetooth device = arr_devices.get(position);
        txt_addr_name_dev.setText(device.getName() + "\n" + device.getMac());
        // GONE rather than INVISIBLE, so unpaired rows leave no empty space where the icon would
        // be.
        img_icon_paired.setVisibility(device.isPaired() ? View.VISIBLE : View.GONE);

        return rowView;
    }

    @Override
    public int getCount() {
        return arr_devices.size();
    }

    @Override
    public DeviceBluetooth getItem(int position) {
        return arr_devices.get(position);
    }

    public ArrayList<DeviceBluetooth> getItems() {
        return arr_devices;
    }

    public void setItems(ArrayList<DeviceBluetooth> arr_devices) {
        // Only the reference changes; no observer is notified here.
        this.arr_devices = arr_devices;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }
}
