/*
 * Builds the two cache-deletion rows for a settings screen and routes taps on them to confirmation
 * prompts. settingsItems supplies the rows, and handleSettingClick finds the tapped row by the
 * position stored in the view's tag and dispatches on its id. Each handler passes promptUser a
 * title, a message and the action to run on confirmation. Every step catches any Throwable, wraps
 * it in a ContentException tagged with TAG and hands it to NewsstandManager.reportError instead of
 * rethrowing.
 */
package com.sollario.readerui.fragment.settings

import android.view.View
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.SettingItem
import com.sollario.readerui.fragment.SettingsFragment

open class CacheSettingsFragment : SettingsFragment() {
    companion object {
        val TAG: String = CacheSettingsFragment::class.java.simpleName
    }

    /**
     * Rows whose createSettingItem call returns null are skipped. A failure inside the inner try
     * is reported, and the rows added so far are still returned; only a failure outside it yields
     * null.
     */
    override val settingsItems: List<SettingItem?>? get() {
        return try {
            val settings = ArrayList<SettingItem>()
            try {
                createSettingItem(
                    id = R.id.ps_settings_softDeleteCache,
                    icon = R.drawable.ps_ic_downloads_delete,
                    title = R.string.ps_settings_softDeleteCache,
                )?.let { settings.add(it) }

                createSettingItem(
                    id = R.id.ps_settings_hardDeleteCache,
                    icon = R.drawable.ps_ic_downloads_delete,
                    title = R.string.ps_settings_hardDeleteCache,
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

    override fun handleSettingClick(view: View?) {
        try {
            // The row position comes from the view tag under R.id.tag_metaPosition. A missing tag,
            // a non-Int value or -1 means no row, so nothing happens. A position outside the
            // adapter's list throws and is reported by the catch below.
            val position = view?.getTag(R.id.tag_metaPosition)
            if (position is Int && position != -1) {
                val setting = mAdapter?.items?.get(position)
                if (setting != null) {
                    // Ids other than the two cache rows are ignored.
                    when (setting.mId) {
                        R.id.ps_settings_softDeleteCache -> {
                            handleSoftDeleteCache()
                        }

                        R.id.ps_settings_hardDeleteCache -> {
                            handleHardDeleteCache()
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            val ee = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ee.internalException = e
            NewsstandManager.reportError(ee)
        }
    }

    /**
     * Open so subclasses can replace the prompt. clearCache is not called here; it is passed to
     * promptUser as the confirmation action.
     */
    protected open fun handleSoftDeleteCache() {
        try {
            promptUser(
                R.string.ps_settings_softDelete,
                R.string.ps_settings_softDelete_message,
                { clearCache() }
            )
        } catch (e: Throwable) {
            val ee = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ee.internalException = e
            NewsstandManager.reportError(ee)
        }
    }

    protected open fun handleHardDeleteCache() {
        try {
            promptUser(
                title = R.string.ps_settings_hardDelete_title,
                message = R.string.ps_settings_hardDelete_message,
                confirmation = { deleteAllContent() }
            )
        } catch (e: Throwable) {
            val ee = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ee.internalException = e
            NewsstandManager.reportError(ee)
        }
    }
}
