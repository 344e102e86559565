/*
 * Runs the RFID tagging screen: it connects to a Bluetooth tag reader, runs inventory scans, looks
 * up each scanned tag on the server and lists the results with a beep per accepted tag. The user
 * picks a device through BluetoothConfigDialog, onActivityResult starts BTConnectorTask, and that
 * task reports back through onStarted, onConnected or onError. A scan is started from
 * btn_nuova_ricerca as an InventoryTask, whose onFoundTag calls feed checkRFIDAssociation, which
 * appends to arrayTags. That list, the reader, the socket and CONNECTION_SUCCESFULL are shared by
 * the click handlers, the Bluetooth receiver and the beep thread.
 */
package app.lanroria.merchant.View.Activities.Tagger;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lanroria.merchant.Controller.ProductController;
import app.lanroria.merchant.Controller.UserController;
import app.lanroria.merchant.Interface.API.NetworkListener;
import app.lanroria.merchant.Interface.Bluetooth.TagConnectionListener;
import app.lanroria.merchant.Interface.Bluetooth.TagInventoryListener;
import app.lanroria.merchant.Model.DTO.ListProductTypeResponseDTO;
import app.lanroria.merchant.Model.DTO.RfidResponseDTO;
import app.lanroria.merchant.Model.Enums.ApiError;
import app.lanroria.merchant.Model.Enums.ErrorCodeBluetooth;
import app.lanroria.merchant.Model.POJO.RFIDTag;
import app.lanroria.merchant.Model.POJO.TagRFIDReader;
import app.lanroria.merchant.Model.POJO.User;
import app.lanroria.merchant.MyApplication;
import app.lanroria.merchant.Network.Bluetooth.BTConnectorTask;
import app.lanroria.merchant.Network.Bluetooth.InventoryTask;
import app.lanroria.merchant.R;
import app.lanroria.merchant.Utility.DialogsUtil;
import app.lanroria.merchant.Utility.GenericUtil;
import app.lanroria.merchant.Utility.LogUtil;
import app.lanroria.merchant.View.Activities.Auth.ProfileActivity;
import app.lanroria.merchant.View.Activities.ListFleetActivity;
import app.lanroria.merchant.View.Adapters.TagRfidProductAdapter;
import app.lanroria.merchant.View.CustomDialogs.AssociateTagProductTypeDialog;
import app.lanroria.merchant.View.CustomDialogs.BluetoothConfigDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity is its own listener for clicks, list taps, connection and inventory events, so it
 * passes `this` both as the context and as the listener to BTConnectorTask and InventoryTask.
 */
public class MainTaggerActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TagConnectionListener, TagInventoryListener {

    /**
     * These request codes must stay distinct: onActivityResult picks a branch with an if/else
     * chain on requestCode, and REQUEST_PERMISSION is passed to EasyPermissions.
     */
    public static final int REQUEST_UPDATE_PROFILE=9982;
    public static final int REQUEST_UPDATE_MERCHANT=4502;
    public static final int REQUEST_BLE_CHOICE_CONNECTION=4503;
    public static final int REQUEST_PERMISSION=4505;
    public static final int REQUEST_ASSOCIATION_UPDATE=4504;

    // View element
    Toolbar toolbar;
    ImageButton btn_profile;
    ImageButton btn_home;
    TextView txt_statusatenna_label;
    TextView txt_statusantenna_val;
    TextView txt_ntagrilevati_label;
    RelativeLayout rel_num_tag;
    TextView txt_ntagrilevati_val;
    TextView txt_operatore_label;
    TextView txt_operatore_val;
    TextView txt_title_toolbar;
    ListView listScansionati;
    /**
     * Stays null until the first scan starts or clearTags runs. Both of those replace it with a
     * new list rather than clearing it. onItemClick indexes it by list position, so the adapter
     * must be showing this same list.
     */
    ArrayList<RFIDTag> arrayTags;
    Button btn_associa_tag;
    Button btn_nuova_ricerca;
    TagRfidProductAdapter tagRfidProductAdapter;

