/*
 * Callbacks for an inventory scan, with a start notice, a call for each found tag, a finish notice
 * and an error code.
 */
package app.lanroria.merchant.Interface.Bluetooth;

import app.lanroria.merchant.Model.Enums.ErrorCodeBluetooth;
import app.lanroria.merchant.Model.POJO.RFIDTag;

public interface TagInventoryListener {
    void onInvetoryStarted();
    void onFoundTag(RFIDTag rfidTag);
    void onInventoryFinished();
    void onInventoryError(ErrorCodeBluetooth error);
}
