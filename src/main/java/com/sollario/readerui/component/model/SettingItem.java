/*
 * Holds one settings row's data as plain fields with getters and setters. The int fields are
 * resource ids, and three flags pick the row's trailing part: showNextArrow; toggleSwitch with its
 * toggled state and toggleSwitchAction; or customText with customTextGetter. Nothing ties a flag
 * to its companion field, so a caller setting toggleSwitch or customText should also set the
 * matching action or getter, which otherwise stays null.
 */
package com.sollario.readerui.component.model;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * One row of the newsstand settings: its id, icon, title and description (resource ids), and
 * whether it shows a next arrow, a toggle switch (with its state and action) or a custom text.
 */
public class SettingItem {
    private int mId;
    /**
     * Icon, title and description are resource ids; an unset one is 0.
     */
    private int mIcon;
    private int mTitle;
    private int mDescription;
    private boolean showNextArrow;
    private boolean toggleSwitch;
    private boolean toggled;
    /**
     * Takes the switch's new state. Function1 returning Unit lets a Kotlin lambda such as { on ->
     * ... } be passed from either language.
     */
    private Function1<Boolean, Unit> toggleSwitchAction;
    private boolean customText;
    /**
     * Holds a function rather than a string, so the text can be computed on each call and follow a
     * value that changes after the item is built.
     */
    private Function0<String> customTextGetter;

    public int getMId() { return mId; }
    public void setMId(int id) { mId = id; }
    public int getMIcon() { return mIcon; }
    public void setMIcon(int icon) { mIcon = icon; }
    public int getMTitle() { return mTitle; }
    public void setMTitle(int title) { mTitle = title; }
    public int getMDescription() { return mDescription; }
    public void setMDescription(int description) { mDescription = description; }
    public boolean getShowNextArrow() { return showNextArrow; }
    public void setShowNextArrow(boolean show) { showNextArrow = show; }
    public boolean isToggleSwitch() { return toggleSwitch; }
    public void setToggleSwitch(boolean isToggle) { toggleSwitch = isToggle; }
    public boolean isToggled() { return toggled; }
    public void setToggled(boolean isToggled) { toggled = isToggled; }
    public Function1<Boolean, Unit> getToggleSwitchAction() { return toggleSwitchAction; }
    public void setToggleSwitchAction(Function1<Boolean, Unit> action) { toggleSwitchAction = action; }
    public boolean isCustomText() { return customText; }
    public void setCustomText(boolean isCustomText) { customText = isCustomText; }
    public Function0<String> getCustomTextGetter() { return customTextGetter; }
    public void setCustomTextGetter(Function0<String> getter) { customTextGetter = getter; }
}
