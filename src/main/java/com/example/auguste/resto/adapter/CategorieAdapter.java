/*
 * Shows categories as a list of rows, each with a label and an image loaded by Picasso from the
 * server base URL plus the category's image file name, and reports a tapped row to the listener
 * given at construction. Data arrives through onUpdate, and RecyclerView asks for rows through
 * onCreateViewHolder and onBindViewHolder. Each bound row wires its click back to that same
 * listener, which must also be a Context because bind casts it to build the image URL.
 */
package com.example.auguste.resto.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.auguste.resto.MainActivity;
import com.example.auguste.resto.R;
import com.example.auguste.resto.model.Categorie;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategorieAdapter extends RecyclerView.Adapter<CategorieAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount is zero until the first onUpdate.
     */
    private ArrayList<Categorie> categories;
    private CategorieAdapterListener _myListener;

    public CategorieAdapter(CategorieAdapterListener l) {
        _myListener = l;
        categories = new ArrayList<>();
    }

    /**
     * Appends rather than replaces: rows already present stay, and passing the same categories
     * twice lists them twice. notifyDataSetChanged then redraws every row.
     */
    public void onUpdate(ArrayList<Categorie> cats){
        categories.addAll(cats);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.categorie_display, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Categorie categorie = categories.get(i);
        viewHolder.bind(categorie);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView _libelle;
        private ImageView _image;
        private View _myView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            _image = itemView.findViewById(R.id.image);
            _libelle = itemView.findViewById(R.id.libelle);
            _myView = itemView;
        }

        /**
         * Runs again whenever a recycled row is shown for another position, so the click listener
         * is replaced each time and reports the category now displayed.
         */
        public void bind(final Categorie categorie) {
            _libelle.setText(categorie.getLibelle());
            // the listener is the hosting activity, used here as the Context
            Picasso.get().load(MainActivity.getUrlBase((Context) _myListener) +
                    "/web/uploads/categories/" + categorie.getImage()).into(_image);
            _myView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _myListener.onCategorieClick(categorie);
                }
            });
        }
    }

    public interface CategorieAdapterListener{
        void onCategorieClick(Categorie cat);
    }
}
