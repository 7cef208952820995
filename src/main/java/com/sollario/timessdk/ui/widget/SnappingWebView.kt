package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.observablewebview.PSObservableWebView
import kotlin.math.abs

/**
 * Custom WebView that tracks horizontal scroll between touch down and touch up, so the
 * current position can be snapped to
 *
 * Clients can add a TouchListener to their WebView (if they have their own)
 */
open class SnappingWebView : PSObservableWebView {
    /**
     * Scroll X captured on ACTION_DOWN; on ACTION_UP it is compared with scrollX to give the
     * flick's direction and distance.
     */
    protected open var rawX = 0
    /**
     * Whether or not WebView touches should snap to the view
     */
    @Suppress("KDocUnresolvedReference")
    open var shouldSnapToPage = false

    /**
     * Interface to notify any potential listeners of down and up motion events without the
     * need to set their own OnTouchListener to be used
     */
    @Suppress("KDocUnresolvedReference")
    open var touchListener: TouchListener? = null

    /**
     * Operate a Scale Gesture Detector as well to see if it's overriding scroll movements
     * If it is, then pass no border findings, so the code is not accidentally picked up, and
     * swipe controls triggered
     */
    protected var isScaleGestureEvent = false
    /**
     * Fed every non-null event, so isInProgress already reflects a pinch when the up event is
     * judged.
     */
    private val scaleGestureDetector = ScaleGestureDetector(context, CustomOnScaleGestureListener())

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event skips the scale detector and the snap tracking entirely.
        if (event == null) {
            return super.onTouchEvent(event)
        }

        try {
            // Runs before the snap checks so that a pinch starting with this very event already
            // counts as in progress below.
            scaleGestureDetector.onTouchEvent(event)

            if (!shouldBlockTouch() && this.shouldSnapToPage) {
                // Once set, the flag holds until the next ACTION_UP or ACTION_DOWN, so a gesture that
                // began as a pinch reports direction 0 even if it ends as a one-finger drag.
                if (!isScaleGestureEvent && scaleGestureDetector.isInProgress) {
                    isScaleGestureEvent = true
                }
                val currentX = this.scrollX

                if (event.action == MotionEvent.ACTION_DOWN) {
                    isScaleGestureEvent = false
                    rawX = currentX
                    this.touchListener?.motionDown(event)
                }

                if (event.action == MotionEvent.ACTION_UP) {
                    //Compute the direction moved since the touch down
                    val direction = if (isScaleGestureEvent) {
                        // Cleared here so the next gesture starts unflagged; zoom panning is never
                        // reported as a page flick.
                        isScaleGestureEvent = false
                        0
                    } else if (currentX > rawX) {
                        // For example, rawX 1080 and scrollX 1300 on up gives direction 1 and
                        // deltaX 220.
                        1
                    } else if (currentX < rawX) {
                        -1
                    } else {
                        0
                    }

                    //If the listener has handled the action, then reset this
                    val touchListener = this.touchListener
                    if (touchListener != null) {
                        if (touchListener.motionUp(
                                event,
                                direction,
                                abs(this.scrollX - rawX)
                            )
                        ) {
                            // Reset only when the listener takes the up event; otherwise rawX
                            // keeps the down value until the next ACTION_DOWN overwrites it.
                            rawX = 0
                            //WebView won't be able to handle the touch in this instance
                            //Return true so you don't trigger a click event or anything else
                            return true
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // The failure is reported and the event still falls through to the WebView below.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        return super.onTouchEvent(event)
    }

    interface TouchListener {
        /**
         * Notify the listener of motion down events on the touch listener
         * @param event
         */
        fun motionDown(event: MotionEvent)

        /**
         * Notify the listener of motion up events on the touch listener (when the user attempts
         * to flick across pages)
         *
         * So clients of this webview can do any actions they need to on action up, instead of only
         * having access to down calls
         *
         * Return True if the client is handling the scroll snapping themselves, otherwise return false
         * to let the touch pass on to the WebView.
         *
         * @param event
         * @param direction -1 for before the start position, 0 remains in same page scroll position, 1 for after start position
         * @param deltaX Units moved away from original position
         * @return True if you are controlling the page snapping yourself, otherwise false
         */
        fun motionUp(event: MotionEvent, direction: Int, deltaX: Int): Boolean
    }

    class CustomOnScaleGestureListener : ScaleGestureDetector.SimpleOnScaleGestureListener()
}
