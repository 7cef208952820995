/*
 * Renders a labeled, single-line Material 3 text field whose text state lives with the caller.
 * InputTextField draws an optional label above the field and sends every edit through
 * onValueChange. GetTextFieldColors turns an optional color string into the field's colors.
 * Parameters switch on password masking and leading or trailing icons.
 */
package com.app.parentapp.screens.settings.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Holds no text of its own, so the caller must store inputValue and pass each new value from
 * onValueChange back in, or typed characters will not appear.
 */
@Composable
fun InputTextField(
    modifier: Modifier = Modifier,
    inputValue: TextFieldValue,
    label: String = "",
    textStyle: TextStyle = MaterialTheme.typography.bodySmall,
    keyboardOptions: KeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
    isSecureField: Boolean = false,
    placeHolder: String = "",
    placeHolderColor: Color = Color(0xFF9DA0A4),
    labelColor: Color = Color(0xFFFFFFFF),
    leadingIcon: ImageVector? = null,
    trailingIcon: ImageVector? = null,
    foreGroundColor: String = "",
    onValueChange: (TextFieldValue) -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // An empty label skips the Text entirely, so no 2dp gap is left above the field.
        if (label.isNotEmpty()) {
            Text(
                text = label,
                style = textStyle.copy(color = labelColor),
                modifier = Modifier.padding(bottom = 2.dp)
            )
        }
        // Masking only changes what is drawn; the value passed to onValueChange still holds the
        // plain characters.
        val keyboardTransformation: VisualTransformation =
            if (isSecureField) PasswordVisualTransformation()
            else VisualTransformation.None

        val colors: TextFieldColors = GetTextFieldColors(foreGroundColor)

        // The height is fixed at 50dp and singleLine is true, so the field does not grow with its
        // content.
        TextField(
            value = inputValue,
            onValueChange = { onValueChange(it) },
            modifier = Modifier
                .height(50.dp)
                .fillMaxWidth(),
            textStyle = textStyle,
            placeholder = {
                Text(
                    text = placeHolder,
                    style = textStyle.copy(color = placeHolderColor)
                )
            },
            leadingIcon = if (leadingIcon != null) {
                { Icon(imageVector = leadingIcon, contentDescription = null) }
            } else null,
            trailingIcon = if (trailingIcon != null) {
                { Icon(imageVector = trailingIcon, contentDescription = null) }
            } else null,
            visualTransformation = keyboardTransformation,
            keyboardOptions = keyboardOptions,
            singleLine = true,
            shape = RectangleShape,
            colors = colors
        )
    }
}

 // A blank foreGroundColor falls back to white containers and a black focused indicator.
 @Composable
 fun GetTextFieldColors(foreGroundColor : String): TextFieldColors {

     // Any non-blank string goes to android.graphics.Color.parseColor, which throws
     // IllegalArgumentException for a string it cannot read, e.g. "#12345". A valid value such as
     // "#FFEEDD" fills both containers and the focused indicator, so the focused underline matches
     // the background. Text stays black either way, and all other colors keep the
     // TextFieldDefaults values.
     val colors = TextFieldDefaults.colors().copy(
         focusedTextColor = Color(0xFF000000),
         unfocusedTextColor = Color(0xFF000000),
         focusedContainerColor = if(foreGroundColor.isBlank()) Color(0xFFFFFFFF) else Color(android.graphics.Color.parseColor(foreGroundColor)),
         unfocusedContainerColor = if(foreGroundColor.isBlank()) Color(0xFFFFFFFF) else Color(android.graphics.Color.parseColor(foreGroundColor)),
         focusedIndicatorColor = if(foreGroundColor.isBlank()) Color.Black else Color(android.graphics.Color.parseColor(foreGroundColor)),
         )
     return colors
 }
