/*
 * Carries a token that Gson writes under the JSON key "token".
 */
package app.lanroria.merchant.Model.DTO;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenDTO {
    @SerializedName("token")
    String token;

    public RefreshTokenDTO(String token) {
        this.token = token;
    }
}
