/*
 * Settings screen built from R.xml.parametres. Its key constants are the preference names that
 * MainActivity's static getters read.
 */
package com.example.auguste.resto;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.Nullable;

public class ParametreActivity extends PreferenceActivity {
    /**
     * These four strings are the keys under which the table, sector, web base address and socket
     * server address are read.
     */
    public static final String key_table_num = "table_num";
    public static final String key_secteur_id = "secteur_id";
    public static final String key_url_base = "url_base";
    public static final String key_serveur_node = "node_server";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.parametres);
    }
}
