/*
 * Holds one order shared by the whole process, as a static list of lines that each pair a product
 * with a quantity. Every method goes through getCommande, which creates the list on first use.
 */
package com.example.auguste.resto.model;

import java.util.ArrayList;
import java.util.Iterator;

public class Commande {

    private static ArrayList<LigneCommande> commande;

    public static ArrayList<LigneCommande> getCommande(){
        if(commande == null)
            commande = new ArrayList<>();
        return commande;
    }

    /**
     * Products match by object identity, not by value: adding 2 and then 3 of the same object
     * leaves one line of 5, while an equal product from another fetch gets its own line.
     */
    public static void addProduit(Produit produit, int quantite){
        commande = getCommande();
        boolean existe = false;
        int pos = 0;
        for (LigneCommande c : commande) {
             if(produit == c.getProduit()){
                 existe = true;
                 c.setQuantite(c.getQuantite() + quantite);
                 // set is not a structural change, so the for-each iterator keeps working.
                 commande.set(pos,c);
             }
             pos++;
        }
        if(!existe){
            LigneCommande ligne = new LigneCommande();
            ligne.setQuantite(quantite);
            ligne.setProduit(produit);
            commande.add(ligne);
        }
    }

    public static void removeLigne(Produit produit){
        // Removing through the iterator avoids ConcurrentModificationException and drops every
        // line that holds that product object.
        Iterator<LigneCommande> it = getCommande().iterator();
        while (it.hasNext()) {
            if(produit == it.next().getProduit()){
                it.remove();
            }
        }
    }

    /**
     * Sums unit price times quantity over all lines, e.g. 2 × 1500 plus 1 × 500 gives 3500; an
     * empty order gives 0.
     */
    public static int getTotal(){
        int total = 0;
        for (LigneCommande c : getCommande()) {
            total += (c.getProduit().getPrixUnitaire() * c.getQuantite());
        }
        return total;
    }

    public static void clearCommande(){
        getCommande().clear();
    }
}
