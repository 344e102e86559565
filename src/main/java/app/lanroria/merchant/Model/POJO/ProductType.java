/*
 * Gson builds a product type from "id", "displayName" and a nested "fleet". As a Parcelable it
 * writes and reads the same three values in the same order: a long, then a string, then the fleet
 * as a nested Parcelable. A new field must be added at the same place in both methods.
 */
package app.lanroria.merchant.Model.POJO;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A kind of product that RFID tags are tied to, owned by a fleet.
 */
public class ProductType implements Parcelable {
    @SerializedName("id")
    long id;

    @SerializedName("displayName")
    String displayName;

    @SerializedName("fleet")
    Fleet fleet;

    protected ProductType(Parcel in) {
        id = in.readLong();
        displayName = in.readString();
        // Fleet's class loader lets Parcel find Fleet's CREATOR, and a null fleet written by
        // writeParcelable comes back as null.
        fleet = in.readParcelable(Fleet.class.getClassLoader());
    }

    public static final Creator<ProductType> CREATOR = new Creator<ProductType>() {
        @Override
        public ProductType createFromParcel(Parcel in) {
            return new ProductType(in);
        }

        @Override
        public ProductType[] newArray(int size) {
            return new ProductType[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Fleet getFleet() {
        return fleet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(displayName);
        dest.writeParcelable(fleet, flags);
    }
}
