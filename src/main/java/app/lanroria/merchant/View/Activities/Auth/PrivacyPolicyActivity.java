/*
 * Shows a fixed privacy statement by building its HTML as a string literal in onCreate and loading
 * it into a WebView. The action bar's up button is enabled, and onOptionsItemSelected turns a
 * press on it into the normal back behaviour; every other menu item is left to the superclass.
 */
package app.lanroria.merchant.View.Activities.Auth;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.lanroria.merchant.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // Requires a theme that supplies an action bar, since getSupportActionBar returns null
        // when there is none. Both flags are needed to show the up arrow that
        // onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);



        webview = findViewById(R.id.webview);

        // Forces the WebView visible whatever visibility the layout gives it.
        webview.setVisibility(View.VISIBLE);


        // HTML fragment made of one wrapping div with a heading and paragraphs. The inner quotes
        // are escaped for Java, and the newlines only separate source blocks, since HTML layout
        // ignores them.
        String privacypolicy = "" +
                "<div class=\"\"><h1>Dichiarazione sulla privacy</h1>" +
                "\n" +
                "<p>Questo sito utilizza Google Analytics, un servizio di analisi web messo a disposizione da Google, Inc. (\"Google\"). Google Analytics utilizza i \"cookie\"  e cioè file di testo salvati sul tuo computer che servono ad analizzare come le diverse pagine web vengono utilizzate. L'informazione generata dal cookie riguardo al tuo utilizzo del sito viene trasmessa a Google e salvata nei suoi server negli Stati Uniti. </p>\n" +
                "<p><br></p>\n" +
                "<p>Se questo sito rende anonimi gli indirizzi IP, il tuo indirizzo IP verrà troncato da Google all'interno dell'UE o in un altro paese dello Spazio Economico Europeo prima di essere trasmesso negli Stati Uniti. Solo in casi eccezionali l'indirizzo IP può essere trasmesso per intero e troncato da Google direttamente negli Stati Uniti. Google utilizza queste informazioni per valutare come utilizzi il sito, compilare report sull'attività sul sito per gli operatori e fornire altri servizi relativi alle attività sul sito e all'utilizzo di internet. Google non associa l'indirizzo IP con nessun altro dato in suo possesso. Puoi rifiutare di utilizzare i cookies e impostare questa opzione nel tuo browser, ma tieni presente che se lo fai potresti non essere in grado di utilizzare tutte le funzionalità del sito. Navigando su questo sito, autorizzi l'utilizzo dei tuoi dati da parte di Google secondo le modalità e per gli scopi di cui sopra. Puoi anche impedire a Google di ottenere informazioni (incluso il tuo indirizzo IP) attraverso i cookies e di processarle installando questa estensione sul tuo browser:<a href=\"https://tools.google.com/dlpage/gaoptout\">https://tools.google.com/dlpage/gaoptout</a></p>\n" +
                "<p>Puoi impedire la raccolta dei dati da parte di Google Analytics cliccando su [Impostazioni dei cookie)(/impostazioni-dei-cookie/). </p>\n" +
                "<p>L'esclusione dei cookies dovrebbe automaticamente entrare in funzione e prevenire che in futuro dati vengano raccolti attraverso questo sito.\n" +
                "Ulteriori informazioni riguardo questi <a href=\"https://www.google.com/analytics/terms/it.html\">termini e condizioni generali</a> e privacy si trovano nei <a href=\"https://www.google.com/analytics/learn/privacy.html\">termini e condizioni generali di Google Analytics</a>. Nota bene: su questo sito la raccolta dati da parte di Google avviene in combinazione con \"gat._anonymizeIp();\" per garantire la raccolta degli indirizzi IP in maniera anonima.</p>\n" +
                "</div>";

        // Renders the literal as an HTML page whose MIME type declares UTF-8, so the accented text
        // is meant to be read as UTF-8.
        webview.loadData(privacypolicy,"text/html; charset=utf-8","utf-8");


    }


    // Home button in the action bar goes back
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The home id is raised by the up arrow enabled in onCreate. Returning true marks the
        // event consumed, so no other handler acts on it.
        switch (item.getItemId()) {

            case android.R.id.home: {

                super.onBackPressed();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }


    }


}
