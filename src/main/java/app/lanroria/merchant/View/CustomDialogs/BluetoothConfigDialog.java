/*
 * Lets the user pick a Bluetooth device: paired devices are listed first, then those that
 * discovery reports, and a tap finishes the activity with that BluetoothDevice as its result.
 * Listing waits until Bluetooth is on, either at once in onCreate or after the enable request
 * answers in onActivityResult; declining finishes without a result. The devices list and the
 * adapter's items grow together through addDevice, so a row's position indexes the matching
 * device.
 */
package app.lanroria.merchant.View.CustomDialogs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.lanroria.merchant.Model.POJO.DeviceBluetooth;
import app.lanroria.merchant.R;
import app.lanroria.merchant.Utility.BluetoothUtil;
import app.lanroria.merchant.View.Adapters.ListDevicePairedAdapter;

import java.util.ArrayList;

/**
 * Reader chooser: lists the paired devices and those that discovery finds, and returns the one
 * tapped as the extra "bluetoothDevice" with RESULT_OK.
 */
public class BluetoothConfigDialog extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code that onActivityResult matches to the answer of the enable-Bluetooth request.
     */
    public static final int REQUEST_ENABLE_BT = 4601;

    ListView list_devices;
    ListDevicePairedAdapter listDevicePairedAdapter;
    BluetoothAdapter bluetoothAdapter;
    // The devices behind the rows, in the same order.
    final ArrayList<BluetoothDevice> devices = new ArrayList<>();

    /**
     * Adds each device that discovery finds and that is not listed yet.
     */
    final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                // A found device may already be bonded, so its bond state sets the paired mark
                // instead of assuming it is unpaired.
                addDevice(device, device.getBondState() == BluetoothDevice.BOND_BONDED);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_config_dialog);
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        list_devices = findViewById(R.id.list_devices);
        listDevicePairedAdapter = new ListDevicePairedAdapter(this, new ArrayList<>());
        list_devices.setAdapter(listDevicePairedAdapter);
        list_devices.setOnItemClickListener(this);
        // Registered before any startDiscovery call so no found broadcast is missed; it is
        // unregistered in onDestroy.
        registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        // When this returns false, listing is left to onActivityResult with REQUEST_ENABLE_BT.
        if (BluetoothUtil.isEnableBluetoothWithIntent(this, REQUEST_ENABLE_BT)) {
            loadDevices();
        }
    }

    public void loadDevices() {
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            addDevice(device, true);
        }
        // Bonded devices are added before discovery starts, so a bonded device that discovery also
        // reports keeps its first row, marked paired.
        bluetoothAdapter.startDiscovery();
    }

    public void addDevice(BluetoothDevice device, boolean paired) {
        // Duplicates are matched by MAC address with a linear scan, and the early return keeps
        // devices and the adapter's items in the same length and order.
        for (BluetoothDevice listed : devices) {
            if (listed.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        listDevicePairedAdapter.getItems().add(new DeviceBluetooth(device.getName(), device.getAddress(), paired));
        // Needed because the adapter's list was changed directly; without it the ListView keeps
        // showing the old rows.
        listDevicePairedAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth left off: there is nothing to choose from.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                loadDevices();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // BluetoothDevice is Parcelable, so the chosen device goes into the result Intent as it
        // is.
        setResult(RESULT_OK, new Intent().putExtra("bluetoothDevice", devices.get(position)));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery runs on the adapter and goes on after this activity ends unless it is
        // cancelled.
        bluetoothAdapter.cancelDiscovery();
        unregisterReceiver(foundReceiver);
    }
}
