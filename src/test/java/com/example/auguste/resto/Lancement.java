package com.example.auguste.resto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start of the app in its host, Robolectric, against the servers set in the system properties
 * url_base and node_server (stubs/ by default). It does the host's part and no more: stores the
 * settings as the settings screen would, creates Picasso's provider as the system does from the
 * manifest, starts MainActivity, prints what the screen shows and saves it to
 * target/lancement.png. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp")
public class Lancement {
    @Test
    public void lancer() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ParametreActivity.key_table_num, System.getProperty("table_num", "1"))
                .putString(ParametreActivity.key_url_base, System.getProperty("url_base", "http://127.0.0.1:8000"))
                .putString(ParametreActivity.key_serveur_node, System.getProperty("node_server", "http://127.0.0.1:8080"))
                .commit();
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView categories = activity.findViewById(R.id.cat_recyclerView);
        RecyclerView produits = activity.findViewById(R.id.recyclerView);
        ServeurSimule.attendre(() -> categories.getChildCount() > 0 && produits.getChildCount() > 0);
        // Two seconds more for Picasso's images.
        long fin = System.currentTimeMillis() + 2000;
        ServeurSimule.attendre(() -> System.currentTimeMillis() > fin);

        System.out.println("Catégories:");
        for (int i = 0; i < categories.getChildCount(); i++) {
            System.out.println("  " + ServeurSimule.texte(categories.getChildAt(i), R.id.libelle));
        }
        System.out.println("Produits:");
        for (int i = 0; i < produits.getChildCount(); i++) {
            View ligne = produits.getChildAt(i);
            System.out.println("  " + ServeurSimule.texte(ligne, R.id.nom) + " - " + ServeurSimule.texte(ligne, R.id.description) + " - " + ServeurSimule.texte(ligne, R.id.pu));
        }

        View ecran = activity.getWindow().getDecorView();
        Bitmap image = Bitmap.createBitmap(ecran.getWidth(), ecran.getHeight(), Bitmap.Config.ARGB_8888);
        ecran.draw(new Canvas(image));
        File fichier = new File("target/lancement.png");
        try (FileOutputStream sortie = new FileOutputStream(fichier)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
        }
        System.out.println("Capture d'écran: " + fichier.getAbsolutePath());
    }
}
