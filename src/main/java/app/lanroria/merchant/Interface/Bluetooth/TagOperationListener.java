/*
 * Start, finish and error callbacks for a tag operation whose failure is reported as a Bluetooth
 * error code.
 */
package app.lanroria.merchant.Interface.Bluetooth;

import app.lanroria.merchant.Model.Enums.ErrorCodeBluetooth;

public interface TagOperationListener {
    void onStarted();
    void onFinish();
    void onError(ErrorCodeBluetooth errorCode);
}
