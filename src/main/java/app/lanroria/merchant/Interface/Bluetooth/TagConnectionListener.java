/*
 * Callbacks for a Bluetooth RFID reader connection: a start notice, the connected reader handed
 * over with its socket, and an error code.
 */
package app.lanroria.merchant.Interface.Bluetooth;

import android.bluetooth.BluetoothSocket;

import app.lanroria.merchant.Model.Enums.ErrorCodeBluetooth;
import app.lanroria.merchant.Model.POJO.TagRFIDReader;

public interface TagConnectionListener {
    void onStarted();
    void onConnected(TagRFIDReader reader, BluetoothSocket socket);
    void onError(ErrorCodeBluetooth errorCode);
}
