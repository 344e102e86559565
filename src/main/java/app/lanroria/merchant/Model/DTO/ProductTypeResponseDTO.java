/*
 * Gson target for a single product type lookup, whose reply is still parsed as a list under the
 * JSON key result rather than as one object.
 */
package app.lanroria.merchant.Model.DTO;

import app.lanroria.merchant.Model.POJO.ProductType;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductTypeResponseDTO {
    @SerializedName("result")
    ArrayList<ProductType> result;

    public ArrayList<ProductType> getResult() {
        return result;
    }

    public void setResult(ArrayList<ProductType> result) {
        this.result = result;
    }
}
