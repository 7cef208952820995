/*
 * Backs the subscription, sign-in and in-app purchase screens. It exposes the product list, the
 * signed-in flag and the paywall, account and error flags as LiveData, and it drives login,
 * purchase and link opening. The init block listens on the app-wide ActionEventBus and registers
 * an IActionListener with the reader SDK's action manager; onCleared removes that listener. Most
 * lookups read appConfig, so getAppConfig must finish first; until then those methods fall back to
 * default labels, null values or doing nothing. After a login or purchase succeeds, the flags are
 * reset, login state is re-read through checkForSignin, and events are sent so other screens can
 * refresh.
 */
package com.app.parentapp.viewmodels

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.mutableStateMapOf
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.app.parentapp.R
import com.app.parentapp.controllers.AppController
import com.app.parentapp.logins.ILoginManager
import com.app.parentapp.navigation.Screens
import com.app.parentapp.screens.settings.subscriptions.ParentAppError
import com.app.parentapp.util.AppReaderPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.DataItem
import com.sollario.livesdk.appconfig.SectionsItem
import com.sollario.livesdk.appconfig.SubscriptionProduct
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.managers.verification.VerificationResponse
import com.sollario.livesdk.messaging.push.PushManager
import com.sollario.livesdk.payments.IProductsListener
import com.sollario.livesdk.payments.ProductEndpointResponse
import com.sollario.livesdk.payments.SKUHolder
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.data.entity.ReceiptEntity
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.util.LiveSDKPreferences
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.FragmentHolderActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment
import com.sollario.subscriptionsdk.PS_Misc
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

import brinelor.LiveAppSecurityManager

/**
 * The class and its backing fields are open, so a subclass can replace the state holders, the
 * listener or the product response while keeping the public read-only views.
 */
open class PaymentsViewModel(val getAppConfigResponseUseCase: GetAppConfigResponseUseCase): ViewModel() {

    /**
     * Built in init and kept in a field so the same instance can be removed from the action
     * manager in onCleared.
     */
    protected open var actionListener : IActionListener? = null
    /**
     * Sent as the article access level with the in-app purchase screen tracking event.
     */
    open var contentAccessLevel: String? = null
    /**
     * Article id that is attached to tracking events, passed in the LOGIN_UPDATED event args and
     * saved as the purchased article id after a purchase succeeds.
     */
    open var uniqueId: String? = null
    /**
     * The observable list of products that will be displayed in a list on the UI.
     */
    protected open var _skus: MutableLiveData<List<SKUHolder>> = MutableLiveData<List<SKUHolder>>(listOf())
    /**
     * Read-only view of the product list, which setupSkus fills once the store returns products.
     */
    val skus: LiveData<List<SKUHolder>>
        get() = _skus

    /**
     * With default arguments this flow keeps no replay, so a collector sees only events emitted
     * after it starts collecting.
     */
    protected open val _sharedFlow: MutableSharedFlow<ScreenEvents> = MutableSharedFlow<ScreenEvents>()
    val sharedFlow: SharedFlow<ScreenEvents> = _sharedFlow.asSharedFlow()

    /**
     * Last product response taken from the products helper in setupSkus; its reader list supplies
     * the ids that are requested from the store.
     */
    protected open var products : ProductEndpointResponse? = null

    /**
     * Changed only by checkForSignin, which copies the security manager's isLoggedIn value.
     */
    protected open var _signedIn : MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    val signedIn: LiveData<Boolean>
        get() = _signedIn

