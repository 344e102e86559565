/*
 * Wraps the product-type and RFID endpoints. The asynchronous methods report to a NetworkListener:
 * 200 or 201 with a non-null body goes to onResponse, and 200 or 201 with no body gives GENERIC
 * and 999. Other statuses give the mapped error and that status, and transport failures give the
 * error mapped from the Throwable and 999. refreshTagRFIDAssociationProduct stores each tag's
 * lookup result on the RFIDTag itself. existTagAlreadyPaired and getTagIdsOnlyNotPaired then read
 * that stored result to tell paired tags from unpaired ones.
 */
package app.lanroria.merchant.Controller;

import android.util.Log;

import app.lanroria.merchant.Interface.API.NetworkListener;
import app.lanroria.merchant.Interface.API.ProductAPI;
import app.lanroria.merchant.Model.DTO.AssociateRfidTDO;
import app.lanroria.merchant.Model.DTO.ListProductTypeResponseDTO;
import app.lanroria.merchant.Model.DTO.ProductTypeResponseDTO;
import app.lanroria.merchant.Model.DTO.RfidResponseDTO;
import app.lanroria.merchant.Model.Enums.ApiError;
import app.lanroria.merchant.Model.POJO.RFIDTag;
import app.lanroria.merchant.MyApplication;
import app.lanroria.merchant.Network.API.APIClient;
import app.lanroria.merchant.Utility.LogUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Questa classe gestisce tutte le chiamate API relative al prodotto (oggetto ProductType)
 */
public class ProductController {

    /**
     * Built when the controller is constructed, from APIClient.getClientAuth, and kept for the
     * life of this instance.
     */
    ProductAPI productAPI = APIClient.getClientAuth().create(ProductAPI.class);

    //Permette di tornare il singleton di productController
    public static ProductController productController;


    /**
     * The listener receives the whole ListProductTypeResponseDTO on success.
     */
    public void listAllProduct(final NetworkListener listener) {
        String fleetId = null;
        if (MyApplication.myPreferencesUtil.getFleet()!=null) {
            // The stored fleet's numeric id is sent as a String; with no stored fleet the filter
            // stays null.
            fleetId = String.valueOf(MyApplication.myPreferencesUtil.getFleet().getId());
        }
        // Passes the literal "1" and null as the first two arguments, followed by the fleet
        // filter.
        productAPI.productTypeList("1", null, fleetId).enqueue(new Callback<ListProductTypeResponseDTO>() {
            @Override
            public void onResponse(Call<ListProductTypeResponseDTO> call, Response<ListProductTypeResponseDTO> response) {
                Log.e("TAG", "PRODUCT CONTROLLER");

                ListProductTypeResponseDTO listProductTypeResponseDTO= response.body();


                int code = response.code();
                if(code==201 || code==200) {
                    if(listProductTypeResponseDTO != null) {
                        listener.onResponse(listProductTypeResponseDTO);
                    }
                    else {
                        listener.onError(ApiError.GENERIC,999);
                    }
                }else {
                    listener.onError(APIClient.getError(code),code);
                }
            }

            @Override
            public void onFailure(Call<ListProductTypeResponseDTO> call, Throwable t) {
                listener.onError(APIClient.getError(t),999);
            }
        });

    }

    /**
     * Looks up one product type by id, using the same fleet filter as listAllProduct.
     */
    public void getProductType(String id, final NetworkListener listener) {
        String fleetId = null;
        if (MyApplication.myPreferencesUtil.getFleet()!=null) {
            fleetId = String.valueOf(MyApplication.myPreferencesUtil.getFleet().getId());
        }
        productAPI.productType(id, fleetId).enqueue(new Callback<ProductTypeResponseDTO>() {
            @Override
            public void onResponse(Call<ProductTypeResponseDTO> call, Response<ProductTypeResponseDTO> response) {

                ProductTypeResponseDTO productTypeResponseDTO= response.body();


                int code = response.code();
                if(code==201 || code==200) {
                    if(productTypeResponseDTO != null) {
                        listener.onResponse(productTypeResponseDTO);
                    }
                    else {
                        listener.onError(ApiError.GENERIC,999);
                    }
                }else {
                    listener.onError(APIClient.getError(code),code);
                }
            }

            @Override
            public void onFailure(Call<ProductTypeResponseDTO> call, Throwable t) {
                listener.onError(APIClient.getError(t),999);
            }
        });

    }

