/*
 * Pages through a list of media contents, making a new player fragment for each page. Each item
 * reaches its fragment through the reader's courier, which stores it in that fragment's arguments
 * bundle under a key built from the position.
 */
package com.sollario.livesdk.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sollario.livesdk.data.entity.AppConfigEntity
import com.sollario.livesdk.ui.fragment.FragmentConnatixPlayer
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.FragmentPagerAdapter
import com.sollario.reader_sdk.component.`object`.content.IContent

/**
 * Pages of an article's media popover: a video player fragment for each item, handed its item by
 * the courier.
 */
class ContainerArticleMediaAdapter(
    private val appConfig: AppConfigEntity?,
    fragmentManager: FragmentManager,
    private val list: ArrayList<IContent>
) : FragmentPagerAdapter(fragmentManager) {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Fragment {
        val fragment = FragmentConnatixPlayer()
        val bundle = Bundle()
        // The key is "media_" plus the position, so the third page uses "media_2". When the reader
        // instance or its courier is null, the bundle stays empty.
        ReaderManagerInstance.getInstance()?.courierManager?.passObjectViaBundle(bundle, list[position], "media_$position")
        fragment.arguments = bundle
        return fragment
    }
}
