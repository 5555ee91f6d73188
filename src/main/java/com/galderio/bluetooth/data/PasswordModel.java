package com.galderio.bluetooth.data;

/**
 * The mesh password in use.
 */
public class PasswordModel {
    private String password;

    public void setPassword(String password) {
        this.password = password;
    }
}
