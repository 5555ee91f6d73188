package com.galderio.bluetooth.data;

/**
 * One switch of the settings screen: its SharedPreferences key, its label and its state.
 */
public class SettingsData {
    private final String key;
    private final String name;
    private boolean checked;

    public SettingsData(String key, String name, boolean checked) {
        this.key = key;
        this.name = name;
        this.checked = checked;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
