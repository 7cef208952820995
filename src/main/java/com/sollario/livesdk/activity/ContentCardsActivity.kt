/*
 * Hosts the content cards screen in a Compose layout. onCreate sets a Scaffold whose top bar shows
 * a title and a back arrow, and whose body draws ContentCardsScreen inside the padding the
 * Scaffold reports. The back arrow goes through the activity's back dispatcher, so it acts like
 * the system back action.
 */
package com.sollario.livesdk.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController

class ContentCardsActivity : AppCompatActivity() {

    /**
     * The opt-in is required because the Material 3 TopAppBar used below is marked experimental.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            rememberNavController()
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = { Text("Content Carousels") },
                        navigationIcon = {
                            IconButton(
                                onClick = { onBackPressedDispatcher.onBackPressed() }
                            ) {
                                // Accessibility services read the content description aloud for
                                // this back button.
                                Icon(
                                    imageVector = androidx.compose.material.icons.Icons.Filled.ArrowBack,
                                    contentDescription = "Back to Settings"
                                )
                            }
                        }
                    )
                }
            ) { innerPadding ->
                Box(modifier = Modifier.padding(innerPadding)) {
                    // Padding the box by innerPadding keeps the cards from being drawn under the
                    // top app bar.
                    ContentCardsScreen()
                }
            }
        }

    }

}
