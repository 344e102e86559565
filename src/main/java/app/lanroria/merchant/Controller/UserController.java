/*
 * Handles login, logout, session expiry, token refresh and password recovery. The network methods
 * here count only status 201 as success. A 200 goes to onError with the mapped error and that
 * status, and a 201 with no body gives GENERIC and 999. Logout and session expiry both open
 * LoginActivity and close the current activity stack, but only logout clears the stored auth data
 * and fleet. refreshToken sends the stored token and saves the returned auth data.
 */
package app.lanroria.merchant.Controller;

import android.app.Activity;
import android.content.Intent;

import app.lanroria.merchant.Interface.API.NetworkListener;
import app.lanroria.merchant.Interface.API.UserAPI;
import app.lanroria.merchant.Model.DTO.AuthResponseDTO;
import app.lanroria.merchant.Model.DTO.RecoverPasswordDTO;
import app.lanroria.merchant.Model.DTO.RefreshTokenDTO;
import app.lanroria.merchant.Model.DTO.UserLoginDTO;
import app.lanroria.merchant.Model.Enums.ApiError;
import app.lanroria.merchant.MyApplication;
import app.lanroria.merchant.Network.API.APIClient;
import app.lanroria.merchant.View.Activities.Auth.LoginActivity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserController {


    /**
     * Two proxies: this one, from APIClient.getClient, serves doLogin and doRecoverPassword; the
     * next, from getClientAuth, serves refreshToken.
     */
    UserAPI apiInterface = APIClient.getClient().create(UserAPI.class);
    UserAPI apiInterface_auth = APIClient.getClientAuth().create(UserAPI.class);

    //Permette di tornare il singleton di user Controller
    public static UserController userController;


    /**
     * On success the listener receives the AuthResponseDTO. Unlike refreshToken, this method does
     * not save it to the preferences.
     */
    public void doLogin(UserLoginDTO userLoginDTO, final NetworkListener listener) {



        apiInterface.authUser(userLoginDTO).enqueue(new Callback<AuthResponseDTO>() {
            @Override
            public void onResponse(Call<AuthResponseDTO> call, Response<AuthResponseDTO> response) {

                    AuthResponseDTO authResponseDTO = response.body();

                    int code = response.code();
                    if(code==201) {
                        if(authResponseDTO != null) {
                            listener.onResponse(authResponseDTO);
                        }
                        else {
                            listener.onError(ApiError.GENERIC,999);
                        }
                    }
                    else {
                        listener.onError(APIClient.getError(code),code);
                    }
            }

            @Override
            public void onFailure(Call<AuthResponseDTO> call, Throwable t) {
                listener.onError(APIClient.getError(t),999);
            }
        });

    }

    /**
     * Clears both stored values before LoginActivity is started, so the new screen finds no auth
     * data or fleet.
     */
    public void doLogout(Activity activity) {
        //DELETE TOKEN FROM MEMORY
        MyApplication.myPreferencesUtil.setAuthData(null);
        //DELETE FLEET FROM MEMORY
        MyApplication.myPreferencesUtil.setFleet(null);

        //close prev. stack activities
        activity.startActivity(new Intent(activity, LoginActivity.class));
        // Called after startActivity. finishAffinity closes this activity and the ones below it in
        // the task that share its affinity.
        activity.finishAffinity();
    }

    /**
     * Unlike doLogout, this keeps the stored auth data and fleet. It marks the LoginActivity
     * intent with the extra from_session_expired set to true.
     */
    public void sessioneExpired(Activity activity) {
        //close prev. stack activities
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("from_session_expired", true);
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    public void refreshToken(final NetworkListener listener) {
        AuthResponseDTO oldAuthResponeDTO = MyApplication.myPreferencesUtil.getAuthData();

        // With no stored auth data nothing is sent, and the listener gets AUTH.
        if (oldAuthResponeDTO!=null) {

            // The refresh request carries the token from the currently stored auth data.
            RefreshTokenDTO refreshTokenDTO = new RefreshTokenDTO(oldAuthResponeDTO.getToken());

            apiInterface_auth.refreshToken(refreshTokenDTO).enqueue(new Callback<AuthResponseDTO>() {
                @Override
                public void onResponse(Call<AuthResponseDTO> call, Response<AuthResponseDTO> response) {

                    AuthResponseDTO authResponseDTO = response.body();

                    int code = response.code();
                    if (code==201) {
                        if (authResponseDTO!=null) {

                            // Saved before the listener is called, so a listener that reads
                            // MyApplication.myPreferencesUtil already sees the new auth data.
                            MyApplication.myPreferencesUtil.setAuthData(authResponseDTO);

                            listener.onResponse(authResponseDTO);
                        }
                        else {
                            listener.onError(ApiError.GENERIC, 999);
                        }
                    }
                    else {
                        listener.onError(APIClient.getError(code),code);
                    }
                }

                @Override
                public void onFailure(Call<AuthResponseDTO> call, Throwable t) {
                    listener.onError(APIClient.getError(t),999);
                }
            });


        } else {
            // Delivered synchronously before refreshToken returns, while the network outcomes
            // arrive later through the callback.
            listener.onError(ApiError.AUTH, 401);
        }
    }

    public void doRecoverPassword(String email, final NetworkListener listener) {

        // The email is wrapped in a RecoverPasswordDTO. On 201 with a body, the listener receives
        // the JSONObject.
        RecoverPasswordDTO recoverPasswordDTO = new RecoverPasswordDTO(email);

        apiInterface.recoverPassword(recoverPasswordDTO).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject request = response.body();

                int code = response.code();
                if(code==201) {
                    if(request != null) {
                        listener.onResponse(request);
                    }
                    else {
                        listener.onError(ApiError.GENERIC,999);
                    }
                }
                else {
                    listener.onError(APIClient.getError(code),code);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                listener.onError(APIClient.getError(t),999);
            }
        });

    }


    /**
     * Lazily creates and then reuses the shared instance; setUserController can replace it or
     * reset it to null.
     */
    public static UserController getUserController() {
        if (userController==null) {
            setUserController(new UserController());
        }
        return userController;
    }

    public static void setUserController(UserController controller) {
        userController = controller;
    }



}
