/*
 * Extends the published-edition reader so article media fragments receive the stored app
 * configuration and intent extras are saved as deep-link data. onCreate starts a background load
 * of the configuration, then records the launching intent's extras; onNewIntent records extras of
 * later intents the same way.
 */
package com.sollario.livesdk.activity

import android.content.Intent
import android.os.Bundle
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.data.entity.AppConfigEntity
import com.sollario.livesdk.messaging.push.DeepLinkManager
import com.sollario.livesdk.ui.fragment.ContainerArticleMediaFragment
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class ContainerPublishedEditionReaderActivity : PublishedEditionReaderActivity() {

    protected open var appConfig: AppConfigEntity?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        obtainAppConfig()
        handleDeepLink(intent)
    }

    protected open fun obtainAppConfig() {
        CoroutineScope(Dispatchers.IO).launch {
            // firstOrNull leaves appConfig null when the DAO returns no rows.
            appConfig = SollaRioSdk.getSollaRioSdkContainer().appConfigDao.getAppConfig().firstOrNull()
        }
    }

    override fun getArticleMediaFragment(): BaseFragment {
        // Passes appConfig as it stands when called, which is null until the background load has
        // assigned it.
        return ContainerArticleMediaFragment(appConfig)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeepLink(intent)

    }

    private fun handleDeepLink(intent: Intent?) {
        // An intent without extras saves nothing.
        intent?.extras?.also { bundle ->
            DeepLinkManager.saveDeepLinkData(bundle)
        }
    }

}
