/*
 * Lets the user pick a product type from a searchable list and link the RFID tags passed in by the
 * caller to it, shown as a dialog-style activity. onCreate reads the tags from the intent extras,
 * wires up the views, then loads the product types, either from the preferences cache or from the
 * server, and sorts them by name. Choosing a suggestion asks for confirmation, then
 * checkTagProduct decides between overwriting existing pairings or pairing only free tags.
 * associateTagToProduct sends the request and, on a non-null response, closes with RESULT_OK.
 * productController is set in loadData, so the selection flow depends on onCreate having run it.
 */
package app.lanroria.merchant.View.CustomDialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.lanroria.merchant.Controller.ProductController;
import app.lanroria.merchant.Controller.UserController;
import app.lanroria.merchant.Interface.API.NetworkListener;
import app.lanroria.merchant.Model.DTO.AssociateRfidTDO;
import app.lanroria.merchant.Model.DTO.ListProductTypeResponseDTO;
import app.lanroria.merchant.Model.Enums.ApiError;
import app.lanroria.merchant.Model.POJO.ProductType;
import app.lanroria.merchant.Model.POJO.RFIDTag;
import app.lanroria.merchant.MyApplication;
import app.lanroria.merchant.Network.API.APIClient;
import app.lanroria.merchant.R;
import app.lanroria.merchant.Utility.DialogsUtil;
import app.lanroria.merchant.Utility.GenericUtil;
import app.lanroria.merchant.View.Adapters.AutoCompleteAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AssociateTagProductTypeDialog extends AppCompatActivity implements View.OnClickListener {

    //UI
    private ImageView img_back_indietro;
    /**
     * Gets its adapter only after the product types have loaded, so until then it offers no
     * suggestions.
     */
    AutoCompleteTextView autocomplete_products;

    /**
     * Holds the intent extras; it is null when the activity was started without any.
     */
    private Bundle bundle;

    //ADPATER
    ArrayList<RFIDTag> rfidTags = new ArrayList<>(); //tags selezionati
    /**
     * Built over the sorted result list each time the types are loaded, from either the cache or
     * the server.
     */
    AutoCompleteAdapter autoCompleteAdapter;


    //API
    private ProductController productController;
    /**
     * Comes from preferences or from the server response; sortListProductType reorders its result
     * list in place.
     */
    private ListProductTypeResponseDTO listProductTypeResponseDTO;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associate_tag_product_type_dialog);

        // The tags are read first so they are in place before any selection can reach
        // checkTagProduct.
        getDataFromExtras();
        // initUI must run before loadData, because loadProdotti sets the adapter on
        // autocomplete_products and gives it focus, and both need the view already found.
        initUI();
        loadData();
    }


    public void getDataFromExtras(){
        bundle = getIntent().getExtras();
        //tutti i rfid selezionati
        if (bundle != null) {
            // When extras exist, the list stored under inventoryList replaces the empty default;
            // with no extras rfidTags stays an empty list.
            rfidTags = bundle.getParcelableArrayList("inventoryList");
        }
    }

    public void initUI(){
        img_back_indietro = findViewById(R.id.img_back_indietro);
        // Clicks on the back image are handled in onClick at the end of the class.
        img_back_indietro.setOnClickListener(this);

        //AUTO COMPLETE VIEW
        autocomplete_products = findViewById(R.id.autocomplete_products);
        // alla selezione di un suggerimento chiedo conferma dell'associazione
        autocomplete_products.setOnItemClickListener((parent, clickedView, position, id) -> {
            // The adapter's items are cast straight to ProductType, so the adapter must be built
            // over ProductType objects.
            ProductType productType = (ProductType) parent.getItemAtPosition(position);
            if (productType!= null){
                // The field shows the chosen name while the confirmation dialog is open.
                autocomplete_products.setText(productType.getDisplayName());
                //Hide keyboard
                GenericUtil.hideKeyboard(this,autocomplete_products);

                //associo tutti i tag selezionati al prodotto
                DialogsUtil.showDialogAssociate(this, getString(R.string.info),
                        getString(R.string.confermi_associazione_tag_selezionati_tipo_prodotto) + " " + productType.getDisplayName() + " ?",
                        new DialogInterface.OnClickListener() {
                            // Confirming moves on to the check for tags that are already paired.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //associa prodotto ai tags selezionati
                                checkTagProduct(productType);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Cancelling clears the field so the user can search again.
                                autocomplete_products.setText("");
                            }
                        });
            }
        });
    }

    //check se esiste anche un prodotto già associato all'interno degli rfid che ho selezionato
    public void checkTagProduct(ProductType productType){

        // If any selected tag already has a pairing, the user picks between overwriting, which
        // sends every tag id, and pairing only the free tags. Otherwise only free tag ids are
        // sent, without asking.
        if (productController.existTagAlreadyPaired(rfidTags)) {
            DialogsUtil.showDialogAssociateThreeButtonOverWrite(this, getString(R.string.info),
                    getString(R.string.hai_selezionato_tag_already_associati_prosegui),
                    (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        //OVERWRITE
                        associateTagToProduct(productType, true);
                    }, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        //SOLO QUELLI NUOVI DA ASSOCIARE
                        associateTagToProduct(productType, false);
                    });
        } else {
            //associa prodotto solo al tag che non hanno associazioni
            associateTagToProduct(productType, false);
        }
    }


    //associo il prodotto ai vari tags selezionati
    public void associateTagToProduct(ProductType productType, boolean overWrite){

        //se poi ha premuto il tasto sovrascrivi
        //prelevo tutti gli ID di tutti gli RFID selezionati
        //altrimenti prendo solo quelli completamente nuovi da associare
        ArrayList<String> idTagsFinal = overWrite ? productController.getTagIdsAll(rfidTags) : productController.getTagIdsOnlyNotPaired(rfidTags);

        // The fleet id is sent as text, so a stored fleet with id 7 becomes "7"; with no fleet in
        // preferences it is null.
        String idFleet = MyApplication.myPreferencesUtil.getFleet() != null ? String.valueOf(MyApplication.myPreferencesUtil.getFleet().getId()) : null;
        AssociateRfidTDO associateRfidTDO = new AssociateRfidTDO(idTagsFinal, productType.getId(), idFleet); //l'id della tipologia da associare

        // The request object is built first, but the call is sent only when at least one id
        // remains. For example, if all three tags are already paired and the user chose not to
        // overwrite, the list is empty and an info dialog closes the activity with no call.
        if (idTagsFinal.size() > 0) {
            //faccio partire la chiamata al server per associare il prodotto al tag
            ProductController.getProductController().associateProductTypeToRFID(associateRfidTDO, new NetworkListener() {
                @Override
                public void onResponse(Object object) {
                    if (object != null) {
                      // Only a non-null response counts as success. RESULT_OK tells the caller the
                      // pairing happened, and finish closes the dialog.
                      setResult(RESULT_OK);
                      finish();
                    }
                }

                @Override
                public void onError(ApiError standardError, int code) {
                    //Sessione scaduta, altrimenti errori standard
                    if (standardError == ApiError.AUTH) {
                        //logout
                        UserController.getUserController().sessioneExpired(AssociateTagProductTypeDialog.this);
                    } else if (standardError == ApiError.PERMISSION_ERROR) {
                        //permessi legati allo user
                        DialogsUtil.showDialogAssociateInfo(AssociateTagProductTypeDialog.this, getString(R.string.info),
                                getString(R.string.checkPermissionUsageApp), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    } else {
                        // Here the error dialog only dismisses, so the user can try again; the
                        // load error handler below also finishes the activity.
                        APIClient.handleStandardErrorDark(AssociateTagProductTypeDialog.this, standardError,
                                (dialogInterface, i) -> dialogInterface.dismiss());
                    }
                }
            });

        }else {
            DialogsUtil.showDialogAssociateInfo(this, getString(R.string.info),
                    getString(R.string.non_vi_sono_tag_nonassociati), (dialogInterface, i) -> finish());
        }
    }


    //carico le tipologie di prodotti
    public void loadData(){
        // This is the only place productController is assigned, so checkTagProduct needs loadData
        // to have run first.
        productController = ProductController.getProductController();
        loadProdotti();
    }


    //Vado a prelevare la lista di tutti i prodotti disponibili
    public void loadProdotti(){
        // A cached list skips the network call. It is used as stored, without the empty-list check
        // that a fresh response gets.
        if (MyApplication.myPreferencesUtil.getProductTypeList() != null){
            listProductTypeResponseDTO = MyApplication.myPreferencesUtil.getProductTypeList();
            //ordino per nome la lista
            sortListProductType();
            autoCompleteAdapter = new AutoCompleteAdapter(AssociateTagProductTypeDialog.this, listProductTypeResponseDTO.getResult());
            autocomplete_products.setAdapter(autoCompleteAdapter);
            showKeyboard();
        }else {
            productController.listAllProduct(new NetworkListener() {
                @Override
                public void onResponse(Object object) {
                    if (object != null){
                        // The listener hands back a plain Object, so the response is cast to the
                        // list type expected from listAllProduct.
                        listProductTypeResponseDTO = (ListProductTypeResponseDTO) object;
                        if (listProductTypeResponseDTO.getResult() != null){
                            // Only a non-empty list is cached, so an empty answer is fetched again
                            // next time. Since there is nothing to choose, an empty list shows a
                            // notice that closes the activity.
                            if (listProductTypeResponseDTO.getResult().size() > 0){
                                //salvo nelle preferenze le tipologie di prodotto
                                MyApplication.myPreferencesUtil.setProductTypeList(listProductTypeResponseDTO);

                                //ordino per nome la lista
                                sortListProductType();
                                autoCompleteAdapter = new AutoCompleteAdapter(AssociateTagProductTypeDialog.this, listProductTypeResponseDTO.getResult());
                                autocomplete_products.setAdapter(autoCompleteAdapter);
                                showKeyboard();
                            }else {
                                DialogsUtil.showDialogAssociateInfo(AssociateTagProductTypeDialog.this, getString(R.string.info),
                                        getString(R.string.non_visono_tipologie_prodotti_memorizzate_db),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                finish();
                                            }
                                        });
                            }
                        }
                    }
                }

                @Override
                public void onError(ApiError standardError, int code)
                {
                    //Sessione scaduta, altrimenti errori standard
                    if (standardError == ApiError.AUTH)
                    {
                        //logout
                        UserController.getUserController().sessioneExpired(AssociateTagProductTypeDialog.this);
                    }else{
                        // Unlike the association error handler, this one finishes the activity,
                        // because without product types there is nothing to choose.
                        APIClient.handleStandardErrorDark(AssociateTagProductTypeDialog.this, standardError, (dialogInterface, i) ->{
                            dialogInterface.dismiss();
                            finish();
                        });
                    }
                }
            });
        }
    }

    //ordino la lista per nome
    public void sortListProductType(){
        // Sorts the result list in place, so the adapter built right after sees the sorted order.
        Collections.sort(listProductTypeResponseDTO.getResult(), new Comparator<ProductType>() {
            @Override
            public int compare(ProductType productType, ProductType t1) {
                // Both names are lowercased before comparing, so "banana", "Apple", "cherry"
                // become Apple, banana, cherry instead of putting capitals first.
                return productType.getDisplayName().toLowerCase().compareTo(t1.getDisplayName().toLowerCase());
            }
        });
    }


    //show keyboard
    public void showKeyboard(){
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced open so the user can start typing a product name right away.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        // Focus goes to the search field so the typed text lands there.
        autocomplete_products.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The exit animation is turned off only when the activity is really closing, not when it
        // is destroyed for a configuration change.
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and the zero transition that follows removes
        // the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back_indietro:
                overridePendingTransition(0, 0);
                // No result is set before closing this way, so the caller gets the default
                // cancelled result.
                finish();
                break;
        }
    }
}
