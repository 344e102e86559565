/*
 * Wraps one SharedPreferences file, named by MyPREFERENCES. It stores the tutorial flags and the
 * FCM token as plain values, and the auth response, fleet and product-type list as Gson JSON
 * strings. Every setter writes synchronously with commit and ignores its boolean result. Getters
 * build a new object from the JSON on each call, so changes made to a returned object are not
 * saved until it is passed back to its setter. Missing keys read as false or null.
 */
package app.lanroria.merchant.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import app.lanroria.merchant.Model.DTO.AuthResponseDTO;
import app.lanroria.merchant.Model.DTO.ListProductTypeResponseDTO;
import app.lanroria.merchant.Model.POJO.Fleet;

import com.google.gson.Gson;

public class MyPreferencesUtil {

    SharedPreferences sharedpreferences;
    Context context=null;

    /**
     * The context must be non-null: every read and write calls getSharedPreferences on it.
     */
    public MyPreferencesUtil(Context context){
        this.context = context;
    }

    public SharedPreferences getSharedPrefs() {
        // The preferences are fetched on every call, and the field only keeps the last result.
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
        return sharedpreferences;
    }
    public SharedPreferences.Editor getSharedPrefsEditor() {
        return getSharedPrefs().edit();
    }



    public static final String MyPREFERENCES = "MY_SHAREDPREFERENCES";
    public static final String TUTORIAL_TAGGER_PRESENTED = "TUTORIAL_TAGGER_PRESENTED";
    public static final String TUTORIAL_REFILLER_PRESENTED = "TUTORIAL_REFILLER_PRESENTED";
    public static final String TOKENFCM = "TOKENFCM";
    public static final String AUTH_DATA = "AUTH_DATA";
    public static final String FLEET = "FLEET";
    public static final String PRODUCT_TYPE_LIST = "PRODUCT_TYPE_LIST";

    //Tutorial
    public void setTutorialTaggerPresented()
    {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putBoolean(TUTORIAL_TAGGER_PRESENTED, true);
        editor.commit();
    }

    public boolean isTutorialTaggerPresented() {

        return getSharedPrefs().getBoolean(TUTORIAL_TAGGER_PRESENTED, false);
    }

    public void setTutorialRefillerPresented()
    {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putBoolean(TUTORIAL_REFILLER_PRESENTED, true);
        editor.commit();
    }
    public boolean isTutorialRefillerPresented() {
        return getSharedPrefs().getBoolean(TUTORIAL_REFILLER_PRESENTED, false);
    }

    /**
     * Removes every key in this file, including the tutorial flags and the FCM token, not only
     * session data. It returns true whatever commit reports.
     */
    public boolean clearAllData(){
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.clear();
        editor.commit();
        return true;
    }

    public void setTokenFcm(String token)
    {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putString(TOKENFCM, token);
        editor.commit();
    }

    public String getTokenFcm() {
        return getSharedPrefs().getString(TOKENFCM, null);
    }

    /**
     * Gson turns a null argument into the text "null", which getAuthData parses back to null, so
     * callers then see the same result as an absent key.
     */
    public void setAuthData(AuthResponseDTO authResponseDTO)
    {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        Gson gson = new Gson();
        String json = gson.toJson(authResponseDTO,AuthResponseDTO.class);
        editor.putString(AUTH_DATA, json);
        editor.commit();
    }

    /**
     * Fields missing from the stored JSON come back at their Java defaults rather than failing the
     * parse.
     */
    public AuthResponseDTO getAuthData() {
        String json = getSharedPrefs().getString(AUTH_DATA, null);
        if(json==null)
            return null;

        Gson gson = new Gson();
        return gson.fromJson(json,AuthResponseDTO.class);
    }

    public void setFleet(Fleet fleet)
    {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        Gson gson = new Gson();
        String json = gson.toJson(fleet,Fleet.class);
        editor.putString(FLEET, json);
        editor.commit();
    }

    public Fleet getFleet() {
        String json = getSharedPrefs().getString(FLEET, null);
        if(json==null)
            return null;

        Gson gson = new Gson();
        return gson.fromJson(json,Fleet.class);
    }


    /**
     * The whole list is one JSON string, so each save rewrites it and each read parses all of it.
     */
    public void setProductTypeList(ListProductTypeResponseDTO listProductTypeResponseDTO)
    {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        Gson gson = new Gson();
        String json = gson.toJson(listProductTypeResponseDTO,ListProductTypeResponseDTO.class);
        editor.putString(PRODUCT_TYPE_LIST, json);
        editor.commit();
    }

    public ListProductTypeResponseDTO getProductTypeList() {
        String json = getSharedPrefs().getString(PRODUCT_TYPE_LIST, null);
        if(json==null)
            return null;

        Gson gson = new Gson();
        return gson.fromJson(json,ListProductTypeResponseDTO.class);
    }

}
