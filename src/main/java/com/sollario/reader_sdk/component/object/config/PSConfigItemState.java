/*
 * One look and action of a toolbar item; ITEM_STATE names the three states an item can be in.
 * Colours are ints and start at 0, while enabled starts true. clone() gives a copy whose action is
 * its own, so editing one state's action leaves the other alone.
 */
package com.sollario.reader_sdk.component.object.config;

/**
 * One state of a toolbar item: how it looks and what it does.
 */
public class PSConfigItemState implements Cloneable {

    public enum ITEM_STATE {
        DEFAULT,
        ACTIVE,
        INACTIVE
    }

    private PSConfigAction action;
    private String label;
    private String url;
    /**
     * True by default, so a state is enabled unless something turns it off.
     */
    private boolean enabled = true;
    private int backgroundColor;
    private int textColor;
    private int tintColor;

    public PSConfigAction getAction() { return action; }
    public void setAction(PSConfigAction action) { this.action = action; }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public boolean getEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }

    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }

    public int getTintColor() { return tintColor; }
    public void setTintColor(int tintColor) { this.tintColor = tintColor; }

    /** A copy with its own copy of the action. */
    @Override
    public PSConfigItemState clone() {
        PSConfigItemState copy = new PSConfigItemState();
        // PSConfigAction.clone copies the name and puts the args into a new HashMap, though the
        // argument values themselves are shared; a null action stays null.
        copy.action = action == null ? null : action.clone();
        copy.label = label;
        copy.url = url;
        copy.enabled = enabled;
        copy.backgroundColor = backgroundColor;
        copy.textColor = textColor;
        copy.tintColor = tintColor;
        return copy;
    }
}
