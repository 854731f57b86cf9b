/*
 * Cart screen: lists the order lines held in the static Commande, lets the user remove one line or
 * clear them all, and sends the order to the web service. onCreate binds the views, checks the
 * cart and connects a socket.io client. commander starts CommandeAsyncTask, which posts the lines,
 * table, sector and comment as a multipart form on a background thread. onPostExecute then shows
 * the outcome, and on success it clears the cart and sends the order's reply to the socket server.
 * Commande is the only store of the cart, and verifierCommande closes the screen whenever it
 * becomes empty.
 */
package com.example.auguste.resto;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.auguste.resto.model.Commande;
import com.example.auguste.resto.model.LigneCommande;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PanierActivity extends AppCompatActivity {
    private RecyclerView _recyclerView;
    private PanierAdapter _adapter;
    private Button _commander;
    private Button _annuler;
    private TextView _total;

    private EditText _commentaire;

    private CommandeAsyncTask _task;
    private ProgressDialog _progressDialog;

    /**
     * Stays null when the socket server address cannot be parsed, so every use checks for null
     * first.
     */
    private Socket mSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panier);
        _recyclerView = findViewById(R.id.recyclerView);
        _adapter = new PanierAdapter();
        _recyclerView.setAdapter(_adapter);
        _recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        _commander = findViewById(R.id.commander);
        _total = findViewById(R.id.total);
        _commentaire = findViewById(R.id.commentaire);
        _total.setText("Total: "+Commande.getTotal());
        _commander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commander();
            }
        });

        _annuler = findViewById(R.id.annuler);
        _annuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the cart, so the verifierCommande call that follows always
                // closes the screen.
                Commande.clearCommande();
                _adapter.updateListe();
                verifierCommande();
            }
        });

        verifierCommande();
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setMessage("Envoi en cours...");

        try {
            // IO.socket throws URISyntaxException for a malformed address. The connection opens
            // here so that it is ready when a send succeeds.
            mSocket = IO.socket(MainActivity.getNodeServer(this));
            mSocket.connect();
        }catch (URISyntaxException e){
            alerTer("Erreur", "Erreur de connexion au serveur socket. Vous pouvez passer votre commande mais notifiez le au serveur une enregistrée²");
        }
    }

    /**
     * Runs after every change to the cart. When the cart is empty it hides the controls, shows an
     * alert and finishes the activity; otherwise it shows the total again.
     */
    private void verifierCommande(){
        if (Commande.getCommande().size() == 0){
            _commander.setVisibility(View.GONE);
            alerTer("Commande échouée", "Aucun produit commandé\n Veuiller commander au moins un produit avant de comencer");
            _commentaire.setVisibility(View.GONE);
            _total.setVisibility(View.GONE);
            finish();
        }else{
            _total.setVisibility(View.VISIBLE);
            _total.setText("Total: "+Commande.getTotal());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A send still running is cancelled, so that its result is not shown on this closed screen.
        if (_task != null)
            _task.cancel(true);
        if (mSocket != null)
            mSocket.disconnect();
    }

    /**
     * Shows a dialog with a single neutral OK button that only dismisses it.
     */
    public void alerTer(String titre, String message){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(titre);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public void commander(){
        verifierCommande();
        // Only one send runs at a time, and none once verifierCommande closed the screen on an
        // empty cart. A fresh task is built each time because an AsyncTask instance cannot be
        // executed twice.
        if (!isFinishing() && (_task == null || _task.getStatus() != AsyncTask.Status.RUNNING)){
            _task = new CommandeAsyncTask();
            _task.execute(MainActivity.getUrlBase(getApplicationContext())+"/web/webservice/commander");
        }
    }

    /**
     * Reads its list straight from Commande. updateListe fetches the list again and redraws every
     * row, since no finer change notifications are sent.
     */
    public class PanierAdapter extends RecyclerView.Adapter<PanierAdapter.ViewHolder> {
        ArrayList<LigneCommande> commande;

        public PanierAdapter(){
            commande = Commande.getCommande();
        }

        public void updateListe(){
            commande = Commande.getCommande();
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PanierAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.ligne_commande, viewGroup, false);
            return new PanierAdapter.ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull PanierAdapter.ViewHolder holder, int position) {
            holder.bind(commande.get(position));
        }


        @Override
        public int getItemCount() {
            return commande.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private View _myView;
            private ImageView _image;
            private TextView _nom;
            private TextView _qte;
            private TextView _pu;
            private ImageButton _retirer;
            private TextView _total;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                _image = itemView.findViewById(R.id.imageView);
                _nom = itemView.findViewById(R.id.nom);
                _qte = itemView.findViewById(R.id.qte);
                _pu = itemView.findViewById(R.id.pu);
                _retirer = itemView.findViewById(R.id.retirer);
                _total = itemView.findViewById(R.id.total);
            }

            public void bind(final LigneCommande ligneCommande){
                // The image URL is the base address, the uploads path and the product's image
                // name.
                Picasso.get().load(MainActivity.getUrlBase(_image.getContext())+"/web/uploads/produits/"+ligneCommande.getProduit().getImage()).into(_image);
                _nom.setText(ligneCommande.getProduit().getNom());
                _qte.setText(""+ligneCommande.getQuantite());
                _pu.setText(""+ligneCommande.getProduit().getPrixUnitaire());

                // The line total is quantity times unit price, so 3 at 250 gives 750.
                String total = ""+ligneCommande.getQuantite()*ligneCommande.getProduit().getPrixUnitaire();
                _total.setText(total);

                _retirer.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Removes the line for this product from Commande, redraws the list, then
                        // checks the cart, which closes the screen if this was the last line.
                        Commande.removeLigne(ligneCommande.getProduit());
                        updateListe();
                        verifierCommande();
                    }
                });
            }
        }
    }


    /**
     * Sends the cart and returns the raw response text, or "echec" on a network error;
     * onPostExecute then decides the result from that text.
     */
    public class CommandeAsyncTask extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. Both branches of onPostExecute dismiss the
            // dialog.
            _progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String urlString = strings[0];

            // Allows 10 seconds to connect and 180 seconds each for writing the request and
            // reading the reply.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(180, TimeUnit.SECONDS)
                    .readTimeout(180, TimeUnit.SECONDS)
                    .build();

            MultipartBody.Builder multiPartRequestBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            // Two parallel arrays keep product id i paired with quantity i. For lines (product 4,
            // qty 2) and (product 7, qty 1) the form gets produitsId "4,7", qtes "2,1" and nb "2".
            ArrayList<LigneCommande> commande = Commande.getCommande();
            String[] pdsIds = new String[commande.size()];
            String[] qtes = new String[commande.size()];
            int i = 0;
            for (LigneCommande lc : commande){
                pdsIds[i] = ""+lc.getProduit().getId();
                qtes[i] = ""+lc.getQuantite();
                i++;
            }
            multiPartRequestBuilder.addFormDataPart("produitsId", TextUtils.join(",", pdsIds)) ;
            multiPartRequestBuilder.addFormDataPart("qtes", TextUtils.join(",", qtes)) ;
            multiPartRequestBuilder.addFormDataPart("table", MainActivity.getTableNum(getApplicationContext())) ;
            multiPartRequestBuilder.addFormDataPart("secteur", MainActivity.getSecteurId(getApplicationContext())) ;
            multiPartRequestBuilder.addFormDataPart("nb", ""+commande.size()) ;


            // The comment is read from the EditText on the background thread at send time.
            multiPartRequestBuilder.addFormDataPart("commentaire" , _commentaire.getText().toString()) ;

            RequestBody requestBody = multiPartRequestBuilder.build();

            Request request = new Request.Builder()
                    .url(urlString)
                    .post(requestBody)
                    .build();
            // Returned when the call throws IOException. Since it does not end in "OK",
            // onPostExecute treats it as a failure.
            String data = "echec";
            try {
                Response response = okHttpClient.newCall(request).execute();
                data = response.body().string();
            } catch (IOException e) {
                return data;
            }

            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            // The send counts as successful only when the response text ends with "OK"; the cart
            // is kept on failure so the user can retry.
            if (!s.endsWith("OK")){
                _progressDialog.dismiss();
                alerTer("Erreur","Commande non envoyée, veuillez réessayer plus tard. \nSi le problème persiste, veeuillez contacter l'administrateur.");

            }else{
                Commande.clearCommande();

                // The socket is absent when the node server address could not be parsed
                if (mSocket != null) {
                    // Sends the text before the first "OK", so a reply of "15OK" emits "15", and
                    // then closes the socket.
                    mSocket.emit("message", s.substring(0, s.indexOf("OK")));
                    mSocket.disconnect();
                }

                _progressDialog.dismiss();
                alerTer("Réussite","Votre commande a été envoyée avec succès!\n Vous serez servi dans peu de temps.");
                // Redraws the list, which is now empty because the cart was cleared.
                _adapter.updateListe();
            }
        }
    }
}
