/*
 * Gson fills the user from the auth reply's fields, including the fleet and the list of permission
 * codes; the only logic is the permission check.
 */
package app.lanroria.merchant.Model.POJO;

import app.lanroria.merchant.Model.Enums.PermissionCode;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The signed-in user, as the auth reply gives it.
 */
public class User {
    @SerializedName("firstName")
    String firstName;

    @SerializedName("lastName")
    String lastName;

    @SerializedName("email")
    String email;

    @SerializedName("username")
    String username;

    @SerializedName("role")
    String role;

    @SerializedName("fleet")
    Fleet fleet;

    @SerializedName("permissions")
    ArrayList<PermissionCode> permissions;

    public boolean hasPermission(PermissionCode permissionCode) {
        // A reply without "permissions" leaves the list null, which counts as no permission
        // instead of throwing; contains compares enum constants, so a duplicate code changes
        // nothing.
        return permissions != null && permissions.contains(permissionCode);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getRole() {
        return role;
    }

    public Fleet getFleet() {
        return fleet;
    }
}
