package com.sollario.readerui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.sollario.livesdk.SollaRioSdk
import com.sollario.readerui.R
import com.sollario.readerui.component.model.PublicationModel
import com.app.parentapp.ui.fragment.ReplicaEditionPublication
import kotlinx.coroutines.launch

/**
 * The archive of the publication named by the extra "publicationGuid"; a tapped edition opens as in the app's own archive,
 * and its rows are named as there: by the stored config's archiveDateAsEditionName.
 */
open class PSArchiveActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ps_activity_container)
        if (savedInstanceState == null) lifecycleScope.launch {
            val config = SollaRioSdk.getSollaRioSdkContainer().getAppConfigResponseUseCase()
            val fragment = ReplicaEditionPublication()
            fragment.publicationModel = PublicationModel(intent.getStringExtra("publicationGuid") ?: "", "", null, null)
            fragment.archiveDateAsEditionName = config?.app?.archiveDateAsEditionName ?: false
            supportFragmentManager.beginTransaction()
                .replace(R.id.ps_container_fragmentTarget, fragment)
                .commitAllowingStateLoss()
        }
    }
}
