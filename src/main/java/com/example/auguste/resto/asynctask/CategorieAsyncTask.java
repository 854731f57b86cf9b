/*
 * Downloads a JSON array of categories on a background thread and hands the result to a listener
 * on the main thread. doInBackground builds the request from the first URL argument and turns each
 * element's id, libelle and image into a Categorie. onPostExecute then passes that list, or null,
 * to the listener given at construction.
 */
package com.example.auguste.resto.asynctask;

import android.os.AsyncTask;

import com.example.auguste.resto.model.Categorie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the categories from the web service; the listener gets null when the request or the
 * parsing failed.
 */
public class CategorieAsyncTask extends AsyncTask<String, Void, ArrayList<Categorie>> {
    private CategorieAyncTaskListener _listener;

    public CategorieAsyncTask(CategorieAyncTaskListener listener) {
        _listener = listener;
    }

    @Override
    protected ArrayList<Categorie> doInBackground(String... strings) {
        // Only the first argument is used. A malformed URL makes the builder throw
        // IllegalArgumentException, which the catch turns into null.
        Request request = new Request.Builder().url(strings[0]).build();
        // Any status is parsed the same way. A 500 reply with the body "erreur" fails in the
        // JSONArray constructor and yields null. The try-with-resources closes the response on
        // every path.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONArray json = new JSONArray(response.body().string());
            ArrayList<Categorie> categories = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject o = json.getJSONObject(i);
                // getInt and getString throw JSONException when a key is missing, so one
                // incomplete element discards the whole list.
                categories.add(new Categorie(o.getInt("id"), o.getString("libelle"), o.getString("image")));
            }
            return categories;
        } catch (IOException | JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Categorie> categories) {
        // _listener is used without a check, so the task must be built with a non-null listener.
        _listener.chargerCategories(categories);
    }

    /**
     * chargerCategories receives the parsed list, which is empty for a "[]" body, or null on
     * failure.
     */
    public interface CategorieAyncTaskListener {
        void chargerCategories(ArrayList<Categorie> categories);
    }
}
