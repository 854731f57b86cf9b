/*
 * Checks MainActivity's static settings getters against the default shared preferences. With
 * nothing stored, the getters return built-in values. After the settings screen sets each
 * preference, they return the new values. The second test writes through the screen's own
 * EditTextPreference objects, so the keys the screen uses and the keys the getters read must be
 * the same.
 */
package com.example.auguste.resto;

import android.content.Context;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ParametreActivityTest {
    private final Context _context = RuntimeEnvironment.getApplication();

    @Test
    public void sansReglageLesGettersRendentLeursDefauts() {
        // No test stores anything before these reads, so each getter falls back to its default:
        // table and sector "1", the base URL without a port, and the node server on port 8080 of
        // the same host.
        assertEquals("1", MainActivity.getTableNum(_context));
        assertEquals("1", MainActivity.getSecteurId(_context));
        assertEquals("http://192.168.1.2", MainActivity.getUrlBase(_context));
        assertEquals("http://192.168.1.2:8080", MainActivity.getNodeServer(_context));
    }

    @Test
    public void lesGettersLisentCeQueLEcranDeReglagesEnregistre() {
        ParametreActivity activity = Robolectric.buildActivity(ParametreActivity.class).setup().get();
        String[][] reglages = {{ParametreActivity.key_table_num, "7"}, {ParametreActivity.key_secteur_id, "3"},
                {ParametreActivity.key_url_base, "http://127.0.0.1:8000"}, {ParametreActivity.key_serveur_node, "http://127.0.0.1:8080"}};
        for (String[] reglage : reglages) {
            ((EditTextPreference) activity.findPreference(reglage[0])).setText(reglage[1]);
        }
        assertEquals("7", MainActivity.getTableNum(_context));
        assertEquals("3", MainActivity.getSecteurId(_context));
        assertEquals("http://127.0.0.1:8000", MainActivity.getUrlBase(_context));
        assertEquals("http://127.0.0.1:8080", MainActivity.getNodeServer(_context));
    }
}
