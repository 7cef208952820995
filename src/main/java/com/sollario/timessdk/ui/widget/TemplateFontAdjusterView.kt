/*
 * Limits the base font adjuster's seek bar to four steps, tints its thumb with the configured
 * brand colour, and turns each step into a named text size sent as an UPDATE_SETTING action.
 * updateProgress moves the bar to match the SDK's current text size and sets mDisableCall so the
 * progress callback it causes is swallowed instead of sent back as a new action.
 * progressWasChanged clears that flag on the first callback it sees, so the flag must only be set
 * when a callback will actually follow.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.widget.SeekBar
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils

open class TemplateFontAdjusterView : FontAdjusterView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(
        context,
        attrs
    )

    override fun getLayout(): Int {
        return R.layout.template_font_adjuster_view
    }

    override fun initView() {
        super.initView()
        try {
            val sdkManager = SdkManagerInstance.instance
            if (sdkManager != null) {
                val configModel = sdkManager.configModel
                if (configModel != null) {
                    val app = configModel.app
                    if (app != null) {
                        val theme = app.theme
                        if (theme != null) {
                            val brandColor = theme.brandColor
                            if (brandColor != null) {
                                // mutate() gives this thumb its own drawable state, so the colour
                                // filter does not tint other drawables that share it.
                                val drawable = mSeekBar?.thumb?.mutate()
                                drawable?.colorFilter = PorterDuffColorFilter(
                                    ColourUtils.convertRgbToColour(brandColor),
                                    PorterDuff.Mode.SRC_ATOP
                                )
                            }
                        }
                    }
                }
            }

            //Set config
            mSeekBar?.max = 3


        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    override fun progressWasChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        try {
            //If we auto set the progress, then don't notify anyone of a change
            if (mDisableCall) {
                // Consumes the one callback caused by updateProgress; the next user change is
                // reported normally.
                mDisableCall = false
            } else {
                val action = Action(Action.ActionName.UPDATE_SETTING, javaClass.simpleName)

                // Steps 0 to 3 map to the small, medium, large and extra-large size names; the max
                // of 3 set in initView keeps progress inside this range.
                when (mSeekBar?.progress) {
                    0 -> {
                        //SMALL
                        action.addParam(Action.ActionParam.FONT_SIZE, "textSizeSmall")
                    }
                    1 -> {
                        //MEDIUM
                        action.addParam(Action.ActionParam.FONT_SIZE, "textSizeMedium")
                    }
                    2 -> {
                        //LARGE
                        action.addParam(Action.ActionParam.FONT_SIZE, "textSizeLarge")
                    }
                    3 -> {
                        //XLARGE
                        action.addParam(Action.ActionParam.FONT_SIZE, "textSizeXLarge")
                    }
                }

                //Enable to always notify listeners of a change within the UI
                action.addParam(Action.ActionParam.FORCE_NOTIFY, true)
                ReaderManagerInstance.getInstance().actionManager.notify(action)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * super runs first, and this method then places the bar from the SDK's text size instead.
     */
    override fun updateProgress() {
        super.updateProgress()

        try {
            // Matching uses exact float equality, so only 0.85, 1.0, 1.5 and 2.0 move the bar, and
            // any other size leaves it where it is; a missing SDK instance counts as 1.0 (medium).
            // The flag is set only when the step differs because setProgress with the current
            // value fires no callback. For example, size 1.5 with the bar at 2 leaves the flag
            // false, while the bar at 0 sets it true so the next callback is skipped.
            mSeekBar?.apply {
                //Override super
                when (SdkManagerInstance.instance?.currentTextSize
                    ?: 1.0f) {
                    0.85f -> {
                        //SMALL
                        mDisableCall = progress != 0
                        setProgress(0)
                    }
                    1.0f -> {
                        //MEDIUM
                        mDisableCall = progress != 1
                        setProgress(1)
                    }
                    1.5f -> {
                        //LARGE
                        mDisableCall = progress != 2
                        setProgress(2)
                    }
                    2.0f -> {
                        //XLARGE
                        mDisableCall = progress != 3
                        setProgress(3)
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

}
