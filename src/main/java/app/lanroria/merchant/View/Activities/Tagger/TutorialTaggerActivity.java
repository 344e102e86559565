/*
 * Shows the tagger tutorial screen, records in the shared preferences that the tutorial has been
 * presented, and closes when the start button is tapped.
 */
package app.lanroria.merchant.View.Activities.Tagger;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.lanroria.merchant.MyApplication;
import app.lanroria.merchant.R;

public class TutorialTaggerActivity extends AppCompatActivity implements View.OnClickListener {

    TextView txt_spiegazione;
    TextView txt_title_tutorial;
    Button btn_inizia_tutorial;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_tagger);

        initUI();
        // Called after initUI on every creation, so the tutorial counts as presented even if the
        // user leaves without pressing the button.
        loadData();
    }

    public void initUI(){
        btn_inizia_tutorial = findViewById(R.id.btn_inizia_tutorial);
        btn_inizia_tutorial.setOnClickListener(this);
        txt_spiegazione = findViewById(R.id.txt_spiegazione);
        txt_title_tutorial = findViewById(R.id.txt_title_tutorial);
    }

    public void loadData(){
        MyApplication.myPreferencesUtil.setTutorialTaggerPresented();
    }



    @Override
    public void onClick(View v) {
        // Only the start button is registered with this listener, and tapping it just finishes the
        // activity.
        switch (v.getId()){
            case R.id.btn_inizia_tutorial: {
                finish();
                break;
            }
        }
    }
}
