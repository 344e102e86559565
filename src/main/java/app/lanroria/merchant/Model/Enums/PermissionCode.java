/*
 * Names the permissions a user can hold, with each constant tied to its wire string in two places.
 * SerializedName tells Gson which JSON string maps to which constant, and stringValue carries the
 * same text for use in code through toString and getStringValue. The two copies are independent,
 * so when a constant is added or renamed both have to be kept equal by hand.
 */
package app.lanroria.merchant.Model.Enums;

import com.google.gson.annotations.SerializedName;

public enum PermissionCode {
    @SerializedName("superuser")
    SUPERUSER("superuser"),
    @SerializedName("user")
    USER("user"),
    @SerializedName("customer")
    CUSTOMER("customer"),
    @SerializedName("user-balance")
    USER_BALANCE("user-balance"),
    @SerializedName("order")
    ORDER("order"),
    @SerializedName("order-create")
    ORDER_CREATE("order-create"),
    @SerializedName("refill")
    REFILL("refill"),
    @SerializedName("refill-remote")
    REFILL_REMOTE("refill-remote"),
    @SerializedName("placement-site-view")
    PLACEMENT_SITE_VIEW("placement-site-view"),
    @SerializedName("placement-site-write")
    PLACEMENT_SITE_WRITE("placement-site-write"),
    @SerializedName("performance")
    PERFORMANCE("performance"),
    @SerializedName("fridge")
    FRIDGE("fridge"),
    @SerializedName("fridge-edit")
    FRIDGE_EDIT("fridge-edit"),
    @SerializedName("fridge-global-maintenance")
    FRIDGE_GLOBAL_MAINTENANCE("fridge-global-maintenance"),
    @SerializedName("fridge-ff-maintenance")
    FRIDGE_FF_MAINTENANCE("fridge-ff-maintenance"),
    @SerializedName("fridge-commands")
    FRIDGE_COMMANDS("fridge-commands"),
    @SerializedName("fridge-unbind")
    FRIDGE_UNBIND("fridge-unbind"),
    @SerializedName("user-multi-fleet")
    USER_MULTI_FLEET("user-multi-fleet"),
    @SerializedName("refill-override")
    REFILL_OVERRIDE("refill-override"),
    @SerializedName("product-read")
    PRODUCT_READ("product-read"),
    @SerializedName("product-write")
    PRODUCT_WRITE("product-write");

    /**
     * Wire text for the constant, set once from the constructor argument.
     */
    private String stringValue;

    PermissionCode(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * Returns the wire text instead of the constant name, so USER_BALANCE prints as user-balance;
     * code that needs the constant name has to call name().
     */
    @Override
    public String toString() {
        return stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    /**
     * Each enum constant is one shared instance, so this changes the text for that constant across
     * the whole process. Gson's mapping, which comes from SerializedName, is unaffected.
     */
    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }
}
