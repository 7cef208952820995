/*
 * Adds three colours kept as strings to the int background colour and header flag it inherits;
 * nothing here parses them.
 */
package com.sollario.reader_sdk.component.object.config;

/**
 * Colours of the archive lists.
 */
public class PSConfigArchiveSettings extends PSConfigGenericViewSettings {
    private String textColor;
    private String buttonColor;
    private String buttonTextColor;

    public String getTextColor() { return textColor; }
    public void setTextColor(String textColor) { this.textColor = textColor; }

    public String getButtonColor() { return buttonColor; }
    public void setButtonColor(String buttonColor) { this.buttonColor = buttonColor; }

    public String getButtonTextColor() { return buttonTextColor; }
    public void setButtonTextColor(String buttonTextColor) { this.buttonTextColor = buttonTextColor; }
}
