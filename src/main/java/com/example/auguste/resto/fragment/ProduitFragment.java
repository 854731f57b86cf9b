/*
 * Fetches products from the web service, shows them in a two-column grid and lets the user add a
 * chosen quantity of a product to the shared order. The factory methods store a category name, and
 * optionally a category id, in the arguments; onCreate reads them back. onCreateView builds the
 * grid and adapter and starts the fetch, and chargerProduits receives the result. The adapter's
 * order button calls commander, which opens a quantity dialog and passes valid input to Commande.
 * onStop cancels a fetch still running, and onStart starts a fresh one after such a cancel, since
 * one task object can only be executed once.
 */
package com.example.auguste.resto.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.auguste.resto.MainActivity;
import com.example.auguste.resto.R;
import com.example.auguste.resto.adapter.ProduitAdapter;
import com.example.auguste.resto.asynctask.ProduitAsyncTask;
import com.example.auguste.resto.model.Commande;
import com.example.auguste.resto.model.Produit;

import java.util.ArrayList;

/**
 * Use the {@link ProduitFragment#simpleInstance} or
 * {@link ProduitFragment#categorieInstance} factory method to
 * create an instance of this fragment.
 */
public class ProduitFragment extends Fragment implements ProduitAsyncTask.ProduitAyncTaskListener, ProduitAdapter.ProduitAdapterListener {
    // the fragment initialization parameters
    private static final String NOM_CAT = "NOM_CAT";
    /**
     * Only categorieInstance sets this key; when it is absent, categorieId stays null and load
     * asks for all products.
     */
    private static final String ID_CAT = "ID_CAT";
    /**
     * Shown as the page heading; it stays empty when the fragment has no arguments.
     */
    private String categorieName = "";
    private String categorieId;

    private ProduitFragmentListener mListener;
    private RecyclerView _myProduitRecyclerView;
    private ProgressBar _progress;
    /**
     * One task per fetch: an AsyncTask throws if execute is called twice, so a reload needs a new
     * instance.
     */
    private ProduitAsyncTask _produitAsynvTask;
    private ProduitAdapter _adapter;
    private TextView _categorieTextView;

    public ProduitFragment() {
        // Required empty public constructor
    }

    // Used in Categorie Page
    public static ProduitFragment simpleInstance(String cat) {
        ProduitFragment fragment = new ProduitFragment();
        Bundle args = new Bundle();
        args.putString(NOM_CAT, cat);
        fragment.setArguments(args);
        return fragment;
    }

    // Useed in Detail Categorie Page
    public static ProduitFragment categorieInstance(String cat, String id) {
        ProduitFragment fragment = new ProduitFragment();
        Bundle args = new Bundle();
        args.putString(NOM_CAT, cat);
        args.putString(ID_CAT, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categorieName = getArguments().getString(NOM_CAT);
            categorieId = getArguments().getString(ID_CAT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_produit, container, false);
        _progress = v.findViewById(R.id.produit_progress);
        _categorieTextView = v.findViewById(R.id.cat_nom);
        _categorieTextView.setText(categorieName);
        // Task and adapter are created again each time the view is rebuilt, so a new view starts
        // with an empty grid and a fresh fetch.
        _produitAsynvTask = new ProduitAsyncTask(this);
        _adapter = new ProduitAdapter(this);
        _myProduitRecyclerView = v.findViewById(R.id.recyclerView);
        // Two items per row.
        _myProduitRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        _myProduitRecyclerView.setAdapter(_adapter);
        load();
        return v;

    }

    /**
     * Picks the endpoint from categorieId, e.g. id "4" gives the base URL +
     * "/web/webservice/produits/4", and no id gives the base URL + "/web/webservice/produits".
     */
    private void load() {
        // Detail Categorie Page
        String url;
        if(categorieId != null){
            url = MainActivity.getUrlBase(getContext())+"/web/webservice/produits/"+categorieId;
        }
        // Simple Produit Page
        else {
            url = MainActivity.getUrlBase(getContext())+"/web/webservice/produits";
        }
        // Runs after the adapter is attached, because the result is handed to _adapter.
        _produitAsynvTask.execute(url);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start after onCreateView the task is running, not cancelled, so no second
        // fetch happens. Only a fetch cut off by onStop is redone; one that finished before onStop
        // is not repeated.
        if (_produitAsynvTask.isCancelled()) {
            _produitAsynvTask = new ProduitAsyncTask(this);
            load();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (_produitAsynvTask != null && _produitAsynvTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Stops the fetch once the fragment is no longer visible; onStart starts a new one.
            _produitAsynvTask.cancel(true);
        }
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof ProduitFragmentListener) {
            mListener = (ProduitFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ProduitFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface ProduitFragmentListener {
    }

    @Override
    public void chargerProduits(ArrayList<Produit> produits) {
        // A null list means the fetch failed: the spinner keeps showing and a toast asks the user
        // to check the network. An empty list hides the spinner and leaves the grid empty.
        if (produits != null) {
            _progress.setVisibility(View.GONE);
            _adapter.onUpdate(produits);
        } else {
            Toast.makeText(getContext(),
                    "Impossible de récupérer les produits \n Veuillez vérifiez le réseau", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void commander(final Produit produit) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.produit_dialog, null);
        dialogBuilder.setView(dialogView);
        final EditText _qte = dialogView.findViewById(R.id.qte);
        dialogBuilder.setTitle(produit.getNom());
        dialogBuilder.setMessage("Quantité");
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String valeur = _qte.getText().toString();
                // An empty field, or a number that is not above zero or does not fit an int, is
                // refused; any other value is added to the shared order.
                int qte;
                try {
                    // Example: "3" adds 3 units, while "0", "-2", "abc" and "" all leave qte at or
                    // below zero and only show the warning.
                    qte = Integer.parseInt(valeur);
                } catch (NumberFormatException e) {
                    qte = 0;
                }
                if(qte <= 0){
                    Toast.makeText(getContext()," Veuillez renseigner une quantité",
                            Toast.LENGTH_LONG).show();
                }
                else{
                    // Merges with an existing line for the same product object; see
                    // Commande.addProduit.
                    Commande.addProduit(produit,qte);
                    Toast.makeText(getContext(), produit.getNom() + " a été ajouté à la commande.\n Les détails " +
                            "sont disponibles dans le panier",Toast.LENGTH_LONG).show();
                }
            }
        });
        dialogBuilder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Rien se passe
            }
        });
        // Either button closes the dialog, so after an invalid quantity the user must reopen it
        // from the order button.
        dialogBuilder.create().show();
    }
}
