/*
 * Shows the fleets returned by FleetController in a pull-to-refresh list and lets the user pick
 * one. onCreate reads the optional "from" extra, wires the list and the refresh gesture, then
 * starts the first load. Each successful load replaces the adapter with a new FleetAdapter.
 * Tapping a row asks for confirmation, stores the chosen fleet in shared preferences and returns
 * RESULT_OK. For "from" values "tag" or "home" it then opens the tagger or the home screen before
 * finishing. An AUTH error ends the session, and other errors go to the common API error handler.
 */
package app.lanroria.merchant.View.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lanroria.merchant.Controller.FleetController;
import app.lanroria.merchant.Controller.UserController;
import app.lanroria.merchant.Interface.API.NetworkListener;
import app.lanroria.merchant.Model.DTO.ListFleetResponseDTO;
import app.lanroria.merchant.Model.Enums.ApiError;
import app.lanroria.merchant.Model.POJO.Fleet;
import app.lanroria.merchant.MyApplication;
import app.lanroria.merchant.Network.API.APIClient;
import app.lanroria.merchant.R;
import app.lanroria.merchant.Utility.DialogsUtil;
import app.lanroria.merchant.View.Activities.Tagger.MainTaggerActivity;
import app.lanroria.merchant.View.Adapters.FleetAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ListFleetActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Caller tag that decides which screen opens after a fleet is chosen. It stays null when the
     * intent has no extras, and then a confirmed choice only finishes.
     */
    String from = null;

    FleetController fleetController;
    FleetAdapter fleetAdapter;
    /**
     * Holds the last successful response, but rows are read through fleetAdapter, not from here.
     */
    ListFleetResponseDTO listFleetResponseDTO;

    ListView list_merchant;
    SwipeRefreshLayout swipeRefreshLayout;

    //<editor-fold desc="APP">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_fleet);

        getDataFromExtras();
        // Must be assigned before loadData, which calls it straight away.
        fleetController = FleetController.getFleetController();

        // initUI has to run before loadData, because loadData uses swipeRefreshLayout and
        // list_merchant.
        initUI();
        loadData();
    }

    //</editor-fold>

    //<editor-fold desc="INIT">
    public void getDataFromExtras(){
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            from = extras.getString("from");
        }
    }


    public void initUI(){
        list_merchant = findViewById(R.id.list_merchant);
        list_merchant.setOnItemClickListener(this);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        initPullToRefresh();
    }

    public void initPullToRefresh(){
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimary);
        // A pull gesture reruns the same request as the first load, so each refresh builds a fresh
        // adapter.
        swipeRefreshLayout.setOnRefreshListener(this::loadData);
    }
    //</editor-fold>

    //<editor-fold desc="AZIONI">
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's own list, which is the result array it was built with in
        // loadData.
        Fleet fleet = fleetAdapter.getArr_fleet().get(position);

        DialogsUtil.showDialogButtonSINO(
                this,
                getString(R.string.info),
                getString(R.string.hai_selezionato_twodot)+" "+fleet.getName()+" "+getString(R.string.confermi_quest_mark),
                (dialog, which) -> {
                    // Saved before the result and any navigation, so the next screen already sees
                    // the chosen fleet through myPreferencesUtil.
                    MyApplication.myPreferencesUtil.setFleet(fleet);

                    // Reaches MainActivity's onActivityResult when MainActivity launched this
                    // screen with REQUEST_UPDATE_FLEET.
                    setResult(RESULT_OK);

                    // A null "from", or any value other than "tag" or "home", opens nothing and
                    // only finishes.
                    if(ListFleetActivity.this.from != null) {
                        if (ListFleetActivity.this.from.equals("tag")) {
                            startActivity(new Intent(ListFleetActivity.this, MainTaggerActivity.class));
                        } else if(ListFleetActivity.this.from.equals("home")) {
                            startActivity(new Intent(ListFleetActivity.this, MainActivity.class));
                        }
                    }
                    // Every confirmed choice finishes this screen, so the picker does not stay on
                    // the back stack.
                    ListFleetActivity.this.finish();
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    //</editor-fold>

    //<editor-fold desc="REST API">
    public void loadData(){
        // Avoids switching the indicator on again when the swipe gesture has already shown it.
        if(!swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
        }

        fleetController.listAllFleet(new NetworkListener() {
            @Override
            public void onResponse(Object obj) {
                // Cleared first so the spinner stops even when the response is null or has no
                // result.
                swipeRefreshLayout.setRefreshing(false);
                if(obj != null){
                    listFleetResponseDTO = (ListFleetResponseDTO)obj;

                    // A null result leaves the previous adapter and its rows in place.
                    if(listFleetResponseDTO.getResult() != null){
                        fleetAdapter = new FleetAdapter(getApplicationContext(), listFleetResponseDTO.getResult());
                        list_merchant.setAdapter(fleetAdapter);
                    }
                }
            }

            @Override
            public void onError(ApiError error, int error_code) {
                swipeRefreshLayout.setRefreshing(false);

                // AUTH goes to the session-expired flow, and every other error kind goes to
                // APIClient's common handler.
                if(error == ApiError.AUTH){
                    UserController.getUserController().sessioneExpired(ListFleetActivity.this);
                }else{
                    APIClient.handleStandardError(ListFleetActivity.this, error);
                }
            }
        });
    }
    //</editor-fold>

}
