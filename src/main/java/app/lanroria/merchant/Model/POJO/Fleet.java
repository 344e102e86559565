/*
 * Holds a fleet's id and name, which Gson fills from "id" and "name" or which are rebuilt from a
 * Parcel.
 */
package app.lanroria.merchant.Model.POJO;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A fleet (merchant) that users, product types and tagged products belong to.
 */
public class Fleet implements Parcelable {
    @SerializedName("id")
    long id;

    @SerializedName("name")
    String name;

    /**
     * Must read in the order writeToParcel writes, long then string, or the fields come back
     * shifted.
     */
    protected Fleet(Parcel in) {
        id = in.readLong();
        name = in.readString();
    }

    /**
     * Android finds this static CREATOR by name to rebuild a Fleet, including one nested in
     * ProductType.
     */
    public static final Creator<Fleet> CREATOR = new Creator<Fleet>() {
        @Override
        public Fleet createFromParcel(Parcel in) {
            return new Fleet(in);
        }

        @Override
        public Fleet[] newArray(int size) {
            return new Fleet[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }
}
