package com.example.auguste.resto.model;

/**
 * One line of the order: a product and its quantity.
 */
public class LigneCommande {
    private Produit produit;
    private int quantite;

    public Produit getProduit() {
        return produit;
    }

    public void setProduit(Produit produit) {
        this.produit = produit;
    }

    public int getQuantite() {
        return quantite;
    }

    public void setQuantite(int quantite) {
        this.quantite = quantite;
    }
}
