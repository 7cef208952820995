/*
 * Builds PSTitledContentRecycler from attribute sets and checks two things. The title attribute
 * sets both the title's text and its visibility, and isGrid decides the layout manager. With
 * isGrid true, a grid manager exists straight after construction. With no attributes, the title is
 * gone and no layout manager is set until setupLayoutManager is called.
 */
package com.sollario.readerui.widget

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.sollario.readerui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PSTitledContentRecyclerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun titledGridShowsItsTitleOverTwoColumnsOnAPhone() {
        val view = PSTitledContentRecycler(app, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.title, "Magazines")
            .addAttribute(R.attr.isGrid, "true")
            .build())
        val title: TextView = view.findViewById<TextView>(R.id.ps_widget_contentRecyclerView_title)!!
        assertEquals("Magazines", title.text.toString())
        assertEquals(View.VISIBLE, title.visibility)
        // Under this test's default Robolectric configuration, which the test name calls a phone,
        // the grid gets two spans.
        assertEquals(2, (view.mRecyclerView!!.layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun untitledListHidesTheTitleAndWaitsForItsLayout() {
        val view = PSTitledContentRecycler(app, Robolectric.buildAttributeSet().build())
        assertEquals(View.GONE, view.findViewById<TextView>(R.id.ps_widget_contentRecyclerView_title)!!.visibility)
        // Without isGrid, construction leaves the recycler with no layout manager at all.
        assertNull(view.mRecyclerView!!.layoutManager)
        // Passing false for the grid flag yields a linear manager with horizontal orientation.
        view.setupLayoutManager(app, false)
        val list = view.mRecyclerView!!.layoutManager as LinearLayoutManager
        assertEquals(RecyclerView.HORIZONTAL, list.orientation)
    }
}
