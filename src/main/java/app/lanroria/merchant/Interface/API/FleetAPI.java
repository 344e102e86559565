/*
 * Retrofit endpoint declarations for fleet data, one fetching a single fleet by id and one
 * fetching a page of fleets.
 */
package app.lanroria.merchant.Interface.API;

import app.lanroria.merchant.Model.DTO.ListFleetResponseDTO;
import app.lanroria.merchant.Model.POJO.Fleet;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FleetAPI {
    @GET("fleet/{id}")
    Call<Fleet> fleet(@Path("id") String id);

    /**
     * Page number and page size are both sent as strings, in the path and in the limit query.
     */
    @GET("fleet/search/{page}")
    Call<ListFleetResponseDTO> fleetList(@Path("page") String page, @Query("limit") String limit);
}
