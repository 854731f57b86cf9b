package com.example.auguste.resto.model;

/**
 * A product as the web service describes it; the unit price is a whole number of FCFA.
 */
public class Produit {
    private int id;
    private String nom;
    private String description;
    private int prixUnitaire;
    private String image;

    public Produit(int id, String nom, String description, int prixUnitaire, String image) {
        this.id = id;
        this.nom = nom;
        this.description = description;
        this.prixUnitaire = prixUnitaire;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }

    public String getDescription() {
        return description;
    }

    public int getPrixUnitaire() {
        return prixUnitaire;
    }

    public String getImage() {
        return image;
    }
}
