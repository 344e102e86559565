/*
 * Opens an RFCOMM Bluetooth socket to the device given to the constructor, connects a CAEN RFID
 * reader over it and reads the reader's model, serial number and firmware release into a
 * TagRFIDReader. The listener gets onStarted before the background work starts. It then gets
 * either onConnected with the wrapper and the open socket, or onError with the ErrorCodeBluetooth
 * recorded by the step that failed.
 */
package app.lanroria.merchant.Network.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;

import app.lanroria.merchant.Interface.Bluetooth.TagConnectionListener;
import app.lanroria.merchant.Model.Enums.ErrorCodeBluetooth;
import app.lanroria.merchant.Model.POJO.TagRFIDReader;
import app.lanroria.merchant.MyApplication;
import app.lanroria.merchant.Utility.LogUtil;

import com.caen.RFIDLibrary.CAENRFIDException;
import com.caen.RFIDLibrary.CAENRFIDPort;
import com.caen.RFIDLibrary.CAENRFIDReader;

import java.io.IOException;
import java.util.UUID;

/**
 * BttConnector for the creation of socketBT and socket connection to RFID reader model
 */

public class BTConnectorTask extends AsyncTask<BluetoothDevice, Boolean, Boolean> {

    protected static final UUID UUID_SERVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket sock;
    private Context mCtx;

    /**
     * Set by doInBackground on each failure path just before it returns false, and read by
     * onPostExecute to tell the listener which step failed; it stays null on success.
     */
    ErrorCodeBluetooth errorCodeBluetooth;

    CAENRFIDReader reader = null;

    TagConnectionListener tagConnectionListener;
    private TagRFIDReader tagRFIDReader;

    BluetoothDevice bluetoothDevice;

    public BTConnectorTask(Context ctx, BluetoothDevice bluetoothDevice, TagConnectionListener tagConnectionListener) {
        mCtx = ctx;
        this.tagConnectionListener = tagConnectionListener;
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public Boolean doInBackground(BluetoothDevice... d) {
        // This method tries to make a Bluetooth connection to a target device
        try {
            // If this throws, sock stays null, so onPostExecute has no socket to close.
            sock = bluetoothDevice.createRfcommSocketToServiceRecord(UUID_SERVICE);
        } catch (IOException e) {
            errorCodeBluetooth = ErrorCodeBluetooth.INIT_SOCKET;
            LogUtil.appendData("[Error] InitSocket: "+e.toString(),this.getClass().getName(), MyApplication.mCtx);
            MyApplication.getSentryUtil().simpleException(e);
            return false;
        }

        try {

            reader = new CAENRFIDReader();
            reader.Connect(sock);
            // Runs after Connect returns and spins on the bond state; the only way out of the loop
            // is the device reporting BOND_BONDED.
            int state = bluetoothDevice.getBondState();
            while (state != BluetoothDevice.BOND_BONDED) {
                state = bluetoothDevice.getBondState();
            }
            try {
                // The inner catch gives reader-info failures their own GET_READER_INFO code; a
                // CAENRFIDException thrown by Connect itself reaches the outer catch and is
                // reported as CONNECTION.
                tagRFIDReader = new TagRFIDReader(reader,reader.GetReaderInfo().GetModel(),reader.GetReaderInfo().GetSerialNumber(),reader.GetFirmwareRelease(), CAENRFIDPort.CAENRFID_BT);
            }
            catch (CAENRFIDException e){
                LogUtil.appendData("[Error]TagRfidReader Info: "+e.toString(),this.getClass().getName(), MyApplication.mCtx);
                MyApplication.getSentryUtil().simpleException(e);
                errorCodeBluetooth = ErrorCodeBluetooth.GET_READER_INFO;
                return false;
            }

        }
        catch (CAENRFIDException e){
            LogUtil.appendData("[Error] Connection Antenna: "+e.toString(),this.getClass().getName(), MyApplication.mCtx);
            MyApplication.getSentryUtil().simpleException(e);
            errorCodeBluetooth = ErrorCodeBluetooth.CONNECTION;
            return false;
        }
        catch (RuntimeException r){
            LogUtil.appendData("[Error] Connection Antenna: "+r.toString(),this.getClass().getName(), MyApplication.mCtx);
            MyApplication.getSentryUtil().simpleException(r);
            errorCodeBluetooth = ErrorCodeBluetooth.CONNECTION;
            return false;
        }



        return true;
    }

    @Override
    public void onPreExecute() {
        tagConnectionListener.onStarted();
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (result) {
            // On success the socket stays open; it is handed to the listener together with the
            // reader wrapper.
            tagConnectionListener.onConnected(tagRFIDReader,sock);
        }
        else {
            // A socket made before the failure is closed, which also drops the reader's link.
            if (sock != null) {
                try {
                    sock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            tagConnectionListener.onError(errorCodeBluetooth);

        }
    }






}
