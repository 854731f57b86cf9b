package com.example.auguste.resto;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.example.auguste.resto.model.Commande;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a MockWebServer stands for the web service, answering each path from _reponses,
 * and the settings point at it as a user would store them. It also does the host's part that
 * Robolectric leaves out: creating Picasso's provider declared in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServeurSimule {
    static final String CATEGORIES = "[{\"id\":1,\"libelle\":\"Boissons\",\"image\":\"boissons.png\"}]";
    static final String PRODUITS = "[{\"id\":4,\"nom\":\"Bissap\",\"description\":\"Jus frais\",\"prixUnitaire\":500,\"image\":\"bissap.png\",\"categorie\":1},"
            + "{\"id\":9,\"nom\":\"Mafé\",\"description\":\"Ragoût\",\"prixUnitaire\":1500,\"image\":\"mafe.png\",\"categorie\":2}]";

    // Keeps MockWebServer's line per request out of the test output.
    private static final Logger JOURNAL = Logger.getLogger(MockWebServer.class.getName());
    static {
        JOURNAL.setLevel(Level.WARNING);
    }

    protected final Map<String, MockResponse> _reponses = new HashMap<>();
    protected MockWebServer _serveur = new MockWebServer();
    protected Application _application = RuntimeEnvironment.getApplication();

    @Before
    public void demarrer() throws Exception {
        Commande.clearCommande();
        _reponses.put("/web/webservice/categories", new MockResponse().setBody(CATEGORIES));
        _reponses.put("/web/webservice/produits", new MockResponse().setBody(PRODUITS));
        _serveur.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse reponse = _reponses.get(request.getPath());
                return reponse != null ? reponse : new MockResponse().setResponseCode(404);
            }
        });
        _serveur.start();
        PreferenceManager.getDefaultSharedPreferences(_application).edit()
                .putString(ParametreActivity.key_url_base, _serveur.url("/").toString().replaceAll("/$", ""))
                .putString(ParametreActivity.key_serveur_node, "http://127.0.0.1:1")
                .commit();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void arreter() throws Exception {
        _serveur.shutdown();
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds, for
     * 10 seconds at most.
     */
    static void attendre(BooleanSupplier condition) throws InterruptedException {
        long fin = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < fin);
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    static String texte(View vue, int id) {
        return ((TextView) vue.findViewById(id)).getText().toString();
    }

    static String titreDernierDialogue() {
        // While the order is sent, the latest dialog is the ProgressDialog, which has no such title.
        TextView titre = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        return titre == null ? "" : titre.getText().toString();
    }
}
