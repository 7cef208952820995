/*
 * Renders a data-capture form from a view model taken from the SDK container. It asks the view
 * model for its config once, observes its form LiveData, and lays out a subhead, one text input
 * per form item, a Submit button and a skip link in a LazyColumn. Entered values and per-field
 * error flags are kept in two state maps keyed by field key. Submit is enabled only while no
 * recorded field is in error, and it passes the value map to registerUser. A DataCaptureError
 * event from the view model's shared flow opens an error dialog, and the skip link opens a notice
 * dialog whose Accept calls leaveDataCapture.
 */
package com.sollario.livesdk.screens.datacapture

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.ui.shared.DataCaptureTextInput
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.DataCaptureViewModel
import kotlinx.coroutines.launch

@Composable
fun DataCaptureScreen() {
    val focusManager = LocalFocusManager.current
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val showErrorDialog = remember { 
        mutableStateOf(false) 
    }
    val showSkipDialog = remember { 
        mutableStateOf(false) 
    }
    // Starts true, so Submit stays disabled until a field has reported through textUpdated. After
    // that it tracks whether any recorded error flag is true. Fields that have never reported are
    // absent from errorState and do not affect it.
    val formIsInvalid = remember { 
        mutableStateOf(true) 
    }
    // Maps field key to the latest entered text. This same map is handed to registerUser on
    // submit, so it holds only fields that have reported at least once.
    val dataCaptureState = remember { 
        mutableStateMapOf<String, Any>() 
    }
    // Maps field key to that field's latest error flag. It is filled only as fields call
    // textUpdated.
    val errorState = remember { 
        mutableStateMapOf<String, Boolean?>() 
    }
    // remember keeps one view model for as long as this screen stays composed, so recomposition
    // does not call the factory again.
    val viewModel =
        remember {
            SollaRioSdk.sollaRioSdkContainer.dataCaptureViewModelFactory.create()
        }

    val form = viewModel.form.observeAsState()

    // Keyed on a constant, so it runs once when the screen enters composition and is not restarted
    // by recomposition.
    LaunchedEffect(true) {
        viewModel.getConfig()
    }

    // Collects for as long as the screen stays composed. Every event other than DataCaptureError
    // is ignored.
    LaunchedEffect(true) {
        viewModel.sharedFlow.collect {
            when (it) {
                is ScreenEvents.DataCaptureError -> {
                    showErrorDialog.value = true
                }

                else -> {
                }
            }
        }
    }
    // The close lambda is remembered against the state holder, so the dialog gets the same
    // instance across recompositions. Calling it sets the flag back to false, which removes the
    // dialog.
    if (showErrorDialog.value) {
        ErrorDialog(
            stringResource(id = R.string.ps_error),
            stringResource(id = R.string.ps_error_msg),
            remember(showErrorDialog) { { showErrorDialog.value = false } },
        )
    }

    if (showSkipDialog.value) {
        SkipDialog(
            viewModel,
            stringResource(id = R.string.ps_notice),
            stringResource(id = R.string.ps_notice_msg),
            remember(showSkipDialog) { { showSkipDialog.value = false } },
        )
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(bottom = 16.dp),
        state = listState,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        item {
            form.value?.subhead?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(16.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // Uses zero items until the form has loaded and has an item list. When observeAsState
        // delivers a form, the list recomposes with one input per item. The subhead takes list
        // position 0, so form item i sits at position i + 1.
        items(if (form.value != null && form.value?.items != null) form.value?.items!!.size else 0) { index ->
            DataCaptureTextInput(
                dataCaptureFormItem = form.value?.items!![index],
                // Moves focus on and scrolls the list to the next field
                nextPressed = {
                    focusManager.moveFocus(FocusDirection.Down)
                    coroutineScope.launch {
                        listState.animateScrollToItem(index + 1)
                    }
                },
                textUpdated =
                remember(dataCaptureState, errorState, formIsInvalid) {
                    { key: String, value: String, isError: Boolean ->
                        dataCaptureState[key] = value
                        // Example: if field "a" reports an error and "b" does not, the map is
                        // {a=true, b=false} and the form stays invalid until "a" reports false.
                        errorState[key] = isError
                        // The form stays invalid while any field reports an error
                        formIsInvalid.value = errorState.containsValue(true)
                    }
                },
            )
        }

        item {
            // Sends the live state map itself, keyed by field key, to registerUser.
            Button(
                onClick = { viewModel.registerUser(dataCaptureState) },
                modifier = Modifier.padding(16.dp),
                enabled = !formIsInvalid.value,
            ) {
                Text(
                    text = stringResource(R.string.ps_submit),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        item {
            // The skip link is shown only when getTranslation returns a non-null string for the
            // resolved resource text.
            TranslateString.getTranslation(stringResource(R.string.ps_skip))?.let {
                Text(
                    text = it,
                    modifier =
                    Modifier.clickable(
                        onClick = remember(showSkipDialog) { { showSkipDialog.value = true } },
                    ),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Shows a one-button dialog. The confirm button and a dismiss request both call onClose, which the
 * screen uses to clear showErrorDialog.
 */
@Composable
fun ErrorDialog(
    title: String,
    errorMessage: String,
    onClose: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = remember(onClose) { { onClose() } },
        confirmButton = {
            Button(onClick = remember(onClose) { { onClose() } }) {
                Text(stringResource(R.string.ps_confirm), style = MaterialTheme.typography.bodySmall)
            }
        },
        modifier = Modifier.background(MaterialTheme.colorScheme.background),
        title = { Text(text = title, style = MaterialTheme.typography.bodyMedium) },
        text = { Text(text = errorMessage, style = MaterialTheme.typography.bodySmall) },
        shape = RectangleShape,
    )
}

/**
 * Only Accept calls leaveDataCapture; Cancel and dismissing the dialog just close it.
 */
@Composable
fun SkipDialog(
    viewModel: DataCaptureViewModel,
    title: String,
    errorMessage: String,
    onClose: () -> Unit,
) {
    // Accept runs leaveDataCapture first and then onClose, so the view model call happens whether
    // or not the dialog is still shown afterwards. onClose is the screen's lambda that clears
    // showSkipDialog.
    AlertDialog(
        onDismissRequest = remember(onClose) { { onClose() } },
        confirmButton = {
            Button(onClick = {
                viewModel.leaveDataCapture()
                onClose()
            }) {
                Text(
                    stringResource(R.string.ps_accept),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
        modifier = Modifier.background(MaterialTheme.colorScheme.background),
        dismissButton = {
            Button(
                onClick =
                remember(
                    onClose,
                ) { { onClose() } },
            ) {
                Text(stringResource(R.string.ps_cancel), style = MaterialTheme.typography.bodySmall)
            }
        },
        title = { Text(text = title, style = MaterialTheme.typography.bodyMedium) },
        text = { Text(text = errorMessage, style = MaterialTheme.typography.bodySmall) },
        shape = RectangleShape,
    )
}
