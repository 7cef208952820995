package com.sollario.reader_sdk.component.preferences;

import com.sollario.reader_sdk.component.object.misc.DatePickerSetting;

import java.util.HashMap;

/**
 * The reader's stored settings.
 */
public interface IPreferenceManager {

    /** The date picked in the archive of this publication (or app), null when none. */
    DatePickerSetting getDatePickerValue(String key);

    /** Stores (or, with null, forgets) the date picked for this publication (or app). */
    void setDatePickerValue(String key, DatePickerSetting value);

    /** Stores the date picked under the setting's own app guid. */
    void saveDatePickerValue(DatePickerSetting value);

    /** Replaces every stored date; null forgets them all. */
    void setDatePickerValues(HashMap<String, DatePickerSetting> values);

    HashMap<String, DatePickerSetting> getDatePickerValues();

    void setLastViewedEdition(String editionGuid);

    String getLastViewedEdition();

    boolean isDownloadOnWifiOnly();

    void setDownloadOnWifiOnly(boolean wifiOnly);

    boolean isDownloadLowResImages();

    void setDownloadLowResImages(boolean lowRes);

    /** The text size chosen for articles (textSizeSmall ... textSizeXLarge), null when none. */
    String getFontSize();

    void setFontSize(String fontSize);
}
