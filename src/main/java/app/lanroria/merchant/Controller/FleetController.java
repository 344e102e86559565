/*
 * Fetches fleet data from the backend and passes each result to a NetworkListener. Both request
 * methods handle the reply the same way. A status of 200 or 201 with a non-null body goes to
 * onResponse, and 200 or 201 with no body goes to onError with ApiError.GENERIC and 999. Any other
 * status goes to onError with APIClient.getError's result and that status. A transport failure
 * goes to onError with the error derived from the Throwable and 999.
 */
package app.lanroria.merchant.Controller;

import app.lanroria.merchant.Interface.API.FleetAPI;
import app.lanroria.merchant.Interface.API.NetworkListener;
import app.lanroria.merchant.Model.DTO.ListFleetResponseDTO;
import app.lanroria.merchant.Model.Enums.ApiError;
import app.lanroria.merchant.Model.POJO.Fleet;
import app.lanroria.merchant.Network.API.APIClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FleetController {


    /**
     * Built once per FleetController instance, from the client returned by
     * APIClient.getClientAuth.
     */
    FleetAPI fleetAPI = APIClient.getClientAuth().create(FleetAPI.class);

    //Permette di tornare il singleton di fleetController
    public static FleetController fleetController;


    /**
     * Returns at once; the listener later receives the Fleet for this id, or an error as described
     * above.
     */
    public void fleet(String idFleet, final NetworkListener listener) {

        fleetAPI.fleet(idFleet).enqueue(new Callback<Fleet>() {
            @Override
            public void onResponse(Call<Fleet> call, Response<Fleet> response) {

                Fleet fleet = response.body();

                int code = response.code();
                if(code==201 || code==200) {
                    if(fleet != null) {
                        listener.onResponse(fleet);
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
            public void onFailure(Call<Fleet> call, Throwable t) {
                listener.onError(APIClient.getError(t),999);
            }
        });

    }

    public void listAllFleet(final NetworkListener listener) {

        // Requests the fleet list with fixed literal arguments; on success the listener receives
        // the whole ListFleetResponseDTO, not a list of Fleet objects.
        fleetAPI.fleetList("1","-1").enqueue(new Callback<ListFleetResponseDTO>() {
            @Override
            public void onResponse(Call<ListFleetResponseDTO> call, Response<ListFleetResponseDTO> response) {

                ListFleetResponseDTO fleet = response.body();

                int code = response.code();
                if(code==201 || code==200) {
                    if(fleet != null) {
                        listener.onResponse(fleet);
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
            public void onFailure(Call<ListFleetResponseDTO> call, Throwable t) {
                listener.onError(APIClient.getError(t),999);
            }
        });

    }


    /**
     * Creates the instance on the first call and reuses it afterwards; if setFleetController
     * stores null, the next call builds a fresh one.
     */
    public static FleetController getFleetController() {
        if (fleetController==null) {
            setFleetController(new FleetController());
        }
        return fleetController;
    }

    public static void setFleetController(FleetController controller) {
        fleetController = controller;
    }
}
