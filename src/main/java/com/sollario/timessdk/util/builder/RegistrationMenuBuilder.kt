/*
 * Builds the toolbar item for registering or unregistering an account. Its default state is
 * labelled Register Account and carries the register action. A clone of that state, relabelled
 * Unregister Account, serves as the active state. The security manager's registration flag picks
 * the current state only when the item is built. Any throwable is reported through ReaderManager
 * and yields null. The class and method are open, so subclasses can build a different item.
 */
package com.sollario.timessdk.util.builder

import android.content.Context
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.StateMachineUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException

open class RegistrationMenuBuilder(mContext: Context) {

    protected val mContext: Context = mContext
    protected val stateMachineUtils = StateMachineUtils()

    open fun makeRegistrationMenuItem(position :Int): ToolbarItem? {
        try {
            val toolbarItem = ToolbarItem("registerAccount", "rgb(255, 255, 255)", null, "Register Account", null, null, null, null, null, null, null, null, true, "rgb(153, 153, 153)", null, null)
            toolbarItem.type = "registerAccount"

            val defaultState = stateMachineUtils.makeDefaultState(toolbarItem, null, position)

            val registerAction = PSConfigAction()
            // The action is attached and named before clone() below, so the active state starts
            // from a fully set-up default and only its label changes.
            defaultState.action = registerAction
            registerAction.name = Action.ActionName.REGISTER_ACCOUNT.configName

            val unRegisterState = defaultState.clone()
            unRegisterState.label = "Unregister Account"
            // With the safe call, a null itemStates map skips the put, leaving only the default
            // state.
            toolbarItem.itemStates?.put(PSConfigItemState.ITEM_STATE.ACTIVE, unRegisterState)

            if (ReaderManagerInstance.getInstance().getSecurityManager().isRegistered) {
                toolbarItem.setCurrentState(PSConfigItemState.ITEM_STATE.ACTIVE)
            } else {
                toolbarItem.setCurrentState(PSConfigItemState.ITEM_STATE.DEFAULT)
            }

            return toolbarItem
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            return null
        }
    }
}