    /**
     * Looks up what a single RFID tag is associated with. Unlike the other asynchronous methods, a
     * transport failure is also written to the local log and reported through SentryUtil.
     */
    public void getProductByRFID(String rfidTag, final NetworkListener listener) {
        productAPI.rfidCode(rfidTag).enqueue(new Callback<RfidResponseDTO>() {
            @Override
            public void onResponse(Call<RfidResponseDTO> call, Response<RfidResponseDTO> response) {
                RfidResponseDTO rfidResponseDTO= response.body();
                int code = response.code();
                if(code==201 || code==200) {
                    if(rfidResponseDTO != null) {
                        listener.onResponse(rfidResponseDTO);
                    }
                    else {
                        listener.onError(ApiError.GENERIC,999);
                    }
                }else {
                    listener.onError(APIClient.getError(code),code);
                }

            }

            @Override
            public void onFailure(Call<RfidResponseDTO> call, Throwable throwable) {
                listener.onError(APIClient.getError(throwable),999);

                // Runs after listener.onError has returned. getClass() here is the anonymous
                // Callback class, so that class's name is what the log entry records.
                LogUtil.appendData("[Error API EXCEPTION] OnFailure: "+throwable.toString(), getClass().getName(), MyApplication.mCtx);
                //log on sentry-io
                MyApplication.getSentryUtil().simpleExceptionThrowable(throwable);
            }
        });
    }

    /**
     * This blocks the calling thread with one synchronous request per tag, in list order. The list
     * passed in is changed in place and returned, not a copy.
     */
    public ArrayList<RFIDTag> refreshTagRFIDAssociationProduct (ArrayList<RFIDTag> listRFID) {
        //EFFETTUO LA CHIAMATA PER OGNI TAG RFID E AGGIUNGO L' ASSOCIAZIONE ALLA LISTA PRESENTE IN MEMORIA
        for (RFIDTag rfidTag: listRFID) {
            // Each tag is looked up by its TID string, the same value that getTagIdsAll and
            // getTagIdsOnlyNotPaired return.
            Call<RfidResponseDTO> rfidResponseDTOCall = productAPI.rfidCode(rfidTag.getTidString());
            try {
                // Retrofit's body() is null for a non-success status, so such a tag keeps any
                // RfidResponseDTO it already had instead of having it cleared.
                Response<RfidResponseDTO> response = rfidResponseDTOCall.execute();
                RfidResponseDTO rfidResponseDTO = response.body();
                if (rfidResponseDTO!=null) {
                    rfidTag.setRfidResponseDTO(rfidResponseDTO);
                }
            } catch (IOException e) {
                // An IOException on one tag only prints the stack trace; that tag's stored data is
                // unchanged and the loop moves on to the next tag.
                e.printStackTrace();
            }
        }
        return listRFID;
    }

    /**
     * Posts the association; on 200 or 201 the listener receives the JSONObject body.
     */
    public void associateProductTypeToRFID(AssociateRfidTDO associateRfidTDO, final NetworkListener listener) {
        productAPI.addNewProduct(associateRfidTDO).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject stringRespone = response.body();

                int code = response.code();
                if (code==201 || code==200) {
                    if (stringRespone!=null) {
                        listener.onResponse(stringRespone);
                    } else {
                        listener.onError(ApiError.GENERIC,999);
                    }
                } else {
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
     * Lazily creates and then reuses the shared instance; setProductController can replace it, and
     * setting it to null makes the next call build a new one.
     */
    public static ProductController getProductController() {
        if (productController==null) {
            setProductController(new ProductController());
        }
        return productController;
    }

    public static void setProductController(ProductController controller) {
        productController = controller;
    }

    /**
     * Restituisce TRUE se almeno uno dei tag è già accoppiato
     * @param listItemRfid
     * @return true se trova qualche tag già inserito
     * @return false se non trova nessun tag già inserito
     */
    public boolean existTagAlreadyPaired(ArrayList<RFIDTag> listItemRfid) {
        // A tag counts as paired only if it has a lookup result whose product type is non-null. An
        // empty list gives false. With three tags where only the second has a product type, the
        // loop returns true at the second.
        for (RFIDTag tag: listItemRfid) {
            if (tag.getRfidResponseDTO()!=null && tag.getRfidResponseDTO().getProductType()!=null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Restituisce una lista di tag da accoppiare (ovvero quelli che non sono già associati)
     * @param listItemRfid
     * @return
     */
    public ArrayList<String> getTagIdsOnlyNotPaired(ArrayList<RFIDTag> listItemRfid){
        ArrayList<String> listTagToPaired = new ArrayList<>();
        for (RFIDTag tag: listItemRfid)  {
            //AGGIUNGO SE NON ESISTONO information ALLORA NON SONO ACOPPIATI
            if (tag.getRfidResponseDTO()==null || tag.getRfidResponseDTO().getProductType()==null) {
                listTagToPaired.add(tag.getTidString());
            }
        }
        return listTagToPaired;
    }

    public ArrayList<String> getTagIdsAll(ArrayList<RFIDTag> listItemRfid){
        ArrayList<String> listTagToPaired = new ArrayList<>();
        for (RFIDTag tag: listItemRfid)  {
            // Adds every tag's TID string in list order, paired or not, and keeps duplicates.
            listTagToPaired.add(tag.getTidString());
        }
        return listTagToPaired;
    }

}
