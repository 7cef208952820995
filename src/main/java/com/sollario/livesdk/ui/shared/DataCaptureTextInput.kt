/*
 * Shows a labelled single-line text field for one data-capture form item and validates the text on
 * every edit. Each edit first checks the item's regex; only if that passes (or no regex is set)
 * does it check each validation rule, collecting the messages of rules that fail. The resulting
 * text and error flag drive the red error styling and the message below the field. They are also
 * passed to textUpdated along with the item's returnValue.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.appconfig.DataCaptureFormItem
import java.util.regex.Matcher
import java.util.regex.Pattern

@Composable
fun DataCaptureTextInput(dataCaptureFormItem: DataCaptureFormItem,
                         nextPressed: () -> Unit,
                         textUpdated: (String, String, Boolean) -> Unit
){
    // Held with rememberSaveable, so the typed text, error flag and message survive activity
    // recreation. The field starts empty and shows no error until the first edit.
    var text by rememberSaveable { mutableStateOf("") }
    var isError by rememberSaveable { mutableStateOf(false) }
    var errorText by rememberSaveable{ mutableStateOf("")}

    Column (
        modifier = Modifier
            .padding(start = 8.dp, end = 8.dp, top = 0.dp, bottom = 22.dp)
            .fillMaxSize()
        , verticalArrangement = Arrangement.Top
        , horizontalAlignment = Alignment.Start){
        // A required item gets the ps_required string appended to its label; a null label becomes
        // just that suffix or nothing.
        Text(text = dataCaptureFormItem.label.orEmpty()
            .plus(if(dataCaptureFormItem.isRequired == true) stringResource(id = R.string.ps_required) else "")
            , modifier = Modifier
                .padding(bottom = 8.dp)
            , fontSize = 14.sp
            , style = MaterialTheme.typography.bodyLarge)
        OutlinedTextField(
            value = text,
            modifier = Modifier.fillMaxWidth(),
            isError = isError,
            trailingIcon = { if(isError)
                Icon(
                    imageVector = Icons.Filled.Info,
                    contentDescription = "Error",
                    tint = MaterialTheme.colorScheme.error
                )
            },
            keyboardActions = remember(nextPressed) {KeyboardActions(onNext = {nextPressed()})},
            keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Next),
            singleLine = true,
            onValueChange = {
                text = it
                errorText = ""
                // A failed regex match marks the field as invalid; a field with no regex passes
                val regX = dataCaptureFormItem.regex
                if(regX == null || valiedate(regX, text)){
                    // Rule checks run only on this branch, so a text that fails the main regex
                    // shows only errorMessage, never rule messages.
                    isError = false
                    // Each rule maps a regex to the message shown when it does not match
                    dataCaptureFormItem.validationRules?.let {
                        val rules = it.entries
                        for (rule in rules) {
                            if(!valiedate(rule.key, text)) {
                                // Messages build up line by line: if two rules fail with "A" and
                                // "B", errorText becomes "A\nB\n".
                                errorText += rule.value + "\n";
                                isError = true;
                            }
                        }
                    }
                }else{
                    isError = true
                    // A null errorMessage leaves the field marked as an error but with an empty
                    // message line below it.
                    errorText = dataCaptureFormItem.errorMessage.orEmpty()
                }
                dataCaptureFormItem.returnValue?.let {textUpdated(it , text, isError) }
            }
        )
        // errorText is cleared on every edit, so only the failures of the latest text are shown
        // here.
        if(isError){
            Text(text =errorText, modifier = Modifier.padding(start = 16.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Uses matches(), so the whole input must fit the pattern: with "\d+", "12" passes but "12a"
 * fails.
 */
fun valiedate(regX: String, input: String): Boolean {
    // The pattern is compiled on every call, and a malformed pattern makes Pattern.compile throw.
    val pattern: Pattern = Pattern.compile(regX)
    val matcher: Matcher = pattern.matcher(input)
    return matcher.matches()
}
