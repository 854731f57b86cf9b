/*
 * Value holding a category's id, libelle and image, as CategorieAsyncTask parses them. The fields
 * are set once in the constructor and are only read through getters.
 */
package com.example.auguste.resto.model;

/**
 * A product category as the web service describes it.
 */
public class Categorie {
    private int id;
    private String libelle;
    private String image;

    public Categorie(int id, String libelle, String image) {
        this.id = id;
        this.libelle = libelle;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getLibelle() {
        return libelle;
    }

    public String getImage() {
        return image;
    }
}
