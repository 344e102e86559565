/*
 * Gson target for one page of product type search results, read from the JSON key result; the list
 * stays null when that key is missing.
 */
package app.lanroria.merchant.Model.DTO;

import app.lanroria.merchant.Model.POJO.ProductType;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListProductTypeResponseDTO {
    @SerializedName("result")
    ArrayList<ProductType> result;

    public ArrayList<ProductType> getResult() {
        return result;
    }

    public void setResult(ArrayList<ProductType> result) {
        this.result = result;
    }
}
