/*
 * Makes the single-publication screen use ReplicaPublicationFragment and copies its
 * archiveDateAsEditionName flag at creation, so later changes to the flag do not reach an existing
 * child.
 */
package com.app.parentapp.ui.fragment

import com.sollario.readerui.fragment.BasePublicationFragment
import com.sollario.readerui.fragment.SinglePublicationFragment

open class ReplicaEditionPublication : SinglePublicationFragment() {
    var archiveDateAsEditionName = false
    override fun createPublicationFragment(): BasePublicationFragment {
        val fragment = ReplicaPublicationFragment();
        fragment.archiveDateAsEditionName = archiveDateAsEditionName;
        return  fragment;
    }
}
