/*
 * Pairs a username and password that Gson writes under the JSON keys "username" and "password",
 * both set at construction.
 */
package app.lanroria.merchant.Model.DTO;

import com.google.gson.annotations.SerializedName;

public class UserLoginDTO {
    @SerializedName("username")
    String username;

    @SerializedName("password")
    String password;

    public UserLoginDTO(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
