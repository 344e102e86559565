package app.lanroria.merchant.Model.POJO;

import android.os.Parcel;
import android.os.Parcelable;

import app.lanroria.merchant.Model.DTO.RfidResponseDTO;

import com.caen.RFIDLibrary.CAENRFIDException;
import com.caen.RFIDLibrary.CAENRFIDNotify;
import com.caen.RFIDLibrary.CAENRFIDTag;

/**
 * A tag found by an inventory: its EPC and TID as hex strings, the signal strength and, once
 * looked up, the product it is tied to.
 */
public class RFIDTag implements Parcelable {

    /**
     * Tries of a tag memory read or write before it is given up.
     */
    static final int RETRIES = 3;

    String id;
    short rssi;
    byte[] tid;
    RfidResponseDTO rfidResponseDTO;

    public RFIDTag(CAENRFIDNotify notify, String id, short rssi) {
        this.id = id;
        this.rssi = rssi;
    }

    protected RFIDTag(Parcel in) {
        id = in.readString();
        rssi = (short) in.readInt();
        tid = in.createByteArray();
        rfidResponseDTO = in.readParcelable(RfidResponseDTO.class.getClassLoader());
    }

    public static final Creator<RFIDTag> CREATOR = new Creator<RFIDTag>() {
        @Override
        public RFIDTag createFromParcel(Parcel in) {
            return new RFIDTag(in);
        }

        @Override
        public RFIDTag[] newArray(int size) {
            return new RFIDTag[size];
        }
    };

    public String getId() {
        return id;
    }

    public byte[] getTid() {
        return tid;
    }

    public void setTid(byte[] tid) {
        this.tid = tid;
    }

    public String getTidString() {
        return toHexString(tid);
    }

    public RfidResponseDTO getRfidResponseDTO() {
        return rfidResponseDTO;
    }

    public void setRfidResponseDTO(RfidResponseDTO rfidResponseDTO) {
        this.rfidResponseDTO = rfidResponseDTO;
    }

    /**
     * Upper-case hex, two digits a byte; null or no bytes give "".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                hex.append(String.format("%02X", b));
            }
        }
        return hex.toString();
    }

    /**
     * The four bytes of value, most significant first.
     */
    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Reads length bytes of a memory bank of the tag; null when every try failed.
     */
    public static byte[] ReadWithRetry(CAENRFIDTag tag, short bank, short address, short length) {
        for (int i = 0; i < RETRIES; i++) {
            try {
                return tag.GetSource().ReadTagData_EPC_C1G2(tag, bank, address, length);
            } catch (CAENRFIDException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes data to a memory bank of the tag; throws the last failure when every try failed.
     */
    public static void WriteWithRetry(CAENRFIDTag tag, short bank, short address, byte[] data) throws CAENRFIDException {
        for (int i = 1; ; i++) {
            try {
                tag.GetSource().WriteTagData_EPC_C1G2(tag, bank, address, (short) data.length, data);
                return;
            } catch (CAENRFIDException e) {
                if (i == RETRIES) throw e;
            }
        }
    }

    /**
     * Same as above, for a tag whose memory is locked behind the access password.
     */
    public static void WriteWithRetry(CAENRFIDTag tag, short bank, short address, byte[] data, int password) throws CAENRFIDException {
        for (int i = 1; ; i++) {
            try {
                tag.GetSource().WriteTagData_EPC_C1G2(tag, bank, address, (short) data.length, data, password);
                return;
            } catch (CAENRFIDException e) {
                if (i == RETRIES) throw e;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(rssi);
        dest.writeByteArray(tid);
        dest.writeParcelable(rfidResponseDTO, flags);
    }
}
