/*
 * Drives the associate flow from the tagger: each test signs in, reads the three listed seed tags
 * with the paired reader, taps the associate button and works the product-type screen it opens.
 * The helpers run in a fixed order: readAndAssociate, then type or pickAndChoose, then
 * returnToTagger. Each one waits for the UI state the previous one leaves. Outcomes are checked on
 * the tagger's scanned list, through productName from TaggerBase, once the associate screen has
 * handed its result back and the tagger's refresh has ended. Other tests cover no tags, no product
 * types, no write permission and a backend replaced after sign-in.
 */
package app.lanroria.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.lanroria.merchant.Model.POJO.ProductType;
import app.lanroria.merchant.View.Activities.Auth.LoginActivity;
import app.lanroria.merchant.View.CustomDialogs.AssociateTagProductTypeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tying scanned tags to a product type, from the tagger's associate button.
 */
@RunWith(RobolectricTestRunner.class)
public class AssociateTest extends TaggerBase {

    /** Reads the three seed tags as the given user and opens the associate screen with them. */
    AssociateTagProductTypeDialog readAndAssociate(String username) {
        // This sets the shared tagger field, which the no-argument overload and every list helper
        // read, so it has to come first.
        openTagger(username);
        return readAndAssociate();
    }

    /** In the open tagger: tutorial closed, reader connected, tags read, associate screen opened. */
    AssociateTagProductTypeDialog readAndAssociate() {
        // The first opening of the tagger starts its tutorial on top of it, so the tutorial is
        // closed before the reader is touched.
        finishTutorial();
        connect();
        startReading();
        // The count settles at three although four tags are in the field, because the tag with the
        // blank TID is not listed; waiting for four would never end.
        waitForTags(3);
        stopReading();
        tagger.findViewById(R.id.btn_associa_tag).performClick();
        // The cast assumes the tap started the associate screen; when no tag is listed, the button
        // shows a dialog instead, as associateNeedsAtLeastOneTag checks.
        return (AssociateTagProductTypeDialog) AppDriver.follow(tagger);
    }

    /**
     * The field is looked up on each call rather than kept, so the helpers work on whichever
     * associate activity they are given.
     */
    AutoCompleteTextView products(Activity associate) {
        return associate.findViewById(R.id.autocomplete_products);
    }

    /** Types into the field and waits for the suggestions to narrow to count. */
    ListAdapter type(Activity associate, String text, int count) {
        // The suggestions do not narrow at the moment the text is set, so the adapter's count is
        // polled until it matches.
        products(associate).setText(text);
        // For example, type(associate, "yog", 1) waits until only Yogurt bianco is left, and a
        // count of 0 waits until nothing matches.
        AppDriver.waitUntil(() -> products(associate).getAdapter().getCount() == count);
        return products(associate).getAdapter();
    }

