package com.sollario.livesdk.media

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Lets the audio helper's media controller bind to a running PlaybackService under Robolectric;
 * [unbind] ends the service (its media session's id is unique in the process).
 */
object PlaybackServiceTesting {
    private var running: ServiceController<PlaybackService>? = null

    fun bind() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val controller = Robolectric.buildService(PlaybackService::class.java).create()
        running = controller
        // As on a device, unbinding calls no onServiceDisconnected (Robolectric's default calls it, with a null name
        // for a connection it did not bind through these intents).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        val name = ComponentName(app, PlaybackService::class.java)
        // The helper's own bind (with the service's key) gets the local binder; the media controller's the session's.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, PlaybackService::class.java), name,
            controller.get().onBind(Intent().putExtra(PlaybackService.PLAYBACKSERVICEKEY, true))
        )
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app, PlaybackService::class.java.name), name,
            controller.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        )
    }

    fun unbind() {
        running?.destroy()
        running = null
    }
}
