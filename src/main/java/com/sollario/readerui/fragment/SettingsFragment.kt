/*
 * Shows a list of reader settings and acts on taps: two switches that write booleans to a private
 * preferences file, a picker for how many days to keep downloads, and confirmed actions that clear
 * the cache or delete all content. The fragment builds its screen in order: onActivityCreated
 * loads the day values, setupViews finds the RecyclerView, and setupComponents attaches a layout
 * manager and an adapter filled from settingsItems. Each tap goes through handleSettingClick,
 * which chooses a handler by the tapped item's id. Delete-all is an asynchronous chain: a progress
 * dialog, then bookmark removal, then removal of every edition stored in the database, with
 * mProgressDialog shared across the callbacks. Nearly every method catches any Throwable and
 * passes it to NewsstandManager.reportError as a ContentException tagged with TAG, so a failure is
 * reported and the step is skipped, not rethrown.
 */
package com.sollario.readerui.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager.IContentListListener
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.R
import com.sollario.readerui.activity.PSContainerActivity
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.SettingsAdapter
import com.sollario.readerui.component.model.SettingItem
import kotlin.jvm.internal.Ref

/**
 * Open class whose members are almost all protected open, so a subclass can change the rows,
 * adapter, layout manager or any action handler without rewriting the rest.
 */
open class SettingsFragment : BaseFragment() {

    /**
     * Holds the most recent progress dialog. createProgressDialog replaces it, and the
     * asynchronous callbacks dismiss whichever instance it holds when they run.
     */
    protected open var mProgressDialog: ProgressDialog? = null
    protected open var mLayoutManager: RecyclerView.LayoutManager? = null
    protected open var mAdapter: SettingsAdapter? = null
    protected open var mRecyclerView: RecyclerView? = null
    /**
     * Position of the chosen row in the auto-delete dialog, used as an index into both the option
     * labels and mDayValues. It is -1 when nothing is selected.
     */
    protected open var mForceClearOption = -1
    /**
     * Day counts read from resources, kept in the same order as the option labels in
     * showAutoDeleteOptions. It is null until onActivityCreated has run.
     */
    protected open var mDayValues: IntArray? = null

    companion object {
         /**
          * Class simple name, passed as the source of every ContentException this fragment
          * reports.
          */
         val TAG= SettingsFragment::class.java.simpleName
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loaded here and not in a field initializer because resources need the fragment to be
        // attached. Index i of this array must match label i of forceClear_delayOptions.
        mDayValues =
            resources.getIntArray(R.array.forceClear_intValues)
    }

    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        try {
            // Rebinds every row on resume, so rows that compute their text when bound show current
            // values. An example is the cleanup row, whose interval may have changed while another
            // screen was open.
            if (mAdapter != null) {
                mAdapter?.notifyDataSetChanged()
            }
        } catch (t: Throwable) {
            // Same report pattern as the rest of the class: wrap the Throwable in an
            // EXCEPTION-reason ContentException and hand it to NewsstandManager instead of
            // crashing.
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_settings
    }

    /**
     * Only stores the RecyclerView. If root is null or the lookup fails, mRecyclerView stays null
     * and setupComponents then does nothing.
     */
    override fun setupViews(root: View?) {
        super.setupViews(root)
        if (root != null) {
            try {
                mRecyclerView =
                    root.findViewById(R.id.ps_settings_recyclerView)
            } catch (t: Throwable) {
                val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                contentEx.setInternalException(t)
                NewsstandManager.reportError(contentEx)
            }
        }
    }

