/*
 * Robolectric tests of the home screen against the mock web service that ServeurSimule sets up.
 * They cover the category and product lists, recovery across lifecycle changes, failed loads,
 * filtering by category, the quantity dialog that fills Commande, and the menu. Each test starts
 * the activity and polls the main looper with attendre until the asynchronous loads have drawn
 * rows. Only then does it inspect views, toasts or the requests the server recorded.
 */
package com.example.auguste.resto;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.auguste.resto.model.Commande;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ServeurSimule {
    private MainActivity _activity;

    /**
     * Both lists must have a child before any test reads them, because the loads finish after
     * setup returns.
     */
    private void demarrerAccueil() throws Exception {
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        attendre(() -> liste(R.id.cat_recyclerView).getChildCount() > 0 && liste(R.id.recyclerView).getChildCount() > 0);
    }

    private RecyclerView liste(int id) {
        return _activity.findViewById(id);
    }

    private List<String> cheminsDemandes() throws InterruptedException {
        List<String> chemins = new ArrayList<>();
        // Loops getRequestCount times and collects each recorded request's path in arrival order.
        for (int i = _serveur.getRequestCount(); i > 0; i--) chemins.add(_serveur.takeRequest().getPath());
        return chemins;
    }

    @Test
    public void accueilListeLesCategories() throws Exception {
        demarrerAccueil();
        assertEquals("Boissons", texte(liste(R.id.cat_recyclerView).getChildAt(0), R.id.libelle));
        assertEquals(View.GONE, _activity.findViewById(R.id.cat_progress).getVisibility());
        assertTrue(cheminsDemandes().contains("/web/webservice/categories"));
        Toolbar toolbar = _activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.search).getActionView() instanceof SearchView);
    }

    @Test
    public void accueilMontreTousLesProduitsSurDeuxColonnes() throws Exception {
        demarrerAccueil();
        RecyclerView produits = liste(R.id.recyclerView);
        // The grid has two columns. Its two children are Bissap and Mafé from PRODUITS, whose
        // categories are 1 and 2, so every product is shown.
        assertEquals(2, ((GridLayoutManager) produits.getLayoutManager()).getSpanCount());
        assertEquals(2, produits.getChildCount());
        View ligne = produits.getChildAt(0);
        assertEquals("Bissap", texte(ligne, R.id.nom));
        assertEquals("Jus frais", texte(ligne, R.id.description));
        // The price shows the integer prixUnitaire followed by " FCFA".
        assertEquals("500 FCFA", texte(ligne, R.id.pu));
        assertEquals(View.GONE, _activity.findViewById(R.id.produit_progress).getVisibility());
        assertTrue(cheminsDemandes().contains("/web/webservice/produits"));
    }

    @Test
    public void accueilSeRetablitApresArretEtRecreation() throws Exception {
        // A 300 ms body delay keeps both loads in flight while the activity is paused, stopped and
        // restarted, so their results arrive after these lifecycle changes.
        _reponses.put("/web/webservice/categories", new MockResponse().setBody(CATEGORIES).setBodyDelay(300, TimeUnit.MILLISECONDS));
        _reponses.put("/web/webservice/produits", new MockResponse().setBody(PRODUITS).setBodyDelay(300, TimeUnit.MILLISECONDS));
        ActivityController<MainActivity> controleur = Robolectric.buildActivity(MainActivity.class).setup();
        _activity = controleur.get();
        controleur.pause().stop().start().resume();
        attendre(() -> liste(R.id.cat_recyclerView).getChildCount() > 0 && liste(R.id.recyclerView).getChildCount() > 0);
        // recreate destroys and rebuilds the activity. The fragment manager must then hold a
        // single fragment.
        controleur.recreate();
        assertEquals(1, controleur.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void echecDesChargementsAfficheLesToasts() throws Exception {
        // Status 500 with a non-JSON body makes both tasks deliver null. The activity reports this
        // with two toasts, hides the category spinner and draws no category.
        _reponses.put("/web/webservice/categories", new MockResponse().setResponseCode(500).setBody("erreur"));
        _reponses.put("/web/webservice/produits", new MockResponse().setResponseCode(500).setBody("erreur"));
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        attendre(() -> shadowOf(_application).getShownToasts().size() == 2);
        assertTrue(ShadowToast.showedToast("Impossible de récupérer les catégories de produits \n Veuillez vérifiez le réseau ou la liste de vos catégories de produit"));
        assertTrue(ShadowToast.showedToast("Impossible de récupérer les produits \n Veuillez vérifiez le réseau"));
        assertEquals(View.GONE, _activity.findViewById(R.id.cat_progress).getVisibility());
        assertEquals(0, liste(R.id.cat_recyclerView).getChildCount());
    }

    @Test
    public void toucherUneCategorieMontreSesProduits() throws Exception {
        // The regex cuts PRODUITS from Mafé's object to the end, so the category-1 path returns
        // Bissap alone. The default /produits answer still has two products, which lets the wait
        // below detect the filtered list.
        _reponses.put("/web/webservice/produits/1", new MockResponse().setBody(PRODUITS.replaceAll(",\\{\"id\":9.*\\]", "]")));
        demarrerAccueil();
        // Touching Boissons, id 1, requests /web/webservice/produits/1 and puts the category name
        // in cat_nom.
        liste(R.id.cat_recyclerView).getChildAt(0).performClick();
        attendre(() -> liste(R.id.recyclerView).getChildCount() == 1);
        assertEquals("Boissons", ((TextView) _activity.findViewById(R.id.cat_nom)).getText().toString());
        assertEquals("Bissap", texte(liste(R.id.recyclerView).getChildAt(0), R.id.nom));
        assertTrue(cheminsDemandes().contains("/web/webservice/produits/1"));
    }

    /**
     * Opens the quantity dialog from the first product's commander button (Bissap in the default
     * data), types the text, presses OK and waits until the dialog has closed.
     */
    private void dialogueQuantite(String quantite) throws Exception {
        liste(R.id.recyclerView).getChildAt(0).findViewById(R.id.commander).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.qte)).setText(quantite);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        attendre(() -> !dialog.isShowing());
    }

    @Test
    public void commanderUnProduitLAjouteALaCommande() throws Exception {
        demarrerAccueil();
        // Two orders of Bissap, 2 then 3, must end up as one line of quantity 5.
        dialogueQuantite("2");
        dialogueQuantite("3");
        assertEquals(1, Commande.getCommande().size());
        assertEquals("Bissap", Commande.getCommande().get(0).getProduit().getNom());
        assertEquals(5, Commande.getCommande().get(0).getQuantite());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bissap a été ajouté à la commande."));
    }

    @Test
    public void quantiteVideOuNulleEstRefusee() throws Exception {
        demarrerAccueil();
        // Empty, zero, zero written as "00", and 99999999999, which exceeds the int maximum of
        // 2147483647, are each refused with the same long toast. None of them adds a line.
        for (String quantite : new String[]{"", "0", "00", "99999999999"}) {
            // Resetting on each pass makes the latest toast belong to this attempt only.
            ShadowToast.reset();
            dialogueQuantite(quantite);
            assertEquals(" Veuillez renseigner une quantité", ShadowToast.getTextOfLatestToast());
            assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        }
        assertTrue(Commande.getCommande().isEmpty());
    }

    @Test
    public void menuOuvreLePanierEtLesParametres() throws Exception {
        demarrerAccueil();
        // getNextStartedActivity consumes the recorded intent, so the second check sees only the
        // settings screen. Opening either screen leaves the home screen running.
        shadowOf(_activity).clickMenuItem(R.id.panier);
        assertEquals(PanierActivity.class.getName(), shadowOf(_activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(_activity).clickMenuItem(R.id.action_settings);
        assertEquals(ParametreActivity.class.getName(), shadowOf(_activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(_activity.isFinishing());
    }
}
