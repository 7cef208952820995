/*
 * Supplies three settings rows: two toggle switches, for cellular downloads and for automatic
 * downloads, and a plain download-cleanup row. Each toggle's initial state is read with getEnabled
 * under its preference key, and changes go to the matching toggle function passed by reference.
 * The list is built with the same nested error handling as CacheSettingsFragment, which reports
 * failures through NewsstandManager.
 */
package com.sollario.readerui.fragment.settings

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.SettingItem
import com.sollario.readerui.fragment.SettingsFragment

open class DownloadSettingsFragment : SettingsFragment() {
    companion object {
        val TAG: String = DownloadSettingsFragment::class.java.simpleName
    }

    /**
     * If the inner try fails after, say, the first row was added, that one-row list is still
     * returned; null comes only from a failure outside it.
     */
    override val settingsItems: List<SettingItem?>? get() {
        return try {
            val settings = ArrayList<SettingItem>()
            try {
                createSettingItem(
                    id = R.id.ps_settings_allowDownloadOnCellular,
                    icon = R.drawable.ps_ic_settings_cellular,
                    title = R.string.ps_settings_allowCellular,
                    isToggleSwitch = true,
                    isToggled = getEnabled("allowDownloadsOnCellular"),
                    togglesSwitchAction = ::toggleAllowCellularDownload
                )?.let { settings.add(it) }

                createSettingItem(
                    id = R.id.ps_settings_autoDownload,
                    icon = R.drawable.ps_ic_settings_autodownload,
                    title = R.string.ps_settings_enableAutoDownload,
                    isToggleSwitch = true,
                    isToggled = getEnabled("allowAutoDownload"),
                    togglesSwitchAction = ::toggleAllowAutoDownload
                )?.let { settings.add(it) }

                // This row has no toggle, and this class does not override handleSettingClick to
                // act on its id.
                createSettingItem(
                    id = R.id.ps_settings_downloadCleanup,
                    icon = R.drawable.ic_delete_sweep,
                    title = R.string.ps_settings_downloadCleanup,
                )?.let { settings.add(it) }

                settings.trimToSize()
            } catch (e: Throwable) {
                val ee = ContentException(ContentException.Reason.EXCEPTION, TAG)
                ee.internalException = e
                NewsstandManager.reportError(ee)
            }
            settings
        } catch (e: Throwable) {
            val ee = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ee.internalException = e
            NewsstandManager.reportError(ee)
            null
        }
    }
}
