/*
 * Describes a product found by its RFID code. Gson fills the fields from the JSON keys named in
 * their SerializedName annotations, and Parcelable support lets the object be passed between
 * Android components. writeToParcel and the Parcel constructor must handle the fields in exactly
 * the same order and with the same types, because a Parcel holds no field names. The nested
 * product type and fleet are written as Parcelables themselves, so both of those classes have to
 * implement Parcelable.
 */
package app.lanroria.merchant.Model.DTO;

import android.os.Parcel;
import android.os.Parcelable;

import app.lanroria.merchant.Model.POJO.Fleet;
import app.lanroria.merchant.Model.POJO.ProductType;

import com.google.gson.annotations.SerializedName;

public class RfidResponseDTO implements Parcelable {
    @SerializedName("id")
    double id;

    /**
     * Timestamps are kept as the raw strings from the JSON and are not parsed anywhere in this
     * class.
     */
    @SerializedName("created")
    String created;

    @SerializedName("updated")
    String updated;

    @SerializedName("inserted")
    String inserted;

    @SerializedName("expiration")
    String expiration;

    @SerializedName("state")
    int state;

    @SerializedName("rfidCode")
    String rfidCode;

    @SerializedName("removed")
    String removed;

    @SerializedName("productType")
    ProductType productType;

    @SerializedName("userFleet")
    Fleet userFleet;

    /**
     * Reads the fields in the order writeToParcel wrote them: id, four timestamp strings, state,
     * rfidCode, removed, then productType and userFleet. Reordering either side shifts every later
     * read onto the wrong data.
     */
    protected RfidResponseDTO(Parcel in) {
        id = in.readDouble();
        created = in.readString();
        updated = in.readString();
        inserted = in.readString();
        expiration = in.readString();
        state = in.readInt();
        rfidCode = in.readString();
        removed = in.readString();
        // The class loader lets readParcelable find the nested class's CREATOR; a null that
        // writeParcelable wrote comes back as null.
        productType = in.readParcelable(ProductType.class.getClassLoader());
        userFleet = in.readParcelable(Fleet.class.getClassLoader());
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel and to allocate arrays
     * of them; it has to stay public, static and named CREATOR.
     */
    public static final Creator<RfidResponseDTO> CREATOR = new Creator<RfidResponseDTO>() {
        @Override
        public RfidResponseDTO createFromParcel(Parcel in) {
            return new RfidResponseDTO(in);
        }

        @Override
        public RfidResponseDTO[] newArray(int size) {
            return new RfidResponseDTO[size];
        }
    };

    public double getId() {
        return id;
    }

    public void setId(double id) {
        this.id = id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getInserted() {
        return inserted;
    }

    public void setInserted(String inserted) {
        this.inserted = inserted;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRfidCode() {
        return rfidCode;
    }

    public void setRfidCode(String rfidCode) {
        this.rfidCode = rfidCode;
    }

    public String getRemoved() {
        return removed;
    }

    public void setRemoved(String removed) {
        this.removed = removed;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public Fleet getUserFleet() {
        return userFleet;
    }

    public void setUserFleet(Fleet userFleet) {
        this.userFleet = userFleet;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel content includes no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(id);
        dest.writeString(created);
        dest.writeString(updated);
        dest.writeString(inserted);
        dest.writeString(expiration);
        dest.writeInt(state);
        dest.writeString(rfidCode);
        dest.writeString(removed);
        // The flags are passed on so the nested objects are written in the same context as this
        // one.
        dest.writeParcelable(productType, flags);
        dest.writeParcelable(userFleet, flags);
    }
}
