/*
 * Request body that links a list of RFID codes to one product type within a fleet. Gson writes
 * each field under the JSON key in its SerializedName annotation, so renaming a Java field does
 * not change the wire format.
 */
package app.lanroria.merchant.Model.DTO;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AssociateRfidTDO {
    @SerializedName("rfidCodes")
    ArrayList<String> rfidCodes;

    @SerializedName("productTypeId")
    long productTypeId;

    @SerializedName("fleetId")
    String fleetId;

    /**
     * Stores the caller's list reference without copying it, so changes the caller makes to that
     * list afterwards appear in this request.
     */
    public AssociateRfidTDO(ArrayList<String> rfidCodes, long productTypeId, String fleetId) {
        this.rfidCodes = rfidCodes;
        this.productTypeId = productTypeId;
        this.fleetId = fleetId;
    }

    public ArrayList<String> getRfidCodes() {
        return rfidCodes;
    }

    public void setRfidCodes(ArrayList<String> rfidCodes) {
        this.rfidCodes = rfidCodes;
    }

    public double getProductTypeId() {
        return productTypeId;
    }

    public void setProductTypeId(long productTypeId) {
        this.productTypeId = productTypeId;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }
}