    // Bundle
    Bundle bundle;

    // Controller
    ProductController productController;

    //Bluetooth
    BluetoothDevice bluetoothDevice;
    BTConnectorTask btConnector;
    BluetoothSocket sock;
    /**
     * Modal progress dialog shown while a connection is being made. It is dismissed only by
     * onConnected, onError or the ACL-disconnected broadcast.
     */
    MaterialDialog dialog_connection_incorso;
    MaterialDialog.Builder dialogBuilder;
    //Inventory
    InventoryTask inventoryTask;
    //Pull to refresh
    SwipeRefreshLayout swipeRefreshLayout;
    public BroadcastReceiver connectedBluetooth;
    /**
     * Volatile because the UI thread writes it while the beep thread polls it in its loop
     * condition.
     */
    volatile boolean CONNECTION_SUCCESFULL=false;

    // Tagger
    TagRFIDReader tagRFIDReader;

    // Sound
    ToneGenerator mToneGenerator;
    /**
     * Synchronized because playSound adds entries from the lookup callbacks while the beep thread
     * removes them. Only the number of entries matters, since their text is never read.
     */
    List<String> play_queue = Collections.synchronizedList(new ArrayList<>());
    Thread sound_thread;

    private ClipboardManager myClipboard;
    private ClipData myClip;