    /** Picks the first suggestion, as a tap on it does, and confirms. */
    void pickFirstAndConfirm(Activity associate) {
        // A throwaway ListView holding the field's own adapter is passed as the parent, so the
        // click listener gets the same filtered suggestions a tap on the dropdown would give it.
        ListView suggestions = new ListView(associate);
        suggestions.setAdapter(products(associate).getAdapter());
        // Position 0 with id 0 selects the first filtered suggestion; no row view exists here, so
        // the view argument is null.
        products(associate).getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        // Only the start of the message is compared with the fixed prompt, so whatever text
        // follows it is left unchecked.
        AlertDialog confirm = (AlertDialog) AppDriver.waitForDialog();
        assertTrue(AppDriver.dialogText(confirm).startsWith(text(R.string.confermi_associazione_tag_selezionati_tipo_prodotto)));
        AppDriver.press(confirm, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * This is the tagger's pull-to-refresh spinner; tests wait for it to stop so that they inspect
     * the reloaded list and not the one from before the association.
     */
    boolean refreshing() {
        return tagger.<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>findViewById(R.id.swipeRefreshLayout).isRefreshing();
    }

    /**
     * The associate screen finishes itself after its last dialog, and its result is then delivered
     * to the tagger by hand, after which the tests wait for the tagger's reload.
     */
    void returnToTagger(Activity associate) {
        AppDriver.waitUntil(associate::isFinishing);
        AppDriver.returnResult(tagger, associate);
    }

    @Test
    public void tiesOnlyTheNewTagsAndTheTaggerShowsIt() {
        AssociateTagProductTypeDialog associate = readAndAssociate("mario");
        // Two of the three read tags are already tied, so the overwrite question appears, and the
        // negative answer keeps those ties.
        pickAndChoose(associate, "yog", DialogInterface.BUTTON_NEGATIVE);
        returnToTagger(associate);
        // Only FREE takes Yogurt bianco; the wait also needs the refresh to end, so the two
        // asserts below read the final rows.
        AppDriver.waitUntil(() -> productName(FREE).getText().toString().equals("Yogurt bianco") && !refreshing());
        assertEquals("Latte intero", productName(OWN).getText().toString());
        assertEquals("Succo d'arancia", productName(OTHER).getText().toString());
    }

    /**
     * Every call expects the overwrite question, so this only suits reads that include tags
     * already tied, and the typed text must match exactly one type. The button decides the
     * outcome: positive ties every read tag and negative ties only the untied ones.
     */
    void pickAndChoose(Activity associate, String typed, int button) {
        type(associate, typed, 1);
        pickFirstAndConfirm(associate);
        AlertDialog overwrite = (AlertDialog) AppDriver.waitForDialog();
        assertEquals(text(R.string.hai_selezionato_tag_already_associati_prosegui), AppDriver.dialogText(overwrite));
        AppDriver.press(overwrite, button);
    }

    @Test
    public void overwriteTiesEveryTag() {
        AssociateTagProductTypeDialog associate = readAndAssociate("mario");
        // ACQUA in capitals still matches acqua frizzante, so the filter ignores case.
        pickAndChoose(associate, "ACQUA", DialogInterface.BUTTON_POSITIVE);
        returnToTagger(associate);
        AppDriver.waitUntil(() -> productName(OTHER).getText().toString().equals("acqua frizzante")
                && productName(OWN).getText().toString().equals("acqua frizzante")
                && productName(FREE).getText().toString().equals("acqua frizzante"));
        // OTHER was tied to fleet 2 and now belongs to the signed-in user's fleet, so it takes the
        // red that OWN shows in the tagger tests.
        assertEquals(tagger.getColor(R.color.red), productName(OTHER).getCurrentTextColor());
    }

    @Test
    public void productTypesAreSortedIgnoringCaseAndFilteredByName() {
        // The adapter is read before anything is typed, so it holds every product type of the
        // fleet.
        AssociateTagProductTypeDialog associate = readAndAssociate("mario");
        ListAdapter all = products(associate).getAdapter();
        String[] names = new String[all.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((ProductType) all.getItem(i)).getDisplayName();
        }
        // The order shows a sort that ignores case, with lowercase acqua placed before capitalised
        // Latte and Yogurt.
        assertEquals("[acqua frizzante, Latte intero, Yogurt bianco]", java.util.Arrays.toString(names));
        // TE IN matches the middle of latte intero across case (lat-te in-tero), so names are
        // filtered by substring and not by prefix.
        assertEquals("Latte intero", ((ProductType) type(associate, "TE IN", 1).getItem(0)).getDisplayName());
        // A count of 0 is itself the check here: the call waits until no suggestion is left.
        type(associate, "zzz", 0);
    }

    @Test
    public void nothingLeftToTieSaysSoAndCloses() {
        AssociateTagProductTypeDialog associate = readAndAssociate("mario");
        // This first round ties FREE to Latte intero and leaves every read tag tied.
        pickAndChoose(associate, "latte", DialogInterface.BUTTON_NEGATIVE);
        returnToTagger(associate);
        AppDriver.waitUntil(() -> productName(FREE).getText().toString().equals("Latte intero") && !refreshing());
        // A second associate screen over the same list finds no untied tag once the overwrite
        // question is answered no.
        tagger.findViewById(R.id.btn_associa_tag).performClick();
        AssociateTagProductTypeDialog again = (AssociateTagProductTypeDialog) AppDriver.follow(tagger);
        pickAndChoose(again, "latte", DialogInterface.BUTTON_NEGATIVE);
        AlertDialog info = (AlertDialog) AppDriver.waitForDialog();
        assertEquals(text(R.string.non_vi_sono_tag_nonassociati), AppDriver.dialogText(info));
        AppDriver.press(info, DialogInterface.BUTTON_POSITIVE);
        // Confirming the info dialog closes the associate screen.
        assertTrue(again.isFinishing());
    }

    @Test
    public void associateNeedsAtLeastOneTag() {
        // No reader is connected and nothing is read, so the scanned list is empty when the button
        // is tapped.
        openTagger("mario");
        finishTutorial();
        tagger.findViewById(R.id.btn_associa_tag).performClick();
        assertEquals(text(R.string.deve_esserci_almeno_untag_perprocedere), AppDriver.dialogText(AppDriver.waitForDialog()));
    }

    @Test
    public void userWithoutWritePermissionIsTold() {
        // This user can open the tagger and pick a type; the refusal comes only when the tie is
        // written.
        AssociateTagProductTypeDialog associate = readAndAssociate("anna");
        pickAndChoose(associate, "succo", DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.checkPermissionUsageApp), AppDriver.dialogText(AppDriver.waitForDialog()));
    }

    @Test
    public void emptyProductTypeListSaysSoAndCloses() {
        // A fleet with no product types.
        openTaggerInFleet(2);
        // The no-argument overload is used because openTaggerInFleet has already set tagger; the
        // associate screen opens and then reports the empty list itself.
        Activity associate = readAndAssociate();
        AlertDialog empty = (AlertDialog) AppDriver.waitForDialog();
        assertEquals(text(R.string.non_visono_tipologie_prodotti_memorizzate_db), AppDriver.dialogText(empty));
        AppDriver.press(empty, DialogInterface.BUTTON_POSITIVE);
        assertTrue(associate.isFinishing());
    }

    @Test
    public void expiredSessionWhileTyingOpensLogin() throws Exception {
        AssociateTagProductTypeDialog associate = readAndAssociate("mario");
        // After the reading, a new backend replaces the one that issued the session, so the tie
        // request is the first call made against it.
        backend.stop();
        backend = AppDriver.backend();
        pickAndChoose(associate, "yog", DialogInterface.BUTTON_POSITIVE);
        // Here the associate screen opens login itself, not the tagger.
        assertEquals(LoginActivity.class, AppDriver.follow(associate).getClass());
    }
}
