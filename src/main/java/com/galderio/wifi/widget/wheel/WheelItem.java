package com.galderio.wifi.widget.wheel;

/**
 * One entry of a wheel column, shown as its text.
 */
public class WheelItem {
    private final String showText;

    public WheelItem(String showText) {
        this.showText = showText;
    }

    public String getShowText() {
        return showText;
    }
}
