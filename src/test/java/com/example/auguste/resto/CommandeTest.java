/*
 * Unit tests for Commande's static order state: merging quantities for one product, computing the
 * total and removing a line. Commande is reached only through static calls, so vider empties it
 * before each test to stop lines carrying over.
 */
package com.example.auguste.resto;

import com.example.auguste.resto.model.Commande;
import com.example.auguste.resto.model.Produit;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CommandeTest {
    private final Produit _bissap = new Produit(4, "Bissap", "Jus frais", 500, "bissap.png");
    private final Produit _mafe = new Produit(9, "Mafé", "Ragoût", 1500, "mafe.png");

    @Before
    public void vider() {
        Commande.clearCommande();
    }

    @Test
    public void leMemeProduitSAjouteASaLigneUnEgalEnOuvreUneAutre() {
        Commande.addProduit(_bissap, 2);
        Commande.addProduit(_bissap, 3);
        assertEquals(1, Commande.getCommande().size());
        assertEquals(5, Commande.getCommande().get(0).getQuantite());
        // A new Produit with identical fields opens a second line, so lines are matched by object
        // identity, not by equal fields.
        Commande.addProduit(new Produit(4, "Bissap", "Jus frais", 500, "bissap.png"), 1);
        assertEquals(2, Commande.getCommande().size());
    }

    @Test
    public void totalEtRetraitDUneLigne() {
        Commande.addProduit(_bissap, 2);
        Commande.addProduit(_mafe, 3);
        // 500 × 2 + 1500 × 3 = 5500. Removing Bissap's line leaves 1500 × 3 = 4500.
        assertEquals(500 * 2 + 1500 * 3, Commande.getTotal());
        Commande.removeLigne(_bissap);
        assertEquals(1, Commande.getCommande().size());
        assertEquals(4500, Commande.getTotal());
        Commande.clearCommande();
        assertEquals(0, Commande.getTotal());
    }
}
