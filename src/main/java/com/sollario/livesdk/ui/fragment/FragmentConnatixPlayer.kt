/*
 * Shows one video item inside the reader. The layout's thumbnail and caption are filled from the
 * TemplateVideo content, and a Connatix ElementsPlayer is created in code and laid over the
 * thumbnail. setupViews finds the views and calls setupPlayer, which adds the player and starts
 * the thumbnail load. When that load delivers or fails, loadPlayerContent builds the player config,
 * from connatixConfig (read from the arguments in setupArguments) and the content's videoId.
 * Lifecycle callbacks pause or stop the player, and page views are reported as actions and, when
 * Firebase is set up, to Crashlytics.
 */
package com.sollario.livesdk.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cnx.connatixplayersdk.external.AppSettings
import com.cnx.connatixplayersdk.external.ConnatixPlayerListener
import com.cnx.connatixplayersdk.external.DefaultSoundMode
import com.cnx.connatixplayersdk.external.ElementsConfig
import com.cnx.connatixplayersdk.external.ElementsPlayer
import com.cnx.connatixplayersdk.external.EventType
import com.cnx.connatixplayersdk.external.NextVideoMode
import com.cnx.connatixplayersdk.external.PlaybackMode
import com.cnx.connatixplayersdk.external.PlayerEvent
import com.cnx.connatixplayersdk.external.PlayerSettings
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sollario.livesdk.R
import com.sollario.livesdk.appconfig.ConnatixConfig
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.reader_sdk.fragment.BaseContentFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.fragment.reader.popover.ITrackableFragment

/**
 * Acts as its own ConnatixPlayerListener, so every event the player sends arrives in
 * receivedConnatixEvent.
 */
open class FragmentConnatixPlayer : BaseContentFragment<TemplateVideo>(), ITrackableFragment, ConnatixPlayerListener {
    /**
     * Created in setupPlayer only when the root is a ViewGroup with a context; otherwise it stays
     * null, and every later use goes through a safe call, so a missing player is skipped without
     * error.
     */
    protected open var connatixPlayer: ElementsPlayer? = null
    protected open var thumbnail: ImageView? = null
    protected open var videoCaption: TextView? = null
    /**
     * Supplies the ids and app settings used by loadPlayerContent; when it is null, empty strings
     * and an empty category list are sent instead.
     */
    protected open var connatixConfig: ConnatixConfig? = null

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        // A missing or unreadable parcelable is reported through ReaderManager rather than thrown,
        // which leaves connatixConfig null while setup carries on.
        try {
            //Store the Connatix Player config
            connatixConfig = args?.getParcelable("arg_content_options")
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_media_connatix_player
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        // The thumbnail must be looked up before setupPlayer runs, because the player's layout
        // constraints are taken from its id.
        thumbnail = root?.findViewById(R.id.connatix_video_thumbnail)
        videoCaption = root?.findViewById(R.id.connatix_video_caption)
        //Add in the player to the container
        setupPlayer(root)
    }

