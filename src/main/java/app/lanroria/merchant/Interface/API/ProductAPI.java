/*
 * Retrofit endpoint declarations for product types and RFID-tagged products. Type lookups and
 * searches are scoped by a fleetId query parameter, a tagged product is looked up by its code, and
 * new products are created by posting an RFID association body.
 */
package app.lanroria.merchant.Interface.API;

import app.lanroria.merchant.Model.DTO.AssociateRfidTDO;
import app.lanroria.merchant.Model.DTO.ListProductTypeResponseDTO;
import app.lanroria.merchant.Model.DTO.ProductTypeResponseDTO;
import app.lanroria.merchant.Model.DTO.RfidResponseDTO;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProductAPI {
    @GET("productType/{id}")
    Call<ProductTypeResponseDTO> productType(@Path("id") String id, @Query("fleetId") String fleetId);

    @GET("productType/search/{page}")
    Call<ListProductTypeResponseDTO> productTypeList(@Path("page") String page, @Query("limit") String limit, @Query("fleetId") String fleetId);

    /**
     * The RFID code is placed in the URL path, which Retrofit URL-encodes by default.
     */
    @GET("product/{rfidCode}")
    Call<RfidResponseDTO> rfidCode(@Path("rfidCode") String rfidCode);

    /**
     * The reply is declared as an org.json JSONObject, unlike the DTO replies of the other calls.
     */
    @POST("product")
    Call<JSONObject> addNewProduct(@Body AssociateRfidTDO request);

}