    /**
     * Bundle.getBoolean gives false when the key is absent, so the value stays false unless the
     * starting intent sets it.
     */
    boolean fromLogin=false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tagger);
        LogUtil.logInitMainTagger();

        // Order matters: initUI must run before loadData, because loadData writes into
        // txt_operatore_val and txt_title_toolbar. The receiver's onReceive runs on the main
        // thread, so it cannot fire before onCreate has found the views it updates.
        getDataFromExtras();
        registReceiver();
        checkPermissions();
        initUI();
        loadData();
    }

    public void getDataFromExtras() {
        bundle = getIntent().getExtras();
        if(bundle!=null) {
            fromLogin=bundle.getBoolean("fromLogin");
        }
    }

    /**
     * progress(true, 0) makes the spinner indeterminate, and cancelable(false) keeps the user from
     * dismissing it while a connection attempt is pending.
     */
    public void initDialog() {
        dialogBuilder = new MaterialDialog.Builder(this)
                .title(R.string.attenzione)
                .content(getString(R.string.connessione))
                .widgetColorRes(R.color.colorPrimary)
                .cancelable(false)
                .progress(true, 0);
        dialog_connection_incorso = dialogBuilder.build();

    }

    public void initPullToRefresh() {
        swipeRefreshLayout=findViewById(R.id.swipeRefreshLayout);
        // Setting the colors of the refresh indicator
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark,
                R.color.colorPrimary);


    }

    /**
     * Only the external-storage write permission is checked, and a request is made only when it is
     * missing.
     */
    public void checkPermissions () {
        boolean allPermissionsAssigned=true;



        ArrayList<String> perm = new ArrayList<>();

        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            perm.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            allPermissionsAssigned=false;

        }

        // The list is copied into an array because EasyPermissions.requestPermissions takes the
        // permissions as a String varargs parameter.
        String permissions[] = new String[perm.size()];
        perm.toArray(permissions);

        if(!allPermissionsAssigned) {
            EasyPermissions.requestPermissions(this,getString(R.string.permessi_necessari_app),
                    REQUEST_PERMISSION, permissions);
        }


    }

    public void initUI() {

        initDialog();
        initPullToRefresh();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btn_profile = findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(this);
        btn_home = findViewById(R.id.btn_home);
        btn_home.setOnClickListener(this);

        //STATUS BOX
        txt_statusatenna_label=findViewById(R.id.txt_statusatenna_label);
        txt_ntagrilevati_label = findViewById(R.id.txt_ntagrilevati_label);
        txt_operatore_label = findViewById(R.id.txt_operatore_label);
        txt_statusantenna_val = findViewById(R.id.txt_statusantenna_val);
        // OR-ing the underline flag into the current paint flags keeps the existing flags. The
        // underline marks this value as tappable, as is done for the operator value below.
        txt_statusantenna_val.setPaintFlags(txt_statusantenna_val.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_statusantenna_val.setOnClickListener(this);
        rel_num_tag = findViewById(R.id.rel_num_tag);
        // A long press on the tag-count box copies every scanned tag ID to the clipboard.
        // Returning true consumes the event.
        rel_num_tag.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyAllTag();
                return true;
            }
        });
        txt_ntagrilevati_val= findViewById(R.id.txt_ntagrilevati_val);
        txt_operatore_val=findViewById(R.id.txt_operatore_val);
        txt_operatore_val.setOnClickListener(this);
        txt_operatore_val.setPaintFlags(txt_operatore_val.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btn_associa_tag = findViewById(R.id.btn_associa_tag);
        btn_nuova_ricerca= findViewById(R.id.btn_nuova_ricerca);
        btn_nuova_ricerca.setOnClickListener(this);
        btn_associa_tag.setOnClickListener(this);


        listScansionati = findViewById(R.id.listScansionati);
        listScansionati.setOnItemClickListener(this);
        //TOOLBAR HEADER
        txt_title_toolbar = findViewById(R.id.txt_title_toolbar);
    }

    /**
     * Builds one "TAG: <tid>" line per tag and skips tags whose TID is null. For example, tags A1
     * and B2 give "TAG: A1\nTAG: B2\n". With a null list nothing is copied and no toast appears,
     * while an empty list copies an empty string and still shows the toast.
     */
    public void copyAllTag() {
        myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String text = "";
        if(arrayTags!=null) {
            for(RFIDTag tag:arrayTags) {
                if(tag.getTidString()!=null) {
                    text = text +"TAG: "+tag.getTidString()+"\n";
                }

            }


            myClip = ClipData.newPlainText("Tags", text);
            myClipboard.setPrimaryClip(myClip);
           GenericUtil.goToastLong(this,"Tags copied");
        }



    }

    @Override
    public void onClick(View view) {
        switch  (view.getId()) {

            // The same button both starts and stops a scan. With a task present it only asks the
            // task to stop, and the field is cleared later in onInventoryFinished. Without a task
            // it starts a new one, but only when a reader is connected.
            case R.id.btn_nuova_ricerca:
                if(inventoryTask!=null) {
                    inventoryTask.setmRunning(false);

                } else {
                    if(tagRFIDReader!=null) {
                        // The button stays disabled until onInvetoryStarted or onInventoryError
                        // re-enables it, so a second press cannot start a second task meanwhile.
                        btn_nuova_ricerca.setEnabled(false);
                        LogUtil.appendData("[Info] Started async task invetory",getClass().getName(),MyApplication.mCtx);
                        inventoryTask = new InventoryTask(tagRFIDReader,this);
                        inventoryTask.execute();
                    } else {
                        Log.e("INVETTASK","NOTCONNECTED OR ERROR");
                        LogUtil.appendData("[Info] Try to start but not connected to reader",getClass().getName(),MyApplication.mCtx);
                        DialogsUtil.showDialogButtonOK(MainTaggerActivity.this,getString(R.string.info),getString(R.string.verifica_connessione_scanner_riprova));
                    }

                }
                break;
            case R.id.btn_profile:
                Intent intent = new Intent(this, ProfileActivity.class);
                startActivityForResult(intent,REQUEST_UPDATE_PROFILE);

                break;
            case R.id.btn_home:
                finish();
                break;
            case R.id.txt_statusantenna_val:
                // Tapping the status value opens the device chooser when not connected. When
                // connected, it asks for confirmation before disconnecting.
                if(!CONNECTION_SUCCESFULL) {
                    Intent opt = new Intent(getApplicationContext(), BluetoothConfigDialog.class);
                    startActivityForResult(opt,REQUEST_BLE_CHOICE_CONNECTION);
                } else {
                    DialogsUtil.showDialogButtonSINO(MainTaggerActivity.this,getString(R.string.info),
                            getString(R.string.request_disconnect_antenna), new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    disconnectBluetooth();
                                }
                            }, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            });
                }
            break;
            case R.id.btn_associa_tag:
                // Any running scan is stopped before the list is handed to the association dialog.
                // An empty or null list shows the same "at least one tag" message.
                if(arrayTags!=null) {
                    if (arrayTags.size() > 0) {
                        if(inventoryTask!=null) {
                            inventoryTask.setmRunning(false);
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        Intent continua = new Intent(getApplicationContext(), AssociateTagProductTypeDialog.class);
                        continua.putParcelableArrayListExtra("inventoryList", arrayTags);
                        startActivityForResult(continua, REQUEST_ASSOCIATION_UPDATE);
                    } else {
                        DialogsUtil.showDialogButtonOK(this,getString(R.string.info),getString(R.string.deve_esserci_almeno_untag_perprocedere));
                    }
                }else {
                    DialogsUtil.showDialogButtonOK(this,getString(R.string.info),getString(R.string.deve_esserci_almeno_untag_perprocedere));
                }


            break;
            case R.id.txt_operatore_val:
                // The fleet chooser opens only when a fleet is stored in preferences; otherwise
                // the tap does nothing.
                if(MyApplication.myPreferencesUtil.getFleet()!=null){
                    Intent listFleet = new Intent(MainTaggerActivity.this,ListFleetActivity.class);
                    startActivityForResult(listFleet,REQUEST_UPDATE_MERCHANT);
                }
                break;
            default:
                break;
        }
    }

    public void loadData() {
        // The tone generator created here plays on the alarm stream and is released in onDestroy.
        // The tutorial activity is started each time the preference reports it as not yet
        // presented.
        productController=ProductController.getProductController();
        // Full volume, played on the alarm stream.
        mToneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM,ToneGenerator.MAX_VOLUME);
        loadOperatore();
        txt_title_toolbar.setText(getString(R.string.tags_rfid));
        loadProdottiTypeList();
        if(!MyApplication.myPreferencesUtil.isTutorialTaggerPresented())
            startActivity(new Intent(MainTaggerActivity.this,TutorialTaggerActivity.class));
    }

    /**
     * The stored product-type list is replaced only by a non-null response with a non-empty
     * result, so an empty answer keeps the earlier list. An AUTH error hands off to the
     * session-expired handler, and every other error is ignored.
     */
    public void loadProdottiTypeList() {
        productController.listAllProduct(new NetworkListener() {
            @Override
            public void onResponse(Object result) {
                if(result!=null) {
                    ListProductTypeResponseDTO body = (ListProductTypeResponseDTO)result;
                    if(body.getResult()!=null) {
                        if(body.getResult().size()>0) {
                            MyApplication.myPreferencesUtil.setProductTypeList(body);
                        }
                    }
                }
            }

            @Override
            public void onError(ApiError error, int code) {
                if(error==ApiError.AUTH)
                    UserController.getUserController().sessioneExpired(MainTaggerActivity.this);
            }
        });
    }

    /**
     * The label's second line is the stored fleet name when a fleet exists, otherwise the user's
     * last name. Both paths read the user from getAuthData without a null check.
     */
    public void loadOperatore() {
        if(MyApplication.myPreferencesUtil.getFleet()!=null) {
            User user = MyApplication.myPreferencesUtil.getAuthData().getUser();
            txt_operatore_val.setText(user.getFirstName() + "\n" +
                    MyApplication.myPreferencesUtil.getFleet().getName());
        } else {
            User user = MyApplication.myPreferencesUtil.getAuthData().getUser();
            txt_operatore_val.setText(user.getFirstName() + "\n" +
                    user.getLastName());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The merchant change reloads the operator, the product types and the tags only on
        // RESULT_OK. The profile return below reloads the same three whatever the result code.
        if(requestCode==REQUEST_UPDATE_MERCHANT) {


            if(resultCode==RESULT_OK) {
                loadOperatore();
                loadProdottiTypeList();
                clearTags();
            }
        }
        else if(requestCode==REQUEST_BLE_CHOICE_CONNECTION) {
           if(resultCode==RESULT_OK) {
                // The chosen device is read from the "bluetoothDevice" extra. It is also stored in
                // the field that the receiver uses to ignore broadcasts about other devices.
                bluetoothDevice = data.getExtras().getParcelable("bluetoothDevice");

                if(bluetoothDevice!=null) {
                    dialog_connection_incorso.show();
                    btConnector = new BTConnectorTask(this,bluetoothDevice,this);
                    btConnector.execute();
                }
            }
        } else if(requestCode==REQUEST_ASSOCIATION_UPDATE) {
            // update association
            if(resultCode==RESULT_OK) {
                updateListAssociation();
            }

        }
        else if(requestCode==REQUEST_UPDATE_PROFILE) {
            loadOperatore();
            loadProdottiTypeList();
            clearTags();
        }





    }

    /**
     * Swaps in a new empty list instead of clearing the old one. It refreshes the adapter only if
     * a scan has already created it, and the count reads 0.
     */
    public void clearTags() {
        arrayTags=new ArrayList<>();
        if(tagRfidProductAdapter!=null) {
            tagRfidProductAdapter.setArr_rfidtag(arrayTags);
            tagRfidProductAdapter.notifyDataSetChanged();
        }

        txt_ntagrilevati_val.setText(String.valueOf(arrayTags.size()));
    }
    /**
     * Runs the association refresh on a worker thread and brackets it with the refresh indicator.
     * It is reached only with a non-empty arrayTags, which grows only after onInvetoryStarted has
     * created the adapter used here.
     */
    public void updateListAssociation() {
        new Thread(()-> {
            runOnUiThread(()->swipeRefreshLayout.setRefreshing(true));
            productController.refreshTagRFIDAssociationProduct(arrayTags);
            runOnUiThread(()->{
                tagRfidProductAdapter.setArr_rfidtag(arrayTags);
                tagRfidProductAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            });
        }).start();



    }

    /**
     * Stops any scan and closes the socket. Clearing CONNECTION_SUCCESFULL here also ends the beep
     * thread's loop. Setting tagRFIDReader to null makes the next scan press show the "check
     * connection" dialog.
     */
    public void disconnectBluetooth() {
        try {
            if (inventoryTask != null)
                inventoryTask.setmRunning(false);

            if (sock != null) {
                sock.close();
                sock = null;
            }

            CONNECTION_SUCCESFULL = false;
            txt_statusantenna_val.setText(getString(R.string.disconnesso));
            tagRFIDReader=null;

        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    public void registReceiver() {
        // The receiver object is built once and reused. It is set back to null in onDestroy after
        // being unregistered.
        if(connectedBluetooth==null) {
            connectedBluetooth = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Links of other devices, such as a headset, leave the reader's state alone.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null && !device.equals(bluetoothDevice))
                        return;
                    // Java binds && tighter than ||, so this reads as (action equals the STATE_ON
                    // value as a string AND the adapter is disabled) OR action is ACL_CONNECTED.
                    // Besides onConnected, only the ACL_CONNECTED broadcast sets the flag to true.
                    if (action.equals(String.valueOf(BluetoothAdapter.STATE_ON)) && !BluetoothAdapter
                            .getDefaultAdapter().isEnabled()
                            || action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                        CONNECTION_SUCCESFULL = true;
                    } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                        //CONNECTION SOCKET ERROR
                        CONNECTION_SUCCESFULL = false;
                        // An ACL disconnect of the reader resets the label, the indicator and the
                        // reader, and it re-enables tapping the status. This branch does not close
                        // the socket, unlike the adapter-off branch below.
                        txt_statusantenna_val.setText(R.string.disconnesso);
                        txt_statusantenna_val.setEnabled(true);
                        swipeRefreshLayout.setRefreshing(false);
                        tagRFIDReader=null;
                        dialog_connection_incorso.dismiss();
                    } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED) && !BluetoothAdapter
                            .getDefaultAdapter().isEnabled()) {
                        // The socket is closed only if the connection was marked as successful.
                        // Either way, the state is reset to disconnected.
                        if (CONNECTION_SUCCESFULL) {
                            if (sock != null) {
                                try {
                                    sock.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        tagRFIDReader=null;
                        CONNECTION_SUCCESFULL = false;
                        txt_statusantenna_val.setText(R.string.disconnesso);
                        txt_statusantenna_val.setEnabled(true);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            };
        }



        // Only these three actions reach onReceive, so the STATE_ON string comparison above never
        // matches a delivered action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registering BroadcastReceiver
        this.registerReceiver(connectedBluetooth, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated activity, after rotation for example, connects anew, so this one
        // disconnects, unregisters and releases its tone generator whether or not it is finishing.
        disconnectBluetooth();
        if (connectedBluetooth != null) {
            unregisterReceiver(connectedBluetooth);
            connectedBluetooth = null;
        }
        mToneGenerator.release();

    }



    @Override
    public void onStarted() {
        dialog_connection_incorso.show();
        txt_statusantenna_val.setText(getString(R.string.connessione));
    }

    @Override
    public void onError(ErrorCodeBluetooth code) {
        dialog_connection_incorso.dismiss();
        txt_statusantenna_val.setText(R.string.errore);
        txt_statusantenna_val.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);
        DialogsUtil.showDialogButtonOK(this,getString(R.string.info),getString(R.string.errore_di_connessione_assicurati_di_aver_scelto_no_standby));
    }

    @Override
    public void onConnected(TagRFIDReader reader, BluetoothSocket socket) {
        this.tagRFIDReader=reader;
        this.sock=socket;
        // The socket is connected, so the flag is set here too: the ACL_CONNECTED broadcast may
        // come later, and the beep thread started next lives only while the flag stays true.
        CONNECTION_SUCCESFULL = true;
        // A new beep thread is started for each successful connection. The previous one has
        // already ended if the flag was cleared in between.
        initSoundPlayer();
        dialog_connection_incorso.dismiss();
        txt_statusantenna_val.setText(R.string.connesso);
    }

    @Override
    public void onInvetoryStarted() {
        swipeRefreshLayout.setRefreshing(true);
        arrayTags = new ArrayList<>();
        tagRfidProductAdapter=new TagRfidProductAdapter(this,arrayTags);
        listScansionati.setAdapter(tagRfidProductAdapter);
        txt_ntagrilevati_val.setText(String.valueOf(arrayTags.size()));
        btn_nuova_ricerca.setEnabled(true);
        btn_nuova_ricerca.setText(R.string.ferma_la_ricerca);
    }

    @Override
    public void onInventoryError(ErrorCodeBluetooth error) {
        swipeRefreshLayout.setRefreshing(false);
        btn_nuova_ricerca.setEnabled(true);
    }

    @Override
    public void onFoundTag(RFIDTag tag) {
        checkRFIDAssociation(tag);
    }

    @Override
    public void onInventoryFinished() {
        // Clearing the task lets the next button press start a fresh scan instead of sending
        // another stop request.
        inventoryTask=null;
        swipeRefreshLayout.setRefreshing(false);
        btn_nuova_ricerca.setEnabled(true);
        btn_nuova_ricerca.setText(getString(R.string.effettua_una_nuova_lettura));
    }

    /**
     * Looks a tag up by its TID and decides whether it enters the list. A non-null response is
     * attached to the tag, which beeps and is listed, while a null response is only logged and
     * reported. NOT_FOUND lists the tag without a response and also beeps. AUTH disconnects and
     * expires the session. NETWORK and SERVER remove the TID from the running task's tag map
     * without listing the tag, and other errors are only logged.
     */
    public void checkRFIDAssociation(RFIDTag rfidTag) {
        productController.getProductByRFID(rfidTag.getTidString(), new NetworkListener() {
            @Override
            public void onResponse(Object result) {
                if(result!=null) {
                    RfidResponseDTO rfidResponseDTO = (RfidResponseDTO)result;
                    rfidTag.setRfidResponseDTO(rfidResponseDTO);
                    playSound();
                    arrayTags.add(rfidTag);
                    updateAdapterTag();
                } else {
                    LogUtil.appendData("[Error API] Response CheckRfidAssociation is null: "+rfidTag.getTidString(),getClass().getName(),MyApplication.mCtx);
                    MyApplication.getSentryUtil().simpleEvent("[Error API] Response  CheckRfidAssociation is null: "+rfidTag.getTidString());
                }
            }

            @Override
            public void onError(ApiError error, int code) {
                LogUtil.appendData("[Error API] onError: "+error.getStringValue(),getClass().getName(),MyApplication.mCtx);
                if(error==ApiError.AUTH) {
                    disconnectBluetooth();
                    // sessione expired
                    UserController.getUserController().sessioneExpired(MainTaggerActivity.this);
                }

                else if(error==ApiError.NOT_FOUND) {
                    playSound();
                    arrayTags.add(rfidTag);
                    updateAdapterTag();
                }
                else if(error==ApiError.NETWORK) {
                    if(inventoryTask!=null)
                        inventoryTask.getRfidTagHashMap().remove(rfidTag.getTidString());
                }

                else if(error==ApiError.SERVER) {
                    // rimetto nella coda dei query;
                    if(inventoryTask!=null)
                        inventoryTask.getRfidTagHashMap().remove(rfidTag.getTidString());
                }
            }
        });

    }

    /**
     * The count label is refreshed only together with the adapter, so it does not change before
     * the first scan has created one.
     */
    public void updateAdapterTag() {
        if(tagRfidProductAdapter!=null) {
            tagRfidProductAdapter.setArr_rfidtag(arrayTags);
            tagRfidProductAdapter.notifyDataSetChanged();
            txt_ntagrilevati_val.setText(String.valueOf(arrayTags.size()));
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is captured for the confirmation callback, which removes that index from
        // arrayTags. The message adds the associated product's display name when the tag has a
        // response with a product type.
        final int num_tag=position;
        final RFIDTag tagClick = arrayTags.get(position);
        String keyTag  = getString(R.string.vuoi_eliminare_il_tag_lettura)+" "+tagClick.getTidString();
        if(tagClick.getRfidResponseDTO()!=null && tagClick.getRfidResponseDTO().getProductType()!=null)
            keyTag = keyTag + "\n"+getString(R.string.associato_al_prodotto_duepunti)+" "+tagClick.getRfidResponseDTO().getProductType().getDisplayName();
        DialogsUtil.showDialogButtonSINO(MainTaggerActivity.this,getString(R.string.info),
                keyTag, (dialog, which) -> {
            arrayTags.remove(num_tag);
            tagRfidProductAdapter.setArr_rfidtag(arrayTags);
            tagRfidProductAdapter.notifyDataSetChanged();
            txt_ntagrilevati_val.setText(String.valueOf(arrayTags.size()));
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
    }


    public void initSoundPlayer () {
        // Each queued entry produces one 100 ms beep followed by a 400 ms sleep. For example,
        // three tags accepted at once give three beeps spread over about 1.2 seconds instead of
        // one overlapping tone.
        sound_thread=new Thread(()-> {
            // The beep loop runs only while CONNECTION_SUCCESFULL is true. That flag is set by
            // onConnected and the ACL_CONNECTED broadcast and cleared by disconnectBluetooth and the
            // disconnect broadcasts, so clearing it ends this thread.
            while(CONNECTION_SUCCESFULL) {

                if(play_queue.size()>0) {
                    //remove element
                    play_queue.remove(0);
                    mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        sound_thread.start();
    }

    public void playSound() {
        // The queued text is a timestamp but is never read, so each call simply adds one beep to
        // the queue.
        play_queue.add(String.valueOf(System.currentTimeMillis()));
    }
}
