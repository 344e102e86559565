/*
 * Gson target for one page of fleet search results, read from the JSON key result; the list stays
 * null if that key is absent.
 */
package app.lanroria.merchant.Model.DTO;

import app.lanroria.merchant.Model.POJO.Fleet;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListFleetResponseDTO {
    @SerializedName("result")
    ArrayList<Fleet> result;

    public ArrayList<Fleet> getResult() {
        return result;
    }

    public void setResult(ArrayList<Fleet> result) {
        this.result = result;
    }
}
