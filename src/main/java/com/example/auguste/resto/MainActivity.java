/*
 * Shows product categories in a horizontal list and a product fragment below it. The categories
 * come from the web service through CategorieAsyncTask, which hands them back through
 * chargerCategories, and tapping a category swaps the fragment for that category's products. The
 * static getters read the table number, sector id, web base address and socket server address from
 * the default shared preferences, and the cart screen uses them too. onStop cancels a load that
 * has not finished, and onStart then runs it again with a new task. The menu opens the settings
 * screen or the cart.
 */
package com.example.auguste.resto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import com.example.auguste.resto.adapter.CategorieAdapter;
import com.example.auguste.resto.asynctask.CategorieAsyncTask;
import com.example.auguste.resto.fragment.ProduitFragment;
import com.example.auguste.resto.model.Categorie;

import java.util.ArrayList;

/**
 * Implements the three listener interfaces so that the task, the adapter and the fragment call
 * back into this activity.
 */
public class MainActivity extends AppCompatActivity implements CategorieAsyncTask.CategorieAyncTaskListener, CategorieAdapter.CategorieAdapterListener, ProduitFragment.ProduitFragmentListener{
    RecyclerView _categorieRecyclerView;
    CategorieAdapter _adapter;
    CategorieAsyncTask _task;
    ProgressBar _catProgress;
    SearchView _searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        _catProgress = findViewById(R.id.cat_progress);

        // An AsyncTask instance can be executed only once, so this one serves only the load() call
        // below; onStart makes a new one when onStop cancelled it.
        _task = new CategorieAsyncTask(this);

        _adapter = new CategorieAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        _categorieRecyclerView = findViewById(R.id.cat_recyclerView);
        _categorieRecyclerView.setLayoutManager(layoutManager);
        _categorieRecyclerView.setAdapter(_adapter);

        // On recreation the fragment manager restores the fragment that was shown.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.produit_container, new ProduitFragment()).commit();

        // The first load runs with the task created in onCreate; onStart only replaces that task
        // once it has been cancelled.
        load();

    }


    private void load(){
        String url = getUrlBase(this)+"/web/webservice/categories";
        _task.execute(url);
    }

    /**
     * Returns the table number stored under key_table_num, or "1" when none has been set; the
     * order request sends it as the table field.
     */
    public static String getTableNum(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(ParametreActivity.key_table_num, "1");
    }

    /**
     * Returns the sector id stored under key_secteur_id, or "1" when unset; the order request
     * sends it as the secteur field.
     */
    public static String getSecteurId(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(ParametreActivity.key_secteur_id, "1");
    }

    /**
     * The base address for the categories and order web services and for product images, with a
     * fixed default when nothing is set.
     */
    public static String getUrlBase(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(ParametreActivity.key_url_base, "http://192.168.1.2");
    }

    /**
     * The socket.io server address that PanierActivity connects to, with its own default when
     * unset.
     */
    public static String getNodeServer(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(ParametreActivity.key_serveur_node, "http://192.168.1.2:8080");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchButton = menu.findItem(R.id.search);
        _searchView = (SearchView) searchButton.getActionView();

        _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings and cart each open their own screen and report the item as handled; any other
        // item goes to the superclass.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, ParametreActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.panier){
            Intent intent = new Intent(this, PanierActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCategorieClick(Categorie categorie) {
        // replace keeps a single product fragment in the container. The category id becomes a
        // string by concatenation, so id 3 is passed as "3".
        getSupportFragmentManager().beginTransaction().replace(R.id.produit_container, ProduitFragment.categorieInstance(categorie.getLibelle(), ""+categorie.getId())).commit();
    }

    @Override
    public void chargerCategories(ArrayList<Categorie> categories) {
        // The spinner is hidden whatever the outcome. A null list is treated as a failed load and
        // shows a long toast; any other list goes to the adapter.
        _catProgress.setVisibility(View.GONE);
        if (categories != null){
            _adapter.onUpdate(categories);
        }else{
            Toast.makeText(this,"Impossible de récupérer les catégories de produits \n Veuillez vérifiez le réseau ou la liste de vos catégories de produit", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // isCancelled is true only after onStop cancelled an unfinished load. After a normal
        // start, or once a load has finished, no reload happens.
        if (_task.isCancelled()) {
            _task = new CategorieAsyncTask(this);
            load();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancel(true) may interrupt the background thread of a task that is still running; a
        // finished task is left alone, so that onStart loads again only what was cut short.
        if (_task != null && _task.getStatus() != AsyncTask.Status.FINISHED)
            _task.cancel(true);
    }
}
