/*
 * Retrofit endpoint declarations for authentication. The same auth path is used with POST to log
 * in with credentials and with PUT to send a refresh token, and both return an AuthResponseDTO; a
 * separate path requests a password reset.
 */
package app.lanroria.merchant.Interface.API;

import app.lanroria.merchant.Model.DTO.AuthResponseDTO;
import app.lanroria.merchant.Model.DTO.RecoverPasswordDTO;
import app.lanroria.merchant.Model.DTO.RefreshTokenDTO;
import app.lanroria.merchant.Model.DTO.UserLoginDTO;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface UserAPI {
    @POST("auth")
    Call<AuthResponseDTO> authUser(@Body UserLoginDTO userLoginDTO);

    @PUT("auth")
    Call<AuthResponseDTO> refreshToken(@Body RefreshTokenDTO request);

    @POST("auth/resetPassword")
    Call<JSONObject> recoverPassword(@Body RecoverPasswordDTO request);
}
