/*
 * Runs a continuous RFID inventory on a reader that is already connected, until another thread
 * calls setmRunning(false). Each tag with a new, non-blank TID is reported once. doInBackground
 * sets up Source_0, registers this object as the reader's event listener and starts a timer that
 * restarts an event inventory every 500 ms, then waits. The reader delivers tags to
 * CAENRFIDTagNotify, which records them in rfidTagHashMap and publishes them to the listener on
 * the UI thread. The memory read, write and lock helpers are separate and are not called by the
 * inventory loop.
 */
package app.lanroria.merchant.Network.Bluetooth;

import android.os.AsyncTask;
import android.util.Log;

import app.lanroria.merchant.Interface.Bluetooth.TagInventoryListener;
import app.lanroria.merchant.Model.POJO.RFIDTag;
import app.lanroria.merchant.Model.POJO.TagRFIDReader;
import app.lanroria.merchant.MyApplication;
import app.lanroria.merchant.Utility.LogUtil;

import com.caen.RFIDLibrary.CAENRFIDEvent;
import com.caen.RFIDLibrary.CAENRFIDEventListener;
import com.caen.RFIDLibrary.CAENRFIDException;
import com.caen.RFIDLibrary.CAENRFIDLogicalSource;
import com.caen.RFIDLibrary.CAENRFIDLogicalSourceConstants;
import com.caen.RFIDLibrary.CAENRFIDNotify;
import com.caen.RFIDLibrary.CAENRFIDReader;
import com.caen.RFIDLibrary.CAENRFIDTag;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * InventoryTask for take locker tag multiple
 */

public class InventoryTask extends AsyncTask<TagRFIDReader, Object, Void> implements CAENRFIDEventListener{

    /**
     * Default value returned by getPsw; the tag helpers take their own psw argument and do not
     * read this field.
     */
    private String psw = "12341111";

    /**
     * Keyed by TID hex string, so each tag is published only once per task, however many inventory
     * rounds see it.
     */
    HashMap<String, RFIDTag> rfidTagHashMap;

    /**
     * Volatile because another thread clears it while doInBackground spins on it; the loop must
     * see that change.
     */
    private volatile boolean mRunning = false;

    TagRFIDReader tagRFIDReader;

    CAENRFIDReader reader = null;
    CAENRFIDLogicalSource logicalSource = null;

    TagInventoryListener tagInventoryListener;

    public InventoryTask(TagRFIDReader tagRFIDReader, TagInventoryListener tagInventoryListener) {
        this.tagRFIDReader = tagRFIDReader;
        this.rfidTagHashMap = new HashMap<>();
        this.tagInventoryListener = tagInventoryListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        setmRunning(true);
        tagInventoryListener.onInvetoryStarted();
    }

    @Override
    public Void doInBackground(TagRFIDReader... tagRFIDReaders) {
        reader = tagRFIDReader.getReader();

        try {
            // If a call before initTimerReader throws, the catch logs it and the task ends at
            // once: no timer starts and the listener gets onInventoryFinished without any tags.
            logicalSource = reader.GetSource("Source_0");

            reader.SetPower(25);

            /*
                Selected == All: It will look for a tag in every state.
                Removes a possible filter!
            */
            logicalSource.SetSelected_EPC_C1G2(
                    CAENRFIDLogicalSourceConstants.EPC_C1G2_All_SELECTED);

            reader.addCAENRFIDEventListener(this);
            initTimerReader();
            // Busy-waits until setmRunning(false); tags arrive meanwhile through
            // CAENRFIDTagNotify, not through this loop.
            while (ismRunning()) {
            }
            // The timer is cancelled before the final abort, so no further round can be started
            // after it.
            if(_timer != null){
                _timer.cancel();
                _timer.purge();
                _timer = null;
            }

            reader.removeCAENRFIDEventListener(this);
            reader.InventoryAbort();

        }
        catch (CAENRFIDException e){
            e.printStackTrace();
            LogUtil.appendData("[Error] LogicalSource setup: "+e.toString(),this.getClass().getName(), MyApplication.mCtx);
        }

        return null;
    }

    Timer _timer;

    /**
     * The first run comes after 250 ms, then one every 500 ms. Each run aborts any inventory in
     * progress and starts a new event-driven one with an empty mask. A failed abort is logged and
     * skips the restart for that tick.
     */
    public void initTimerReader() {
        _timer = new Timer();
        _timer.schedule(new TimerTask() {
            public void run() {
                try {
                    reader.InventoryAbort();

                    byte[] bitmask = new byte[0];
                    short index = 0x0000;
                    short mask_bit_length = 0x0000;
                    short flags = 0b000010000;

                    try {
                        logicalSource.EventInventoryTag(bitmask, index, mask_bit_length, flags);
                    }
                    catch (CAENRFIDException e){
                        e.printStackTrace();
                        LogUtil.appendData("[Error] LogicalSource EventInvetoryTag: "+e.toString(),getClass().getName(), MyApplication.mCtx);
                    }
                }
                catch (CAENRFIDException e){
                    e.printStackTrace();
                    LogUtil.appendData("[Error] Inventory Abort error: "+e.toString(),getClass().getName(), MyApplication.mCtx);
                }
            }
        }, 250, 500);
    }