    /**
     * Depends on setupViews having set mRecyclerView. The layout manager is attached before the
     * adapter.
     */
    override fun setupComponents() {
        super.setupComponents()
        try {
            // With no RecyclerView there is nowhere to show the rows, so neither the layout
            // manager nor the adapter is created.
            if (mRecyclerView != null) {
                setupLayoutManager()
                setupAdapter()
            }
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }

    /**
     * Reads the layoutManager property once and keeps the result, because that getter builds a new
     * instance each time it is read.
     */
    protected open fun setupLayoutManager() {
        try {
            if (mRecyclerView != null) {
                mLayoutManager =
                    layoutManager
                mRecyclerView?.setLayoutManager(mLayoutManager)
            }
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }

    /**
     * A vertical, non-reversed LinearLayoutManager tied to the current activity. Override it to
     * lay out the rows another way.
     */
    protected open val layoutManager: RecyclerView.LayoutManager?
        get() = LinearLayoutManager(
            activity,
            LinearLayoutManager.VERTICAL,
            false
        )

    /**
     * Builds the adapter through getAdapter with a click listener that sends to
     * handleSettingClick, fills it with settingsItems, then attaches it.
     */
    protected open fun setupAdapter() {
        try {
            if (mRecyclerView != null) {
                // The listener has its own try/catch because it runs later from a click, outside
                // this method's try block.
                mAdapter = getAdapter(View.OnClickListener { v ->
                    try {
                        handleSettingClick(v)
                    } catch (t: Throwable) {
                        val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentEx.setInternalException(t)
                        NewsstandManager.reportError(contentEx)
                    }
                })
                // settingsItems is evaluated fresh here, so each switch's isToggled reflects the
                // preferences at the time the adapter is built.
                mAdapter?.setItems(settingsItems)
                mRecyclerView?.setAdapter(mAdapter)
            }
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }

    /**
     * Builds the rows in display order. Auto-download, delete-all and clear-cache appear only when
     * their NewsstandManager flags are set. Cellular and cleanup always appear. With every flag on
     * there are five rows; with every flag off there are two: cellular, then cleanup.
     */
    protected open val settingsItems: List<SettingItem?>?
        get() {
            // The list is created at the start of the try. If a later step throws, the rows added
            // so far are still returned, without trimToSize.
            var settingsItems: ArrayList<SettingItem?>? = null
            try {
                settingsItems = ArrayList()
                // The switch's initial state and its toggle action both use the
                // "allowAutoDownload" key, so the row and the stored preference stay in step.
                if (NewsstandManager.getIncludeAutoDownloadInSettings()) {
                    var settingsItem = createSettingItem(
                        R.id.ps_settings_autoDownload,
                        R.drawable.ps_ic_settings_autodownload,
                        R.string.ps_settings_enableAutoDownload,
                        R.string.ps_settings_enableAutoDownload_desc,
                        showNextArrow = false,
                        isToggleSwitch = true,
                        isToggled = getEnabled("allowAutoDownload"),
                        togglesSwitchAction = { toggled -> toggleAllowAutoDownload(toggled) }
                    )
                    if (settingsItem != null) {
                        settingsItems.add(settingsItem)
                    }
                }
                // Always included. The toggle writes "allowDownloadsOnCellular", which is the key
                // getEnabled reads for the initial state.
                var settingsItem = createSettingItem(
                    R.id.ps_settings_allowDownloadOnCellular,
                    R.drawable.ps_ic_settings_cellular,
                    R.string.ps_settings_allowCellular,
                    R.string.ps_settings_allowCellular_desc,
                    showNextArrow = false,
                    isToggleSwitch = true,
                    isToggled = getEnabled("allowDownloadsOnCellular"),
                    togglesSwitchAction = { toggled -> toggleAllowCellularDownload(toggled) }
                )
                if (settingsItem != null) {
                    settingsItems.add(settingsItem)
                }
                // This row shows text computed when the row is bound instead of a switch. The
                // getter reads autoCleaner.selectedInterval then, not when the list is built.
                settingsItem = createSettingItem(
                    R.id.ps_settings_downloadCleanup,
                    R.drawable.ic_delete_sweep,
                    R.string.ps_settings_downloadCleanup,
                    R.string.ps_settings_downloadCleanup_desc,
                    isCustomText = true,
                    customTextGetter = {val interval = ReaderManagerInstance.getInstance().autoCleaner.selectedInterval
                                if (interval.toString().equals("-1", ignoreCase = true)) {
                                    "Never"
                                } else {
                                    // Any other interval is shown with the localized days suffix.
                                    // For example, an interval of 7 shows as "7 " followed by the
                                    // ps_settings_days string. An interval of -1 shows as "Never".
                                    interval.toString() + " " + getString(R.string.ps_settings_days)
                                }
                    }
                )

                // createSettingItem returns null when building fails, so each row is added only
                // when it was built.
                if (settingsItem != null) {
                    settingsItems.add(settingsItem)
                }
                // showNextArrow is false and no description is given, so the row uses the default
                // description of 0.
                if (NewsstandManager.getIncludeDeleteAllInSettings()) {
                    settingsItem = createSettingItem(
                        R.id.ps_settings_deleteAllCache,
                        R.drawable.ps_ic_downloads_delete,
                        R.string.ps_settings_deleteAllCache,
                        showNextArrow = false
                    )
                    if (settingsItem != null) {
                        settingsItems.add(settingsItem)
                    }
                }
                // A tap on this row reaches promptClearCache through handleSettingClick.
                if (NewsstandManager.getIncludeClearCacheInSettings()) {
                    settingsItem = createSettingItem(
                        R.id.ps_settings_softDeleteCache,
                        R.drawable.ps_ic_downloads_delete,
                        R.string.ps_settings_softDelete,
                        R.string.ps_settings_softDelete_desc,
                        showNextArrow = false
                    )
                    if (settingsItem != null) {
                        settingsItems.add(settingsItem)
                    }
                }
                // Shrinks the backing array to the number of rows actually added.
                settingsItems.trimToSize()
            } catch (t: Throwable) {
                val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                contentEx.setInternalException(t)
                NewsstandManager.reportError(contentEx)
            }
            return settingsItems
        }

    /**
     * Copies the arguments into a new SettingItem. The defaults give a plain row with a next
     * arrow, no switch and no custom text. It returns null if any setter throws.
     */
    protected open fun createSettingItem(
        id: Int,
        icon: Int,
        title: Int,
        description : Int = 0,
        showNextArrow: Boolean = true,
        isToggleSwitch: Boolean = false,
        isToggled: Boolean = false,
        togglesSwitchAction: ((Boolean)->Unit)? =null,
        isCustomText: Boolean = false,
        customTextGetter: (() -> String)? = null
    ): SettingItem? {
        var settingItem: SettingItem? = null
        try {
            settingItem = SettingItem()
            settingItem.setMId(id)
            // The icon is set only when NewsstandManager enables icons. Otherwise the item keeps
            // whatever icon SettingItem starts with.
            if (NewsstandManager.getUseIconInSettings()) {
                settingItem.setMIcon(icon)
            }
            settingItem.setMTitle(title)
            settingItem.setMDescription(description)
            settingItem.setShowNextArrow(showNextArrow)
            settingItem.setToggleSwitch(isToggleSwitch)
            settingItem.setToggled(isToggled)
            settingItem.setToggleSwitchAction(togglesSwitchAction)
            settingItem.setCustomText(isCustomText)
            settingItem.setCustomTextGetter(customTextGetter)
        } catch (t: Throwable) {
            // Any partly built item is discarded, so callers either get a fully set item or null.
            settingItem = null
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
        return settingItem
    }

    /**
     * Factory hook. A subclass can return a different SettingsAdapter that receives the same click
     * listener.
     */
    protected open fun getAdapter(clickListener: View.OnClickListener): SettingsAdapter? {
        return SettingsAdapter(clickListener)
    }

    /**
     * Reads a boolean from the private "newsstandSettingsFile" preferences. It returns false when
     * the key is absent, when the fragment has no activity, or when the read throws.
     */
    protected open fun getEnabled(preferenceKey: String): Boolean {
        try {
            // The file name must match the one the toggle methods write to, or the switches would
            // start from values that no toggle has changed.
            return activity?.getSharedPreferences(
                "newsstandSettingsFile",
                Context.MODE_PRIVATE
            )?.getBoolean(preferenceKey, false) ?: false
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
        return false
    }

    /**
     * Writes the auto-download switch state with apply(), which updates the in-memory preferences
     * at once and saves to disk in the background. It does nothing when there is no activity.
     */
    protected open fun toggleAllowAutoDownload(allowAutodownload: Boolean) {
        try {
            activity?.getSharedPreferences(
                "newsstandSettingsFile",
                Context.MODE_PRIVATE
            )?.edit()?.putBoolean("allowAutoDownload", allowAutodownload)?.apply()
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }

    /**
     * Same as toggleAllowAutoDownload, but for the "allowDownloadsOnCellular" key that the
     * cellular row's switch reads.
     */
    protected open fun toggleAllowCellularDownload(allowDownload: Boolean) {
        try {
            activity?.getSharedPreferences(
                "newsstandSettingsFile",
                Context.MODE_PRIVATE
            )?.edit()?.putBoolean("allowDownloadsOnCellular", allowDownload)?.apply()
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }

    /**
     * Finds the tapped item from the position stored in the view's tag_metaPosition tag, then
     * chooses an action by the item's id. Ids with no branch do nothing.
     */
    protected open fun handleSettingClick(view: View?) {
        try {
            // A null view gives -1. A tag that is missing or not an Int fails the is Int check
            // below, so nothing happens.
            val position =  if(view!=null) view.getTag(R.id.tag_metaPosition) else -1
            if (position is Int && position != -1) {
                // The position indexes the adapter's current items, so the tag must match the list
                // the adapter holds.
                val item = mAdapter?.items?.get(position)
                if (item != null) {
                    // Matched against the id given to createSettingItem. A subclass that adds rows
                    // can extend this by overriding the method.
                    when (item.getMId()) {
                        R.id.ps_settings_cacheOptions -> showCacheOptions()
                        R.id.ps_settings_downloadOptions -> showDownloadOptions()
                        R.id.ps_settings_deleteAllCache -> promptDeleteAll()
                        R.id.ps_settings_downloadCleanup -> showAutoDeleteOptions()
                        R.id.ps_settings_softDeleteCache -> promptClearCache()
                    }
                }
            }
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }
    
    /**
     * Asks for confirmation first. clearCache runs only if the user presses OK.
     */
    protected open fun promptClearCache() {
        try {
            promptUser(R.string.ps_settings_softDelete_title,
                R.string.ps_settings_softDelete_message,
               ) {
                try {
                    clearCache()
                } catch (t: Throwable) {
                    val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentEx.setInternalException(t)
                    NewsstandManager.reportError(contentEx)
                }
            }
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }

    /**
     * Takes one of two paths. In native-settings mode it opens the system App info screen for this
     * package. Otherwise it deletes cached editions in the app behind a progress dialog.
     */
    protected open fun clearCache() {
        try {
            // The dialog is not cancelable, so one of the listener callbacks below must dismiss
            // it.
            if (!NewsstandManager.getUseNativeAppSettings()) {
                val message = getString(R.string.ps_settings_clearingCache)
                createProgressDialog(message, true)
                mProgressDialog?.show()
                // Both the failed and the delivered callback dismiss the dialog. Only failure is
                // reported. The delivered list is not used.
                ReaderManagerInstance.getInstance().contentManager.deleteCachedEditions(
                    object : IContentListListener<List<PageCollection>?> {
                        override fun failed(exception: ContentException) {
                            NewsstandManager.reportError(exception)
                            try {
                                mProgressDialog?.dismiss()
                            } catch (t: Throwable) {
                                val contentEx =
                                    ContentException(ContentException.Reason.EXCEPTION, TAG)
                                contentEx.setInternalException(t)
                                NewsstandManager.reportError(contentEx)
                            }
                        }

                        override fun deliverContent(content: List<PageCollection>?) {
                            try {
                                mProgressDialog?.dismiss()
                            } catch (t: Throwable) {
                                val contentEx =
                                    ContentException(ContentException.Reason.EXCEPTION, TAG)
                                contentEx.setInternalException(t)
                                NewsstandManager.reportError(contentEx)
                            }
                        }
                    })
            } else {
                // Builds the standard application-details settings intent, with the package name
                // as the data URI in the form package:<name>.
                val intent = Intent()
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", activity?.getPackageName(), null)
                startActivity(intent)
            }
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }

    /**
     * Same confirmation flow as promptClearCache. deleteAllContent runs only after OK.
     */
    protected open fun promptDeleteAll() {
        try {
            promptUser(R.string.ps_settings_deleteAll_title,
                R.string.ps_settings_deleteAll_message,
                ) {
                try {
                    deleteAllContent()
                } catch (t: Throwable) {
                    val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentEx.setInternalException(t)
                    NewsstandManager.reportError(contentEx)
                }
            }
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }

    /**
     * Starts the delete-all chain: an indeterminate progress dialog that cannot be cancelled, then
     * deleteBookmarks. The dialog stays up until the edition step dismisses it.
     */
    protected open fun deleteAllContent() {
        try {
            val message = getString(R.string.ps_settings_deleting_inProgress)
            createProgressDialog(message, true)
            mProgressDialog?.show()
            // The bookmark callbacks carry the chain on to deleteDownloadedEditions, so editions
            // are removed after bookmarks are handled, whether that succeeded or not.
            deleteBookmarks()
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }

    /**
     * Always creates a new ProgressDialog and overwrites mProgressDialog without dismissing the
     * previous one. Callers that replace a visible dialog must dismiss it first.
     */
    protected open fun createProgressDialog(message: String, indeterminate: Boolean) {
        try {
            mProgressDialog = ProgressDialog(activity)
            mProgressDialog?.setMessage(message)
            mProgressDialog?.setIndeterminate(indeterminate)
            // The user cannot close it with Back or an outside tap. Only code dismisses it.
            mProgressDialog?.setCancelable(false)
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }

    /**
     * Opens PSContainerActivity, which is told by the "fragmentToContain" extra which screen to
     * host, with a localized title in "activityTitle".
     */
    protected open fun showCacheOptions() {
        try {
            val intent = Intent(activity, PSContainerActivity::class.java)
            intent.putExtra("fragmentToContain", "cacheOptions")
            intent.putExtra("activityTitle",  getString(R.string.ps_settings_options_cache))
            activity?.startActivity(intent)
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }

    /**
     * Same as showCacheOptions, but asks the container for the "downloadOptions" screen.
     */
    protected open fun showDownloadOptions() {
        try {
            val intent = Intent(activity, PSContainerActivity::class.java)
            intent.putExtra("fragmentToContain", "downloadOptions")
            intent.putExtra("activityTitle",  getString(R.string.ps_settings_options_downloads))
            activity?.startActivity(intent)
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }

    /**
     * Builds a single-choice dialog by code, with one RadioButton per label in
     * forceClear_delayOptions. It preselects the option whose value in mDayValues equals the
     * current purge interval. On OK it saves the chosen day count to the auto-cleaner.
     */
    protected open fun showAutoDeleteOptions() {
        try {
            val options =
                resources.getStringArray(R.array.forceClear_delayOptions)
            // With no labels no dialog is shown, so the method does nothing.
            val length = options.size
            if (length > 0) {
                val optionsHeight =
                    resources.getDimensionPixelSize(R.dimen.options_height)
                val layout = LinearLayout(activity)
                layout.setLayoutParams(
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
                // The RadioGroup sits inside a wrapping LinearLayout so it can have side margins
                // of twice options_margin within the dialog's custom view.
                val radioGroup = RadioGroup(activity)
                radioGroup.setOrientation(RadioGroup.VERTICAL)
                layout.addView(radioGroup)
                val optionsMargin =
                    resources.getDimensionPixelSize(R.dimen.options_margin)
                val optionsHalfMargin =
                    resources.getDimensionPixelSize(R.dimen.options_halfMargin)
                val radioGroupLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                radioGroupLayoutParams.rightMargin = optionsMargin * 2
                radioGroupLayoutParams.leftMargin = optionsMargin * 2
                radioGroup.setLayoutParams(radioGroupLayoutParams)
                // requireActivity() throws when the fragment is detached. That is caught by the
                // outer handler, so no dialog appears.
                val builder = AlertDialog.Builder(requireActivity())
                builder.setView(layout)
                builder.setMessage(R.string.forceClear_dialog_message)
                builder.setNegativeButton(
                    android.R.string.cancel
                ) { dialog, which ->
                    try {
                        dialog.dismiss()
                    } catch (ex: Exception) {
                        val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentEx.setInternalException(ex)
                        NewsstandManager.reportError(contentEx)
                    }
                }

                // Turns the chosen index into a day count. The count is the second argument, and
                // whether it is -1 decides the first argument. For example, if the chosen value
                // were 30, this calls setPurgeTimeInDays(true, 30, false, null). A value of -1
                // gives (false, -1, false, null).
                builder.setPositiveButton(android.R.string.ok) { dialog, which ->
                    try {
                        // Stays -1, which passes false as the first argument, when mDayValues was
                        // never loaded or no option is chosen.
                        var forceClearOptionDays = -1
                        if (mDayValues != null && mForceClearOption != -1) {
                            forceClearOptionDays = mDayValues!![mForceClearOption]
                        }
                        ReaderManagerInstance.getInstance().autoCleaner
                            .setPurgeTimeInDays(
                                forceClearOptionDays != -1,
                                forceClearOptionDays,
                                false,
                                null
                            )
                        // Rebinds the rows so the cleanup row's custom text re-reads the new
                        // selectedInterval.
                        mAdapter?.notifyDataSetChanged()
                        dialog.dismiss()
                    } catch (ex: Exception) {
                        val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentEx.setInternalException(ex)
                        NewsstandManager.reportError(contentEx)
                    }
                }

                // One LayoutParams instance is shared by every RadioButton: wrap width,
                // options_height tall, options_margin at each side.
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, optionsHeight)
                params.leftMargin = optionsMargin
                params.rightMargin = optionsMargin
                // Each button's tag is its index, so the checked button's tag becomes
                // mForceClearOption. The listener is set before buttons are added, so the
                // preselection below also passes through it.
                radioGroup.setOnCheckedChangeListener { group, checkedId ->
                    try {
                        mForceClearOption =
                            group.findViewById<View>(checkedId)?.tag as Int
                    } catch (ex: Exception) {
                        val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentEx.setInternalException(ex)
                        NewsstandManager.reportError(contentEx)
                    }
                }
                // Labels are added in array order. That order is why the tag index also selects
                // the matching entry in mDayValues.
                for (i in 0 until length) {
                    val radioButton = RadioButton(activity)
                    radioButton.setTransformationMethod(null)
                    radioButton.setLayoutParams(params)
                    radioButton.setGravity(Gravity.CENTER_VERTICAL)
                    radioButton.setPadding(
                        optionsMargin,
                        optionsHalfMargin,
                        optionsMargin,
                        optionsHalfMargin
                    )
                    // The index stored here is what the checked-change listener reads back as the
                    // selected option.
                    radioButton.setTag(i)
                    radioButton.setText(options[i])
                    radioGroup.addView(radioButton)
                }
                // The current interval is looked up by value. For example, if mDayValues were {-1,
                // 7, 30} and the interval were 30, mForceClearOption becomes 2.
                val selectedInterval =
                    ReaderManagerInstance.getInstance().autoCleaner.selectedInterval
                // indexOf returns -1 when the current interval matches no entry, and then no
                // button is preselected.
                mForceClearOption = if (mDayValues != null) {
                    mDayValues!!.indexOf(selectedInterval)
                } else {
                    -1
                }
                if (mForceClearOption != -1) {
                    // The buttons are created without ids, but RadioGroup gives each child a
                    // generated id when it is added, so the child at that index can be checked by
                    // id.
                    radioGroup.check(radioGroup.getChildAt(mForceClearOption).id)
                }
                // The dialog is shown only after the buttons and the preselection are in place.
                builder.show()
            }
        } catch (e: Exception) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(e)
            NewsstandManager.reportError(contentEx)
        }
    }

    /**
     * Shows a title and message with OK and Cancel. Cancel uses the neutral slot. Nothing is shown
     * when the fragment has no activity.
     */
    protected open fun promptUser(
        title: Int,
        message: Int,
        confirmation: (() -> Unit)? = null,
    ) {
        try {
            activity?.let { AlertDialog.Builder(it)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                    android.R.string.ok
                ) { dialog, which ->
                    dialog.dismiss()
                    // The dialog is dismissed before the action runs, so an action that opens its
                    // own dialog does not sit on top of this one.
                    confirmation?.invoke()
                }
                .setNeutralButton(
                    android.R.string.cancel
                ) { dialog, which -> dialog.dismiss()}
                .show()
            }
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }

    /**
     * First step of delete-all. It fetches every bookmark and removes them before editions are
     * deleted. Every way out of this step (failure, empty list, exception) moves on to
     * deleteDownloadedEditions so the chain always goes forward.
     */
    protected open fun deleteBookmarks() {
        try {
            val bookmarkManager = ReaderManagerInstance.getInstance().bookmarkManager
            // When bookmarkManager is null the safe call skips the request, and no callback
            // continues the chain.
            bookmarkManager?.getAllBookmarks(object : IContentListListener<List<BaseReaderPage>?> {
                override fun failed(cex: ContentException) {
                    NewsstandManager.reportError(cex)

                    try {
                        deleteDownloadedEditions()
                    } catch (t: Throwable) {
                        val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentEx.setInternalException(t)
                        NewsstandManager.reportError(contentEx)
                    }
                }

                // An empty or null list has nothing to remove and moves straight on. Otherwise
                // removal is handed to DeleteBookmarksListener, which is given this fragment.
                override fun deliverContent(content: List<BaseReaderPage>?) {
                    try {
                        // Handles null and empty the same way: no bookmark calls are made.
                        if (content == null || content.isEmpty()) {
                            deleteDownloadedEditions()
                        } else {
                            val bookmarkManager = ReaderManagerInstance.getInstance().bookmarkManager
                            // Removes the delivered bookmarks. The arguments null and true are
                            // passed as they are. Continuing the chain is left to the listener.
                            bookmarkManager?.removeBookmarks(
                                content,
                                null,
                                true,
                                DeleteBookmarksListener(this@SettingsFragment)
                            )
                        }
                    } catch (t: Throwable) {
                        val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                        contentEx.setInternalException(t)
                        NewsstandManager.reportError(contentEx)
                        // Even after an exception the chain moves on to edition deletion.
                        deleteDownloadedEditions()
                    }
                }
            })
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
            // Also continues the chain when the bookmark request itself throws.
            deleteDownloadedEditions()
        }
    }

    /**
     * Second step of delete-all. It lists stored editions, including samples, from the database,
     * then requests removal of each by its editionGuid.
     */
    protected open fun deleteDownloadedEditions() { // getAllBookmarks.deliverContent(...) will call deleteDownloadedEditions() on completion.
        try {
            val contentManager = ReaderManagerInstance.getInstance().contentManager

            if (contentManager != null) {
                // Passed as getEditionListFromDb's first argument, so sample editions are listed
                // and deleted too.
                val includeSample = true
                // The listener dismisses the progress dialog on failure and on an empty result.
                // When there are editions, it switches to a determinate dialog and leaves later
                // dismissal to the per-edition listeners.
                val downloadedPagesListen: IContentListListener<List<PageCollection>?> =
                    object : IContentListListener<List<PageCollection>?> {
                        override fun failed(cex: ContentException) {
                            NewsstandManager.reportError(cex)

                            try {
                                mProgressDialog?.dismiss()
                            } catch (t: Throwable) {
                                val contentEx =
                                    ContentException(ContentException.Reason.EXCEPTION, TAG)
                                contentEx.setInternalException(t)
                                NewsstandManager.reportError(contentEx)
                            }
                        }

                        override fun deliverContent(downloadedPages: List<PageCollection>?) {
                            try {
                                // With nothing to delete, the chain ends here and the
                                // indeterminate dialog is closed.
                                if (downloadedPages == null || downloadedPages.isEmpty()) {
                                    mProgressDialog?.dismiss()
                                } else {
                                    // Replace the progress dialog with one that counts the editions
                                    if (mUIHandler != null) {
                                        // The dialog swap is posted through mUIHandler and is
                                        // skipped when that handler is null. The removal loop
                                        // below starts without waiting for it.
                                        mUIHandler?.post(Runnable {
                                            try {
                                                mProgressDialog?.dismiss()
                                                val message =
                                                    getString(R.string.ps_settings_deleting_inProgress)
                                                // The old dialog is dismissed first because
                                                // createProgressDialog overwrites the field and
                                                // would otherwise leave it showing. This one is
                                                // determinate so it can show progress out of the
                                                // edition total.
                                                createProgressDialog(message, false)
                                                // The maximum is the number of editions. For
                                                // example, with 4 editions the bar counts up to 4.
                                                mProgressDialog?.setMax(downloadedPages.size)
                                                mProgressDialog?.show()
                                            } catch (t: Throwable) {
                                                val contentEx =
                                                    ContentException(
                                                        ContentException.Reason.EXCEPTION,
                                                        TAG
                                                    )
                                                contentEx.setInternalException(t)
                                                NewsstandManager.reportError(contentEx)
                                            }
                                        })
                                    }
                                    // One mutable counter is shared by all removal listeners and
                                    // starts at the edition count. With 3 editions, all three
                                    // DeleteEditionListener instances see the same element, which
                                    // starts at 3.
                                    val remainingPages = Ref.IntRef()
                                    remainingPages.element = downloadedPages.size
                                    // Removals are requested one after another without waiting.
                                    // Each gets its own listener that holds the shared counter and
                                    // this fragment.
                                    for (ec in downloadedPages) {
                                        ReaderManagerInstance.getInstance().editionManager.remove(
                                            ec.editionGuid,
                                            DeleteEditionListener(remainingPages, this@SettingsFragment)
                                        )
                                    }
                                }
                            } catch (t: Throwable) {
                                val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                                contentEx.setInternalException(t)
                                NewsstandManager.reportError(contentEx)
                            }
                        }
                    }
                // Starts the request. Everything above only runs when the listener is called back.
                contentManager.getEditionListFromDb(
                    includeSample,
                    downloadedPagesListen
                )
            }
        } catch (t: Throwable) {
            val contentEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentEx.setInternalException(t)
            NewsstandManager.reportError(contentEx)
        }
    }
}