    protected open fun setupPlayer(root: View?) {
        try {
            //Add player
            if (root is ViewGroup) {
                root.context?.let { ctx ->
                    connatixPlayer = ElementsPlayer(ctx, this)
                    connatixPlayer?.apply {
                        //Configure the player instance to listen to events
                        this.listenForAllEvents()
                        this.listenFor(EventType.FULLSCREEN_CHANGED, false)
                        // Zero width and height mean match-constraints in ConstraintLayout, so the
                        // player takes exactly the thumbnail's bounds. If the thumbnail is
                        // missing, its id falls back to 0, which is ConstraintLayout's PARENT_ID,
                        // and the player fills the parent instead.
                        val params = ConstraintLayout.LayoutParams(0, 0).apply {
                            topToTop = thumbnail?.id ?: 0
                            bottomToBottom = thumbnail?.id ?: 0
                            startToStart = thumbnail?.id ?: 0
                            endToEnd = thumbnail?.id ?: 0
                        }
                        this.setLayoutParams(params)
                    }
                    // Appended as the root's last child and placed over the thumbnail through the
                    // constraints set above.
                    root.addView(connatixPlayer)
                }
            }

            //Set captions
            videoCaption?.text = mContent?.videoCaption

            //Load the thumbnail
            thumbnail?.apply {
                this.setTag(R.id.tag_imageUrl, mContent?.videoImageUrlSmall)
                // The player is configured from both callbacks, so a thumbnail that fails to load
                // still leaves the player with a config.
                SdkManagerInstance.getInstance()?.readerManager?.imageManager?.loadImage(this, mContent?.videoImageUrlSmall, object : IContentManager.IContentListener<ByteContent> {
                    override fun deliverContent(content: ByteContent) {
                        loadPlayerContent()
                    }

                    override fun failed(ex: ContentException) {
                        //Configure the player even without a thumbnail
                        loadPlayerContent()
                    }
                })
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * Called once the thumbnail image has loaded or failed to load
     */
    protected open fun loadPlayerContent() {
        // Builds the ElementsConfig and hands it to the player; if the player was never created,
        // the final setConfig call does nothing.
        try {
            connatixPlayer?.setTag(mContent?.videoId)
            // Missing settings become empty strings or an empty list, and null entries in
            // appCategories are dropped before the list is passed.
            val appSettings = AppSettings(
                    appVendor = connatixConfig?.appSettings?.domainURL ?: "",
                    appStoreUrl = connatixConfig?.appSettings?.storeURL ?: "",
                    appCategories = connatixConfig?.appSettings?.appCategories?.filterNotNull()?.toList() ?: emptyList(),
                    allowSoundEventType = false,
                    forceFullscreen = true,
                    appPageURL = connatixConfig?.appSettings?.appPageURL
            )
            // The player is click-to-play with sound on. In the config below, both videoId and
            // factoryVideoId come from the content's videoId, and placementId comes from
            // connatixConfig's customerId.
            val playerSettings = PlayerSettings(
                    PlaybackMode.CLICK_TO_PLAY,
                    DefaultSoundMode.ON,
                    NextVideoMode.STOP
            )

            // Create the ElementsConfig object with the playerId and videoId
            val config = ElementsConfig(
                    playerId = connatixConfig?.playerId ?: "",
                    placementId = connatixConfig?.customerId ?: "",
                    appSettings = appSettings,
                    settings = playerSettings,
                    videoId = mContent?.videoId,
                    videoEvent3Url = null,
                    factoryVideoId = mContent?.videoId ?: null,
                    contentId = null,
                    contentLength = null
            )

            // Set Player Configurations
            connatixPlayer?.setConfig(config)

        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    override fun onDestroy() {
        // Stops the player before the base class tears the fragment down.
        connatixPlayer?.stopPlayer()
        super.onDestroy()
    }

    override fun onPause() {
        // Pauses playback each time the fragment pauses, before the base class handles onPause.
        connatixPlayer?.pause()
        super.onPause()
    }

    override fun onPageViewed() {
        try {
            // Sends the same action that createPageViewedAction builds, carrying the content and
            // its analytics event name.
            ReaderManagerInstance.getInstance().actionManager.notify(createPageViewedAction())
            //Only log once Firebase has been initialised
            if (FirebaseApp.getApps(ReaderManagerInstance.getInstance().applicationContext).isNotEmpty()) {
                // Guarded by the getApps check because FirebaseCrashlytics.getInstance needs an
                // initialised default FirebaseApp.
                FirebaseCrashlytics
                        .getInstance()
                        .log(javaClass.simpleName + ".onPageViewed: " + mContent.id)
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    override fun pageNotVisible() {
        //Do nothing...
    }

    override fun decrypt(): Boolean {
        return false
    }

    override fun createPageViewedAction(): Action {
        val pvAction = Action(Action.ActionName.PAGE_VIEWED, javaClass.simpleName)
        pvAction.addParam(Action.ActionParam.CONTENT, mContent)
        // Fixed analytics event name used for every video page view from this fragment.
        pvAction.addParam(Action.ActionParam.EVENT_NAME, "screen.Video.VideoView")
        return pvAction
    }

    /**
     * Only logs each event's type value and payload under the class name; no event changes
     * playback or state.
     */
    override fun receivedConnatixEvent(event: PlayerEvent) {
        try {
            // Handle the event here
            Log.d(javaClass.simpleName, "Event type: ${event.type.value}, payload: ${event.payload}")
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }
}
