/*
 * Checks whether the device's Bluetooth adapter exists and is switched on. The static variant also
 * sends the system request to switch it on, and the answer reaches the activity's onActivityResult
 * under the caller's request code.
 */
package app.lanroria.merchant.Utility;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

public class BluetoothUtil {

    /**
     * False covers both a missing adapter and one that is off, and in both cases the enable
     * request has already been launched. So false means "request sent", not "Bluetooth is now on".
     */
    public static boolean isEnableBluetoothWithIntent(Activity activity, int REQUEST_ENABLE) {
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            /*accendo bluetooth*/
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE);
            return false;
        }else{
            return true;
        }
    }

    /**
     * Same test as the static method, but it launches nothing, and as an instance method it needs
     * a BluetoothUtil object to call.
     */
    public boolean isEnableBluetooth(Context ctx) {
        BluetoothManager bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return false;
        }else{
            return true;
        }
    }

}
