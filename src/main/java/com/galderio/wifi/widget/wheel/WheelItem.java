package com.galderio.wifi.widget.wheel;

public class WheelItem {
    private final String showText;

    public WheelItem(String showText) {
        this.showText = showText;
    }

    public String getShowText() {
        return showText;
    }
}
