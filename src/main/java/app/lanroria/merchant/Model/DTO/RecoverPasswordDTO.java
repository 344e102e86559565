/*
 * Holds the one value that Gson writes under the JSON key "email".
 */
package app.lanroria.merchant.Model.DTO;

import com.google.gson.annotations.SerializedName;

public class RecoverPasswordDTO {
    @SerializedName("email")
    String email;

    public RecoverPasswordDTO(String email) {
        this.email = email;
    }
}
