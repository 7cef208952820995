/*
 * Checks ReaderManager's action manager as a list of observers: notify passes an Action to each
 * registered observer, removeObserver stops delivery to one, a disabled observer receives only
 * actions flagged by setForceNotify, and an observer that throws doesn't stop the rest. Each test
 * builds its own ReaderManager from the application context.
 */
package com.sollario.reader_sdk

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActionManagerTest {
    private val actionManager = ReaderManager(ApplicationProvider.getApplicationContext<Application>()).actionManager

    /**
     * A PAGE_CHANGED action carrying page index 3, so delivery shows in the param each observer
     * received.
     */
    private fun pageChanged() = Action(Action.ActionName.PAGE_CHANGED, "test").apply {
        addParam(Action.ActionParam.PAGE_INDEX, 3)
    }

    @Test
    fun actionReachesEveryObserverUntilRemoved() {
        val first = mutableListOf<Action>()
        val second = mutableListOf<Action>()
        val firstObserver = IActionListener { first.add(it); true }
        actionManager.addObserver(firstObserver)
        // The first listener returns true and this one false, yet both get the action, so
        // returning true doesn't stop later observers.
        actionManager.addObserver { second.add(it); false }

        actionManager.notify(pageChanged())
        assertEquals(listOf(3, 3), (first + second).map { it.params[Action.ActionParam.PAGE_INDEX] })

        actionManager.removeObserver(firstObserver)
        actionManager.notify(pageChanged())
        assertEquals(1, first.size)
        assertEquals(2, second.size)
        // The removed observer is no longer reported as observing.
        assertFalse(actionManager.isObserving(firstObserver))
    }

    @Test
    fun disabledObserverHearsOnlyForcedActions() {
        val heard = mutableListOf<Action.ActionName>()
        val observer = IActionListener { heard.add(it.name); true }
        actionManager.addObserver(observer)
        actionManager.disableObserver(observer)

        actionManager.notify(pageChanged())
        actionManager.notify(Action(Action.ActionName.LOGIN_SUCCESS, "test").apply { setForceNotify(true) })
        assertEquals(listOf(Action.ActionName.LOGIN_SUCCESS), heard)

        actionManager.enableObserver(observer)
        actionManager.notify(pageChanged())
        assertEquals(Action.ActionName.PAGE_CHANGED, heard.last())
    }

    @Test
    fun failingObserverDoesNotStopTheOthers() {
        var heard = 0
        // The throwing observer is added first, so the counter only moves if notify goes on after
        // the exception.
        actionManager.addObserver { error("observer failed") }
        actionManager.addObserver { heard++; true }
        actionManager.notify(pageChanged())
        assertEquals(1, heard)
    }
}
