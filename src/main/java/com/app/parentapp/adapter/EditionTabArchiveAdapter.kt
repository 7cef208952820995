/*
 * Builds the pager page for each archived publication. Entries whose pubType is "app" or "edition"
 * become a feed page and all others a replica page, and each page receives a copy of the adapter's
 * archiveDateAsEditionName flag.
 */
package com.app.parentapp.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.app.parentapp.ui.fragment.FeedEditionPublication
import com.app.parentapp.ui.fragment.ReplicaEditionPublication
import com.sollario.readerui.component.adapter.PublicationPagerAdapter
import com.sollario.readerui.component.model.PublicationModel

open class EditionTabArchiveAdapter(fragmentManager: FragmentManager) : PublicationPagerAdapter(fragmentManager) {

    /**
     * Read only when a page is made, so changing it affects only pages created afterwards.
     */
    var archiveDateAsEditionName = false

    override fun makeFragment(position: Int) : Fragment? {
        try {
            val publicationModel = getContents()[position] as PublicationModel
            if(publicationModel.pubType  == "app" || publicationModel.pubType  == "edition") {
                return FeedEditionPublication().apply {
                    setPublicationModel(publicationModel)
                    this.archiveDateAsEditionName = this@EditionTabArchiveAdapter.archiveDateAsEditionName
                }
            }
            return ReplicaEditionPublication().apply {
                this.publicationModel = getContents()[position]
                this.archiveDateAsEditionName = this@EditionTabArchiveAdapter.archiveDateAsEditionName
            }
        } catch (error: Throwable) {
            error.printStackTrace()
        }
        return super.makeFragment(position)
    }

}
