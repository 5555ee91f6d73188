package com.galderio.wifi.utils;

/**
 * A failure whose message is shown to the user.
 */
public class CustomException extends Exception {
    public CustomException(String message) {
        super(message);
    }
}