    /**
     * Unlike skus and signedIn, these getters return the mutable type, so screens can set the
     * flags as well as observe them.
     */
    protected open var _shownPaywall: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false);
    val shownPaywall: MutableLiveData<Boolean>
        get() = _shownPaywall
    protected open var _shownPaperCode: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false);
    val shownPaperCode: MutableLiveData<Boolean>
        get() = _shownPaperCode
    protected open var _displayLoginError: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false);
    val displayLoginError: MutableLiveData<Boolean>
        get() = _displayLoginError
    /**
     * An empty string means no message; onErrorNonInitScenario sets it and hideBackendMessages
     * clears it.
     */
    protected open var _errorMsg: MutableLiveData<String> = MutableLiveData("");
    val errorMsg: MutableLiveData<String>
        get() = _errorMsg
    protected open var _shownMyAccount: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false);
    val shownMyAccount: MutableLiveData<Boolean>
        get() = _shownMyAccount

    /**
     * Null until getAppConfig stores the use case result.
     */
    var appConfig: AppConfig? = null
    /**
     * Created on first use, which is the first login call, and given this view model.
     */
    private val redirectManager: RedirectManager by lazy {
        RedirectManager(this)
    }
    /**
     * Null when the SDK has no reader manager or its security manager is another type; login,
     * purchase and product loading then do nothing, and checkForSignin posts null.
     */
    var securityManager: LiveAppSecurityManager? = null
    var loginManager: ILoginManager? = null

    /**
     * The bus collector, the security and login managers and the action listener are all set up
     * here, before any screen calls into the model.
     */
    init {
        viewModelScope.launch {
            // The collection runs until viewModelScope is cancelled when the model is cleared. A
            // successful login in this class also sends LOGIN_UPDATED, so sign-in state is read
            // again when that event comes back.
            ActionEventBus.actionEvents().collect {
                // Handle the action event here.
                if (it.event == "LOGIN_UPDATED") {
                    checkForSignin()
                }
            }
        }

        // A safe cast, so a missing instance or another manager type leaves securityManager null
        // rather than throwing.
        securityManager = SdkManagerInstance.getInstance()?.readerManager?.securityManager as? LiveAppSecurityManager
        loginManager = securityManager?.loginManager
        actionListener = IActionListener { action ->
            Log.w("Jamie", "Action: " + action)
            if(action != null) {
                when (action.name) {
                    // On login, the user's email becomes both the tracking session parameter and
                    // the push user id.
                    Action.ActionName.LOGIN_SUCCESS -> {
                        var usersEmailAddress = securityManager?.usersEmailAddress
                        var params = mapOf<String,String?>("email" to usersEmailAddress)
                        var trackingManager = ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager
                        trackingManager?.setSessionParams(params)
                        PushManager.getInstance().updateUserId(usersEmailAddress);
                    }

                    Action.ActionName.LOGIN_LOGOUT -> {

                        // On logout the same two values are cleared by setting them to an empty
                        // string.
                        var params = mapOf<String,String?>("email" to "")
                        var trackingManager = ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager
                        trackingManager?.setSessionParams(params)
                        PushManager.getInstance().updateUserId("");
                    }
                    // Access was granted, so both overlays are hidden before the signed-in state
                    // is refreshed.
                    Action.ActionName.ACCESS_CHECK_USER_SUCCESS -> {
                        _shownPaywall?.value = false
                        _shownMyAccount?.value = false
                        checkForSignin()


                    }
                    Action.ActionName.ACCESS_CHECK_CONTENT_FAILED -> {
                        // The login flow opens only while the account screen is not flagged as
                        // shown, so a failed content check while it is open sends no second
                        // MYACCOUNT event.
                        if (_shownMyAccount?.value == false) {
                            showLogin(action)
                        }

                    }
                    // Only the send-to-support custom view carrying a VerificationResponse is
                    // examined when params are present; when an action arrives with no params, the
                    // login error flag is raised instead.
                    Action.ActionName.ACCESS_CHECK_USER_FAILED -> {
                        var params: HashMap<Action.ActionParam, *>? = action.params
                        if (params != null) {
                            if (params!!.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                                val txt = params!![Action.ActionParam.CUSTOM_VIEW]
                                if (txt == "actionSendToSupport" && params!!.containsKey(Action.ActionParam.VALUE)) {
                                    var verificationRes = params!![Action.ActionParam.VALUE]
                                    if (verificationRes is VerificationResponse) {
                                        verificationRes.redirectURL?.length
                                    }
                                }
                            }
                        } else {
                            _displayLoginError?.value = true
                        }
                    }
                    else -> {}
                }
            }
            // Returns false for every action, whichever branch ran.
            return@IActionListener false
        }

        // Start listening in this class for any security data responses
        SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addObserver(actionListener)
        // The listener is added and then enabled; onCleared removes the same instance.
        SdkManagerInstance.getInstance()?.readerManager?.actionManager?.enableObserver(actionListener)
    }

    override fun onCleared() {
        // The listener is unregistered before super.onCleared runs.
        SdkManagerInstance.getInstance()?.readerManager?.actionManager?.removeObserver(actionListener)
        super.onCleared()
    }

    fun setupSkus(){
        // The reader ids from the products helper are handed to the payments manager, which
        // reports the store's results asynchronously through the listener.
        products = securityManager?.paymentsManager?.productsHelper?.availableProducts
        if(products?.reader !== null){
            securityManager?.paymentsManager!!.getProducts(products!!.reader as ArrayList<String>, object : IProductsListener {
                override fun obtainedProducts(products: Collection<SKUHolder?>?) {
                    var newSkus = ArrayList<SKUHolder> ()
                    if (products != null) {
                        // A null collection leaves the current list untouched, while a non-null
                        // one replaces it completely.
                        newSkus.addAll(products.toList() as Collection<SKUHolder>)
                        _skus.value = newSkus
                    }
                }

                override fun failed(exception: ContentException?){
                }
            })
        }
    }

    /**
     * Both branches send a MYACCOUNT event and differ only in the args. With a credential-based
     * login system, every action param is copied under its enum name. Otherwise only
     * RETURN_LISTENER is copied, keyed by its toString. For example, an action holding VALUE and
     * RETURN_LISTENER passes both in the first case and only the listener in the second.
     */
    fun showLogin(action: Action? = null) {

        var currentSelectedLoginSystem = loginManager?.getSelectedLoginSystem()
        // A null login manager or login system falls into the second branch.
        if(currentSelectedLoginSystem != null && currentSelectedLoginSystem.requiresCredentials()){

            var args = HashMap<String, Any>()

            if (action != null && action.getParams() != null && action.getParams()!!.isNotEmpty()) {
                action?.getParams()!!.entries.forEach { entry ->
                    args[entry.key.name] = entry.value
                }
            }
            val event = ActionEvent("MYACCOUNT", args);
            ActionEventBus.sendActionEvent(event)
        }else{
            var args = HashMap<String, Any>()
            if (action != null) {
                if (action.getParams() != null) {
                    if (action.getParams()!!.isNotEmpty()) {

                        if (action.getParams()!!.containsKey(Action.ActionParam.RETURN_LISTENER)) {
                            args.put(
                                Action.ActionParam.RETURN_LISTENER.toString(),
                                action.getParams()
                                    ?.get(Action.ActionParam.RETURN_LISTENER) as Any
                            )
                        }
                    }
                }
            }

            val event = ActionEvent("MYACCOUNT", args);
            ActionEventBus.sendActionEvent(event)
        }
    }

    /**
     * Adds a publications list to the caller's map, changing it in place, before handing the map
     * to the security manager. The replica pubguid goes first, then the guid of each archive item
     * whose type is not "app". For example, replica "A" with archive items {app, "B"} and {feed,
     * "C"} gives ["A", "C"].
     */
    fun login(params: HashMap<String, Any?> = HashMap()){
        val activity = SdkManagerInstance.getInstance()?.readerManager?.activity
        val pubsList = ArrayList<String>()

        appConfig?.replica?.pubguid?.let { pubsList.add(it)}
        appConfig?.archive?.forEach {
            // Every archive entry must have a non-null items list, or the !! throws.
            it.items!!.forEach { it2 ->
                if (it2 != null && it2?.type != "app") {
                    it2?.guid?.let { it1 -> pubsList.add(it1) }
                }
            }
        }
        params.put("publications", pubsList);
        // The reader manager must have an activity at this point, since it is passed with !!.
        securityManager?.login(
            context = activity!!,
            params= params,
            redirectManager = redirectManager,
            listener = object: ISecurityCheckListener {
            // Tracking runs first; the paywall and paper-code flags are then cleared and signedIn
            // refreshed, before other screens hear of the change.
            override fun success() {
                trackLoginSuccessEvent()
                _shownPaywall?.value = false
                _shownPaperCode?.value = false

                checkForSignin()

                // The article id and helper-screen flag travel with LOGIN_UPDATED; this model's
                // own bus collector also reacts to that event.
                val args = HashMap<String, Any?>()
                args["articleId"] = uniqueId
                args["HELPER_SCREEN"] = true

                val event = ActionEvent("LOGIN_UPDATED", args);
                ActionEventBus.sendActionEvent(event)

            }
            // Shows the login error and passes the exception to the reader's error reporting.
            override fun failed(exception: ContentException?){
                _displayLoginError?.value = true
                ReaderManager.reportError(exception)
            }
        })
    }
    /** Signs in with a paper subscription's access code, as the login system the config names takes it. */
    fun initiateLoginViaCodePurchase(code: String) {
        login(hashMapOf("accessCode" to code))
    }

    /** Shows the sign-in error for an error the app raises itself (no request was made). */
    fun onErrorNonInitScenario(error: ParentAppError) {
        _errorMsg.value = error.code
        _displayLoginError.value = true
    }

    /** Hides the sign-in error while the user corrects what they typed. */
    fun hideBackendMessages() {
        _displayLoginError.value = false
        _errorMsg.value = ""
    }

    /**
     * Opens the forgot-password page from the config in FragmentHolderActivity, hosting a
     * PopupWebViewFragment. If the URL or the reader activity is null, nothing happens.
     */
    fun passwordReset() {

    if (appConfig?.subscriptions?.loginpage?.forgotpasswordurl != null) {
        var activity = ReaderManagerInstance.getInstance().activity
        if (activity != null) {
            val intent = Intent(activity, FragmentHolderActivity::class.java).apply {
                // The fragment class is passed by its qualified name, together with the URL, a web
                // view content type and a back-button flag.
                putExtra("fragment_class", PopupWebViewFragment::class.qualifiedName)
                putExtra("url", appConfig?.subscriptions?.loginpage?.forgotpasswordurl!!)
                putExtra("arg_contentType", "webview")
                putExtra("add_back_btn", true)
            }
            activity?.startActivity(intent)
        }
    }
    }
    /**
     * Suspends while the use case loads the config; the notification migration runs only if a
     * config came back.
     */
    suspend fun getAppConfig(){
        appConfig = getAppConfigResponseUseCase()
        if(appConfig != null){
            updateUserNotificationPrefs()
        }
    }

    /**
     * Returns the same value as the appConfig property.
     */
    fun appConfig(): AppConfig? {
        return appConfig;
    }
    /**
     * Runs a one-time migration of section topics. The migration flag is written before any work,
     * so the block runs at most once per install. For each section whose name is stored as true,
     * every item with a feedguid is subscribed and recorded under "section-item". Example: stored
     * {"News": true} with items Local (g1) and World (g2) subscribes g1 and g2 and stores
     * {"News-Local": true, "News-World": true}.
     */
    fun updateUserNotificationPrefs(): Unit {
        val isMigrated = AppReaderPreferences.getBoolean(SharedPrefsConstants.NOTIFICATION_MIGRATION.name, false)

        val subscribedTopics = getCurrentSubscribedTopics()
        if(!isMigrated){
            AppReaderPreferences.putBoolean(SharedPrefsConstants.NOTIFICATION_MIGRATION.name, true)
            // migrate the previously subscribed section topics once
            val newMap = HashMap<String, Boolean>()
            appConfig?.sections?.forEach { sectionItem: SectionsItem? ->
                if(sectionItem?.data != null) {
                    sectionItem?.data?.forEach { dataItem: DataItem? ->
                        if (dataItem != null) {
                            // Check if the subscribedTopics map contains the topic and is set to true
                            if (subscribedTopics.containsKey(sectionItem?.name) && subscribedTopics[sectionItem?.name] == true) {
                                // Topic is enabled, update the push preferences
                                sectionItem?.data?.forEach { item ->
                                    item?.feedguid?.let {
                                        PushManager.getInstance().onTopicSelected(it);
                                        newMap[sectionItem?.name + "-" +item?.name] = true
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The stored map is replaced by newMap, so after migration it holds only the
            // section-item keys written above.
            storeTopics(newMap)
        }
    }

    /**
     * A missing or blank preference yields an empty map; otherwise the stored JSON is parsed back
     * into a String-to-Boolean map.
     */
    fun getCurrentSubscribedTopics(): HashMap<String, Boolean> {
        fun loadSubscribedTopics(): HashMap<String, Boolean> {
            val json = AppReaderPreferences.getString(SharedPrefsConstants.PUSH_TOPICS_KEY.name, "");
            return if (json.isNullOrBlank()) {
                HashMap()
            } else {
                val type = object : TypeToken<HashMap<String, Boolean>>() {}.type
                Gson().fromJson(json, type)
            }
        }
        return loadSubscribedTopics()
    }

    /**
     * The write is launched in viewModelScope, so this returns before the preference has been
     * saved.
     */
    fun storeTopics(newMap: HashMap<String, Boolean>) {
        viewModelScope.launch {
            val json = Gson().toJson(newMap)
            AppReaderPreferences.putString(SharedPrefsConstants.PUSH_TOPICS_KEY.name, json)
        }
    }

    /**
     * Looks for the androidProducts entry whose productIdentifier equals the store SKU and returns
     * the first match. It returns null when the config, the list or a match is missing.
     */
    fun getSubscriptionProductForIap(skuHolder: SKUHolder?): SubscriptionProduct? {
        if ((appConfig?.app?.subscriptionProducts != null)
            && (appConfig?.app?.subscriptionProducts?.get("androidProducts") != null)
            && (appConfig?.app?.subscriptionProducts?.get("androidProducts")?.isNotEmpty() == true)){
                // we have some app products
            appConfig?.app?.subscriptionProducts?.get("androidProducts")?.forEach {
                if (it?.productIdentifier == skuHolder?.sku) {
                return it
                }
            }
        }
        return null
    }
    /**
     * Tries the config title first, then the store description, then an empty string. A SKU with
     * no config entry goes straight to its description.
     */
    fun convertIapTitle(skuHolder: SKUHolder?): String {
        var subscriptionProduct = getSubscriptionProductForIap(skuHolder);
        var title : String = "";
        if (subscriptionProduct != null){
            title = subscriptionProduct!!.subscriptionTitleText ?: skuHolder?.description ?: ""
        } else {
            title = skuHolder?.description ?: "";
        }

        return title
    }
    /**
     * A non-empty promoText has {{{INTRO_PRICE}}} replaced by the store's introductory price, or
     * by an empty string. Otherwise promotionalText is used. The result is null when the SKU has
     * no config entry.
     */
    fun convertIapPromotionalTitle(skuHolder: SKUHolder?): String? {
        var subscriptionProduct = getSubscriptionProductForIap(skuHolder);
        var title : String? = null;
        if (subscriptionProduct != null){
            title = subscriptionProduct!!.promoText;
            if(title !== null && title.isNotEmpty()){
                val introPrice = skuHolder?.introductoryPrice ?: "";
                title = title.replace("{{{INTRO_PRICE}}}",introPrice);
            }else{
                title = subscriptionProduct!!.promotionalText;
            }
        }
        return title;
    }
    /**
     * A non-empty amountText has {{{PRICE}}} filled in: "{{{PRICE}}}/month" with price "4.99"
     * gives "4.99/month". Otherwise the raw store price is returned, and a null SKU gives the text
     * "null".
     */
    fun convertIapPrice(skuHolder: SKUHolder?): String {
        var subscriptionProduct = getSubscriptionProductForIap(skuHolder);
        if (subscriptionProduct != null){
            val price : String? = subscriptionProduct!!.amountText;
            if(price !== null && price.isNotEmpty()){
                val skuPrice = skuHolder?.price ?: "";
                return price.replace("{{{PRICE}}}",skuPrice);
            }
        }
        return skuHolder?.price.toString()
    }
    /**
     * Starts a store purchase for the SKU through the payments manager, using the reader activity.
     * It does nothing when the SKU or the payments manager is null.
     */
    fun startPurchase(context: Context, skuHolder: SKUHolder?) {
        if (skuHolder != null){
            val paymentsManager = securityManager?.paymentsManager
            if (paymentsManager != null) {
            val activity = ReaderManagerInstance.getInstance().activity
            paymentsManager.purchaseItem(activity, skuHolder.sku, object: PS_Misc.PurchaseListener {

                // On success, a toast is shown, a coroutine is launched to save the receipt and
                // run any postback, and an access-granted action is sent.
                override fun onPurchaseSuccess(receipt: PS_PurchaseReceipt?)
                {
                     Toast.makeText(context, "Purchase complete", Toast.LENGTH_LONG).show()
                     try {

                         // The access-granted action below is sent right after this launch call,
                         // without waiting for the coroutine to finish.
                         viewModelScope.launch {
                            val jsonString: String? = if (receipt?.orderId != null) {
                                securityManager?.paymentsManager?.getOriginalJson(receipt.orderId)
                            } else {
                                null
                            }
                            val gson = Gson()
                            // Gson returns null for a null JSON string, so a receipt without an
                            // orderId is not saved.
                            val receiptEntity: ReceiptEntity? = gson.fromJson(jsonString, ReceiptEntity::class.java)
                            if (receiptEntity != null) {
                                // The order id is copied into receiptId before the entity is
                                // inserted.
                                receiptEntity.receiptId=receiptEntity.orderId

                                // save the receipt to the local database
                                AppController.getReceiptDao()?.insertReceipt(receiptEntity)
                            }
                            //check if need to call receipt postback service
                            val receiptService = appConfig?.subscriptions?.loginpage?.receiptpostbackserviceconfig?.service
                            // The postback runs only when the configured service name equals this
                            // value, and it is given empty username and password entries.
                            if(receiptService == "agtrust"){
                                val config = appConfig
                                if(config != null){
                                    val stateMap = mutableStateMapOf<String, String>()
                                    stateMap["username"] = ""
                                    stateMap["password"] = ""

                                    SollaRioSdk.getReceiptPostbackHandler().setHandlerAppConfig(config)
                                    SollaRioSdk.getReceiptPostbackHandler().receiptPostBack(stateMap, true, false, ReceiptPostbackListener())
                                }

                            }

                            // Saves the triggering article id so the purchased article can be
                            // found again after the purchase.
                            uniqueId?.let {
                                LiveSDKPreferences.putString(SharedPrefsConstants.PURCHASED_ARTICLE_ID.name, it)
                            }
                        }
                         // This model's own listener receives this action, which hides the paywall
                         // and account flags and refreshes signedIn.
                         val action = Action(Action.ActionName.ACCESS_CHECK_USER_SUCCESS, Screens.SettingsTab.lable)
                         SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)

                    } catch (e: Throwable) {
                         e.printStackTrace()
                     }
                }

                 override fun onPurchaseFail() {
                     Toast.makeText(context, "Purchase failed", Toast.LENGTH_LONG).show()
                }
            })
            }
        }
    }

    /**
     * Posts null when there is no security manager.
     */
    fun checkForSignin() {
        _signedIn.value = securityManager?.isLoggedIn;
    }

    /**
     * Null means no security manager is available, which is different from false.
     */
    fun hasSubscription(): Boolean? {
        return securityManager?.hasSubscription()
    }

    /**
     * These labels fall back to fixed English text when the config has none.
     */
    fun getPrivacyPolicyLabel(): String {
        return appConfig?.subscriptions?.privacy?.text ?: "Privacy Policy";
    }

    fun getTermsOfServiceLabel(): String  {
        return appConfig?.subscriptions?.terms?.text ?: "Terms of Service";
    }

    fun getTermsOfUseLabel(): String  {
        return appConfig?.subscriptions?.termsofuse?.text ?: "Terms of Use";
    }

    /**
     * These URL getters return null until the config is loaded or when it has no link.
     */
    fun getPrivacyPolicyUrl(): String? {
        return appConfig?.subscriptions?.privacy?.url;
    }

    fun getTermsAndConditionUrl(): String? {
        return appConfig?.subscriptions?.terms?.url;
    }

    fun getTermsOfUseUrl(): String? {
        return appConfig?.subscriptions?.termsofuse?.url;
    }

    /**
     * Each open method does nothing when the matching URL is absent.
     */
    fun openTerms( context: Context) {
        appConfig?.subscriptions?.terms?.url?.let { openTab(it, context) }
    }
    fun openPrivacyPolicy( context: Context) {
        appConfig?.subscriptions?.privacy?.url?.let { openTab(it, context) }
    }
    fun openTermsOfUse( context: Context) {
        appConfig?.subscriptions?.termsofuse?.url?.let { openTab(it, context) }
    }

    /**
     * Opens the URL in a Custom Tab with the page title shown, instant apps enabled and the
     * purple_200 toolbar colour. The tab is pinned to a single browser package, and an empty URL
     * returns before anything is built.
     */
    fun openTab(url: String, context: Context) {
        if (url == null || url.isEmpty()) {
            return
        }

        val weblink: Uri = Uri.parse(url)
        val appContext = context as? Activity

        // Create a Chrome custom tabs intent
        val builder: CustomTabsIntent.Builder = CustomTabsIntent.Builder()
        builder.setShowTitle(true)
        builder.setInstantAppsEnabled(true)

        // Set a toolbar color for the custom tabs activity
        var toolbarColour = ContextCompat.getColor(context, R.color.purple_200)
        builder.setToolbarColor(toolbarColour)

        // Create a custom tabs object from the builder
        val customTabsIntent = builder.build()

        // Set a package
        customTabsIntent.intent.setPackage("com.android.chrome")

        // launchUrl throws ActivityNotFoundException when the pinned browser package is not
        // installed; that and any other exception is only logged.
        try {
            // Launch the weblink
            customTabsIntent.launchUrl(context, weblink)
        } catch (ex: Exception) {
            Log.w("Payments View Model", "Something went wrong " + ex + ".message")
        }
    }

    /**
     * These tracking helpers send a fixed event name through the tracking manager, adding the
     * article id and access level where they apply. Nothing is sent when the tracking manager is
     * absent.
     */
    fun trackMyAccountScreen(){

        val paramsMap = HashMap<String, Any?>()
        paramsMap["%PURCHASE_ARTICLE_ID_TRIGGER%"] = uniqueId

        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent("com.sollario.feedEdition.loginScreen", paramsMap)
    }

    fun trackInAppPurchaseScreen(){
        val paramsMap = HashMap<String, Any?>()
        paramsMap["%PURCHASE_ARTICLE_ACCESS_LEVEL%"] = contentAccessLevel
        paramsMap["%PURCHASE_ARTICLE_ID_TRIGGER%"] = uniqueId


        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent("settings.myAccount.getFullSubscriptionClick", paramsMap)
    }

    fun trackLoginSuccessEvent() {
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent("loginSuccess", HashMap())
    }
    fun trackPaymentScreenEvent() {
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent("com.sollario.feedEdition.paymentScreen", HashMap())
    }

}
