package app.lanroria.merchant.Model.DTO;

import app.lanroria.merchant.Model.POJO.User;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of login and refresh: the session token and the signed-in user.
 */
public class AuthResponseDTO {
    @SerializedName("token")
    String token;

    @SerializedName("user")
    User user;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
