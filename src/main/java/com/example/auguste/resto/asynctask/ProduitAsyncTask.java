/*
 * Loads a JSON array of products off the main thread and delivers it to a listener once the load
 * is done. doInBackground requests the first URL argument and maps each element's id, nom,
 * description, prixUnitaire and image to a Produit. onPostExecute forwards the list, or null, to
 * the listener passed to the constructor.
 */
package com.example.auguste.resto.asynctask;

import android.os.AsyncTask;

import com.example.auguste.resto.model.Produit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches products from the web service; the listener gets null when the request or the parsing
 * failed.
 */
public class ProduitAsyncTask extends AsyncTask<String, Void, ArrayList<Produit>> {
    private ProduitAyncTaskListener _listener;

    public ProduitAsyncTask(ProduitAyncTaskListener listener) {
        _listener = listener;
    }

    @Override
    protected ArrayList<Produit> doInBackground(String... strings) {
        // Later arguments are ignored. An invalid URL throws IllegalArgumentException here and
        // ends as null.
        Request request = new Request.Builder().url(strings[0]).build();
        // The response is closed by the try-with-resources whether parsing succeeds or not. An
        // error status with a non-JSON body fails in the JSONArray constructor.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONArray json = new JSONArray(response.body().string());
            ArrayList<Produit> produits = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject o = json.getJSONObject(i);
                // Keys the mapping does not read, such as categorie in ServeurSimule's data, are
                // ignored. A single missing key throws JSONException and drops every product.
                produits.add(new Produit(o.getInt("id"), o.getString("nom"), o.getString("description"),
                        o.getInt("prixUnitaire"), o.getString("image")));
            }
            return produits;
        } catch (IOException | JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Produit> produits) {
        // There is no null check on _listener, so a listener must be supplied when the task is
        // built.
        _listener.chargerProduits(produits);
    }

    /**
     * chargerProduits gets the list, which is empty for "[]", or null when the load failed.
     */
    public interface ProduitAyncTaskListener {
        void chargerProduits(ArrayList<Produit> produits);
    }
}
