/*
 * Maps the manager interface onto stored settings in Preference. Each field name is a setting key:
 * get reads it with a default, set writes it or removes it when the value is null, and methods()
 * lists the keys Preference reports.
 */
package com.prilavia.iptv.api;

import com.prilavia.iptv.AbstractManager;
import com.prilavia.iptv.utils.Preference;

public class SettingsManager extends AbstractManager {
    public final static String NAME = "settings";

    public SettingsManager() { }

    @Override
    public boolean has(String field, String value) {
        // Both arguments null asks whether the manager exists and gives true; otherwise a field
        // counts as present only when a lookup with a null default returns a non-null value.
        if (field == null && value == null) return true;
        else if (field == null || field.isEmpty()) return false;
        return (Preference.getSetting(field, null) != null);
    }

    @Override
    public String get(String field, String def) {
        if (field == null || field.isEmpty()) return "";
        // A null default is replaced by "" before the lookup.
        if (def == null) return Preference.getSetting(field, "");
        return Preference.getSetting(field, def);
    }

    @Override
    public void set(String field, String value) {
        if (field != null && value != null) Preference.setSetting(field, value);
        else if (field != null) Preference.removeSetting(field);
    }

    @Override
    public String[] methods() {
        return Preference.getAll();
    }

    @Override
    public String name() {
        return NAME;
    }
}
