package com.sollario.readerui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.sollario.readerui.R
import com.sollario.readerui.component.model.PublicationModel
import com.app.parentapp.ui.fragment.ReplicaEditionPublication

/** The archive of the publication named by the extra "publicationGuid"; a tapped edition opens as in the app's own archive. */
open class PSArchiveActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ps_activity_container)
        if (savedInstanceState == null) {
            val fragment = ReplicaEditionPublication()
            fragment.publicationModel = PublicationModel(intent.getStringExtra("publicationGuid") ?: "", "", null, null)
            supportFragmentManager.beginTransaction()
                .replace(R.id.ps_container_fragmentTarget, fragment)
                .commit()
        }
    }
}
