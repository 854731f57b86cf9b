/*
 * Lists products, each row showing an image loaded by Picasso, a name, a description, a unit price
 * in FCFA and an order button. onUpdate feeds products in, and RecyclerView inflates rows and
 * binds them by position. Each bound order button calls commander on the listener passed to the
 * constructor, with that row's product. Unlike the category adapter, the image URL takes its
 * Context from the row's own view, so the listener need not be a Context.
 */
package com.example.auguste.resto.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.auguste.resto.MainActivity;
import com.example.auguste.resto.R;
import com.example.auguste.resto.model.Produit;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProduitAdapter extends RecyclerView.Adapter<ProduitAdapter.ViewHolder>{

    private ArrayList<Produit> _produits;
    private ProduitAdapterListener _produitAdapterListener;


    public ProduitAdapter(ProduitAdapterListener l){
        _produitAdapterListener = l;
        _produits = new ArrayList<>();
    }

    /**
     * Adds the given products after the ones already held and redraws all rows; this class never
     * removes any.
     */
    public void onUpdate(ArrayList<Produit> prods){
        _produits.addAll(prods);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProduitAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.produit_display, viewGroup, false
        );
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ProduitAdapter.ViewHolder viewHolder, int i) {
        Produit produit = _produits.get(i);
        viewHolder.bind(produit);
    }

    @Override
    public int getItemCount() {
        return _produits.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView _imageView;
        private TextView _nom;
        private TextView _description;
        private TextView _pu;
        private Button _commander;

        public ViewHolder(View v) {
            super(v);
            _imageView = v.findViewById(R.id.imageView);
            _nom = v.findViewById(R.id.nom);
            _description = v.findViewById(R.id.description);
            _pu = v.findViewById(R.id.pu);
            _commander = v.findViewById(R.id.commander);
        }

        /**
         * The image path is the server base URL, then "/web/uploads/produits/", then the product's
         * image name.
         */
        public void bind(final Produit produit) {
            Picasso.get().load(MainActivity.getUrlBase(_imageView.getContext()) +
                    "/web/uploads/produits/"+ produit.getImage()).into(_imageView);
            _nom.setText(produit.getNom());
            _description.setText(produit.getDescription());
            // The price is shown with a suffix, e.g. a unit price of 2500 becomes "2500 FCFA".
            _pu.setText(produit.getPrixUnitaire() + " FCFA");
            // Replaced on every bind, so a recycled row orders the product it now shows and not
            // the one it showed before.
            _commander.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _produitAdapterListener.commander(produit);
                }
            });

        }
    }

    public interface ProduitAdapterListener{
        void commander(Produit produit);
    }
}
