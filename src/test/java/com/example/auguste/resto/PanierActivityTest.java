/*
 * Robolectric tests of the cart screen. They cover listing Commande's lines and total, closing
 * when empty, removing lines, cancelling, and sending the order to the mock web service, whose
 * outcome appears as a titled dialog. Commande is filled before the activity starts, since an
 * empty cart closes the screen as soon as it opens. The last test points the kitchen socket
 * setting at a refusing MockWebServer and checks that leaving the screen stops both the send and
 * the connection attempts.
 */
package com.example.auguste.resto;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.example.auguste.resto.model.Commande;
import com.example.auguste.resto.model.Produit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PanierActivityTest extends ServeurSimule {
    private final Produit _bissap = new Produit(4, "Bissap", "Jus frais", 500, "bissap.png");
    private final Produit _mafe = new Produit(9, "Mafé", "Ragoût", 1500, "mafe.png");
    private PanierActivity _activity;

    private void ouvrirPanier() throws Exception {
        _activity = Robolectric.buildActivity(PanierActivity.class).setup().get();
        // An always-true condition makes attendre idle the main looper once for 20 ms and return,
        // which runs pending posted work.
        attendre(() -> true);
    }


    private View ligne(int position) {
        return ((RecyclerView) _activity.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    private void remplir() {
        Commande.addProduit(_bissap, 2);
        Commande.addProduit(_mafe, 1);
    }

    @Test
    public void panierMontreLesLignesEtLeTotal() throws Exception {
        remplir();
        ouvrirPanier();
        assertEquals(2, ((RecyclerView) _activity.findViewById(R.id.recyclerView)).getChildCount());
        View ligne = ligne(0);
        assertEquals("Bissap", texte(ligne, R.id.nom));
        assertEquals("2", texte(ligne, R.id.qte));
        // Each line shows the bare unit price and price × quantity: 500 × 2 = 1000. The screen
        // total is 1000 + 1500 × 1 = 2500.
        assertEquals("500", texte(ligne, R.id.pu));
        assertEquals("1000", texte(ligne, R.id.total));
        assertEquals("Total: 2500", texte(_activity.getWindow().getDecorView(), R.id.total));
        assertFalse(_activity.isFinishing());
    }

    @Test
    public void panierVideAlerteEtFerme() throws Exception {
        ouvrirPanier();
        // With an empty Commande, opening shows a "Commande échouée" alert and finishes the
        // activity.
        assertEquals("Commande échouée", titreDernierDialogue());
        assertTrue(_activity.isFinishing());
    }

    @Test
    public void retirerUneLigneEtAnnulerLaCommande() throws Exception {
        remplir();
        ouvrirPanier();
        // Removing Bissap leaves Mafé and recomputes the total to 1500 without closing. annuler
        // then empties Commande and closes the screen.
        ligne(0).findViewById(R.id.retirer).performClick();
        attendre(() -> true);
        assertEquals(1, Commande.getCommande().size());
        assertEquals("Mafé", Commande.getCommande().get(0).getProduit().getNom());
        assertEquals("Total: 1500", texte(_activity.getWindow().getDecorView(), R.id.total));
        assertFalse(_activity.isFinishing());
        _activity.findViewById(R.id.annuler).performClick();
        assertTrue(Commande.getCommande().isEmpty());
        assertTrue(_activity.isFinishing());
    }

    @Test
    public void retirerLaDerniereLigneFermeLePanier() throws Exception {
        Commande.addProduit(_bissap, 1);
        ouvrirPanier();
        // With no attendre, removing the only line must empty Commande and finish the activity
        // within the click itself.
        ligne(0).findViewById(R.id.retirer).performClick();
        assertTrue(Commande.getCommande().isEmpty());
        assertTrue(_activity.isFinishing());
    }

    /**
     * Types a comment, presses commander and waits until a dialog with an alert title appears.
     * Until the result arrives, titreDernierDialogue reads "".
     */
    private String envoyer() throws Exception {
        ((EditText) _activity.findViewById(R.id.commentaire)).setText("sans glace");
        _activity.findViewById(R.id.commander).performClick();
        attendre(() -> !titreDernierDialogue().isEmpty());
        return titreDernierDialogue();
    }

    @Test
    public void envoyerLaCommandeVideLePanier() throws Exception {
        // The reply body "12OK" is treated as success here, while "Produit inconnu" in the next
        // test is not.
        _reponses.put("/web/webservice/commander", new MockResponse().setBody("12OK"));
        remplir();
        ouvrirPanier();
        assertEquals("Réussite", envoyer());
        assertTrue(Commande.getCommande().isEmpty());
        // Skips the category and product loads until the request to /commander is found.
        RecordedRequest requete = _serveur.takeRequest();
        while (!requete.getPath().equals("/web/webservice/commander")) requete = _serveur.takeRequest();
        String corps = requete.getBody().readUtf8();
        // Product ids and quantities are comma-joined in line order, and table and secteur come
        // from the default settings, both "1". nb is the number of lines and commentaire is the
        // typed text. Each multipart field is matched with its exact Content-Length, for example 3
        // bytes for "4,9".
        for (String[] champ : new String[][]{{"produitsId", "4,9"}, {"qtes", "2,1"}, {"table", "1"},
                {"secteur", "1"}, {"nb", "2"}, {"commentaire", "sans glace"}}) {
            assertTrue(champ[0], corps.contains("name=\"" + champ[0] + "\"\r\nContent-Length: " + champ[1].getBytes("UTF-8").length + "\r\n\r\n" + champ[1] + "\r\n"));
        }
        // Sending again after the success finds the cart empty: the screen closes and nothing is sent.
        _activity.findViewById(R.id.commander).performClick();
        assertTrue(_activity.isFinishing());
        // Polling with a 500 ms timeout drains any late requests, none of which may be a second
        // /commander call.
        while ((requete = _serveur.takeRequest(500, TimeUnit.MILLISECONDS)) != null)
            assertFalse(requete.getPath().equals("/web/webservice/commander"));
    }

    @Test
    public void reponseSansOKOuServeurInjoignableGardentLePanier() throws Exception {
        // A "Produit inconnu" reply and, after shutdown, a refused connection both end in an
        // "Erreur" dialog and keep both lines in Commande.
        _reponses.put("/web/webservice/commander", new MockResponse().setBody("Produit inconnu"));
        remplir();
        ouvrirPanier();
        assertEquals("Erreur", envoyer());
        assertEquals(2, Commande.getCommande().size());
        _serveur.shutdown();
        assertEquals("Erreur", envoyer());
        assertEquals(2, Commande.getCommande().size());
    }

    @Test
    public void quitterLePanierArreteLEnvoiEtLeSocket() throws Exception {
        // The 500 ms body delay keeps the send pending when the activity is destroyed right after
        // the click.
        _reponses.put("/web/webservice/commander", new MockResponse().setBody("Produit inconnu").setBodyDelay(500, TimeUnit.MILLISECONDS));
        // This kitchen server refuses every request, so an open socket keeps trying to connect.
        MockWebServer serveurSocket = new MockWebServer();
        // Fail-fast mode answers at once with an error response from an empty queue instead of
        // waiting, so every connection attempt is refused.
        QueueDispatcher refus = new QueueDispatcher();
        refus.setFailFast(true);
        serveurSocket.setDispatcher(refus);
        PreferenceManager.getDefaultSharedPreferences(_application).edit()
                .putString(ParametreActivity.key_serveur_node, serveurSocket.url("/").toString()).commit();
        remplir();
        ActivityController<PanierActivity> controleur = Robolectric.buildActivity(PanierActivity.class).setup();
        // Seeing a first request shows that the socket was opened before the screen is left.
        attendre(() -> serveurSocket.getRequestCount() > 0);
        controleur.get().findViewById(R.id.commander).performClick();
        controleur.pause().stop().destroy();
        // The count is taken at destruction. Two seconds later no result dialog may have appeared
        // and no new request may have reached the socket server.
        int demandes = serveurSocket.getRequestCount();
        Thread.sleep(2000);
        attendre(() -> true);
        assertEquals("", titreDernierDialogue());
        assertEquals(demandes, serveurSocket.getRequestCount());
        serveurSocket.shutdown();
    }
}