    @Override
    public void onProgressUpdate(Object... values) {
        tagInventoryListener.onFoundTag((RFIDTag) values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        tagInventoryListener.onInventoryFinished();
    }

    @Override
    public void CAENRFIDTagNotify(CAENRFIDEvent caenrfidEvent) {

        Log.e("NOTIFY", caenrfidEvent.getData().size()+"");
        LogUtil.appendData("[Info] TAGS Found: "+caenrfidEvent.getData().size(),this.getClass().getName(), MyApplication.mCtx);

        for (CAENRFIDNotify t : caenrfidEvent.getData()) {

            RFIDTag tag = new RFIDTag(t, RFIDTag.toHexString(t.getTagID()), t.getRSSI());
            tag.setTid(t.getTID());

            Log.e("TAGINFO", "[Info For] TAG Found: "+ tag.getTidString() + " EPC: " + tag.getId()+"");
            LogUtil.appendData("[Info For] TAG Found: "+ tag.getTidString(),this.getClass().getName(), MyApplication.mCtx);

            if (rfidTagHashMap.containsKey(tag.getTidString())) {

            } else if (tag.getTidString().trim().isEmpty()) {

            } else {
                rfidTagHashMap.put(tag.getTidString(), tag);
                this.publishProgress(tag);
            }
        }

    }

    public HashMap<String, RFIDTag> getRfidTagHashMap() {
        return rfidTagHashMap;
    }

    public void setRfidTagHashMap(HashMap<String, RFIDTag> rfidTagHashMap) {
        this.rfidTagHashMap = rfidTagHashMap;
    }


    /**
     * Reads six chunks from bank 2 at offsets 4 + 2j, that is 4, 6, and so on up to 14, keeping
     * the first two bytes of each reply. A failed read leaves its two bytes at zero. The array is
     * stored on rfidTag and true is returned only if at least one read gave non-blank hex.
     */
    public boolean readTiD(CAENRFIDTag tag, RFIDTag rfidTag) {

        short bank = 2;//tid
        short num_words = 0x00002;

        byte[] data;
        boolean[] errorWords = new boolean[6];

        byte[] tid = new byte[12];
        for(int i = 0; i < 6; i++){
            tid[i*2] = 0;
            tid[i*2+1] = 0;
            errorWords[i] = false;
        }

        StringBuilder stringBuffer = new StringBuilder();
        for(int j = 0; j < 6; j++) {

            data = RFIDTag.ReadWithRetry(tag, bank, (short)(bank * 2 + j * 2), num_words);
            if(data != null) {
                tid[j * 2] = data[0];
                tid[j * 2 + 1] = data[1];
                stringBuffer.append(RFIDTag.toHexString(new byte[]{tid[j * 2], tid[j * 2 + 1]}));
            }
            else{
                errorWords[j] = true;
            }
        }

        if(!stringBuffer.toString().trim().isEmpty()) {
            rfidTag.setTid(tid);
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Writes rfidTag's TID bytes into bank 1 at offset 4 (bank * 2). A non-blank epc is parsed as
     * hexadecimal, so a string that is not hex, or is above 7FFFFFFF, throws
     * NumberFormatException.
     */
    public void writeTidOnEPC(CAENRFIDTag tag, RFIDTag rfidTag, String epc) throws CAENRFIDException {

        short bank = 2;//tid
        if(epc.trim().isEmpty()) {
            RFIDTag.WriteWithRetry(tag, (short)1, (short)(bank * 2), rfidTag.getTid());
        }
        else
        {
            RFIDTag.WriteWithRetry(tag, (short)1, (short)(bank * 2), rfidTag.getTid(), Integer.valueOf(epc, 16));
        }
    }



    /**
     * Writes the same hex-parsed value to bank 0, first at offset 0 and then at offset 4. The
     * first failed write returns false. It then pauses one second before returning true, and an
     * interrupt during the pause returns false.
     */
    public boolean setPswToTag(CAENRFIDTag tag,String psw) {

        try {
            RFIDTag.WriteWithRetry(tag, (short)0, (short)0, RFIDTag.intToByteArray(Integer.valueOf(psw, 16)));
        }
        catch (CAENRFIDException e){
            e.printStackTrace();
            return false;
        }
        try {
            RFIDTag.WriteWithRetry(tag, (short)0, (short)4, RFIDTag.intToByteArray(Integer.valueOf(psw, 16)));
        }
        catch (CAENRFIDException e){
            e.printStackTrace();
            return false;
        }
        try {
            Thread.sleep(1000);
            return true;

        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the logical source passed in, not the task's field, together with the fixed lock value
     * and the hex-parsed psw. It then waits two seconds, and a failure or an interrupt returns
     * false.
     */
    public boolean lockEPCAccessibleOnSecure(CAENRFIDLogicalSource logicalSource, CAENRFIDTag tag,String psw) {

        try {
            logicalSource.LockTag_EPC_C1G2(tag, 49184, Integer.valueOf(psw, 16));
        }
        catch (CAENRFIDException e){
            e.printStackTrace();
            return false;
        }
        try {
            Thread.sleep(2000);
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }



    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public boolean ismRunning() {
        return mRunning;
    }

    public void setmRunning(boolean mRunning) {
        this.mRunning = mRunning;
    }

}
