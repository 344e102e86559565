/*
 * Callback pair that receives either a parsed response object or an error kind together with a
 * response code.
 */
package app.lanroria.merchant.Interface.API;

import app.lanroria.merchant.Model.Enums.ApiError;

public interface NetworkListener {
    void onResponse(Object objectResponse);
    void onError(ApiError apiError, int responseCode);
}
