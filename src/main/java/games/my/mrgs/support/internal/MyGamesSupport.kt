/*
 * Connects the MRGS support interface to the MGSupport singleton. Construction registers two
 * credential providers and initializes MGSupport with debug, host and remote-config settings.
 * Later calls forward the effective user id, open the widget, count unread tickets and request or
 * cancel account deletion. Deletion work goes through MRGSSupportApi, and its results are handled
 * by the SupportApiResultListener methods here, which release callers queued in collections
 * guarded by synchronized blocks. A clicked notification is held in a field until a listener
 * exists and is then delivered as a widget page.
 */
package games.my.mrgs.support.internal

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGSMetrics
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.config.MRGSRemoteConfig
import games.my.mrgs.internal.utils.ThreadUtils
import games.my.mrgs.support.MRGSMyGamesSupport
import games.my.mrgs.support.MRGSMyGamesSupportNotificationListener
import games.my.mrgs.support.MRGSMyGamesSupportParams
import games.my.mrgs.support.MRGSMyGamesSupportTicket
import games.my.mrgs.support.MRGSMyGamesSupportWidgetConfig
import games.my.mrgs.support.MRGSMyGamesSupportWidgetPage
import games.my.mrgs.support.internal.api.MRGSSupportApi
import games.my.mrgs.support.internal.api.MRGSSupportApiImpl
import games.my.mrgs.support.internal.api.SupportApiResultListener
import games.my.mrgs.support.internal.common.CredentialsProvider
import games.my.mrgs.support.internal.providers.CentrifugeCredentialProvider
import games.my.mrgs.support.internal.providers.WidgetCredentialProvider
import games.my.mrgs.support.internal.utils.LocalizationUtils
import games.my.mrgs.utils.MRGSThreadUtil
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer
import games.my.support.MGException
import games.my.support.MGSupport
import games.my.support.MGSupportErrors
import games.my.support.MGSupportLocalization
import games.my.support.MGSupportParams
import games.my.support.MGSupportWidgetConfig
import games.my.support.MGSupportWidgetPage

internal class MyGamesSupport(
    context: Context,
    projectId: String,
    host: MRGSHost,
    serviceParams: MRGServiceParams,
    settings: MRGSMyGamesSupportParams?,
) : MRGSMyGamesSupport(), SupportApiResultListener {

    /**
     * Client for deletion and cancellation requests; onRequestAccountDeletion and
     * onCancelAccountDeletion below are where the callers queued for it are released.
     */
    private val api: MRGSSupportApi = MRGSSupportApiImpl(projectId, host)

    /**
     * When non-null and non-empty, this overrides the MRGS user id in currentUserId.
     */
    private var customUserId: String? = null

    /**
     * Callers waiting for the one in-flight deletion request; a non-empty list means a request is
     * already pending. Always accessed while synchronized on the list itself.
     */
    private val deleteProfileCallbacks = mutableListOf<BiConsumer<MRGSMyGamesSupportTicket, MRGSError>>()
    /**
     * Per-ticket queues of cancellation callers keyed by ticket id; a queue is emptied when its
     * result arrives, but its key stays in the map.
     */
    private val cancelProfileDeletionCallbacks = hashMapOf<Long, MutableList<Consumer<MRGSError>>>()

    private var notificationListener: MRGSMyGamesSupportNotificationListener? = null
    /**
     * Most recent clicked notification, kept while no listener is set; it is delivered and cleared
     * once a listener is supplied.
     */
    private var notificationData: MRGSMap? = null

    /**
     * Kept as a field because showInternal hands each widget config to it before opening the
     * widget.
     */
    private val widgetCredentialProvider: WidgetCredentialProvider

    init {
        // One credentials provider instance is shared by both registered providers.
        val credentialsProvider = CredentialsProvider.newProvider()

        // support initialization
        val support = MGSupport.getInstance()

        // credentials providers
        widgetCredentialProvider = WidgetCredentialProvider(context, projectId, support::getUserId, credentialsProvider)
        // A failed registration is only logged, and initialization continues with MGSupport
        // regardless.
        if (!support.registerProvider(widgetCredentialProvider)) {
            MRGSLog.warning(TAG + "#init couldn't register MGWidgetCredentialProvider")
        }

        if (!support.registerProvider(CentrifugeCredentialProvider(projectId, support::getUserId, credentialsProvider))) {
            MRGSLog.warning(TAG + "#init couldn't register MGCentrifugeCredentialProvider")
        }

        // support parameters
        val remoteConfig = MRGSRemoteConfig.getInstance().getLatestConfig()
        // The Centrifuge flags are set only when a latest remote config exists; otherwise
        // MGSupportParams keeps its own values for them.
        val supportParams = MGSupportParams().apply {
            setDebuggable(serviceParams.isDebuggable)
            // A null settings object, null host or empty host leaves the host unset.
            settings?.host?.takeIf { it.isNotEmpty() }?.let { setHost(it) }

            if (remoteConfig != null) {
                setCentrifugeEnabled(remoteConfig.isSupportCentrifugeEnable)
                setCanResetConnectionAttemptsToCentrifuge(remoteConfig.canRestAttemptsOnSubscribe())
            }
        }

        // Runs last, after both providers have been registered.
        support.initialize(context, projectId, supportParams)
    }

    /**
     * Effective id is the custom id when it is non-null and non-empty, otherwise the MRGS user id.
     * For example, a custom id of "" with MRGS id "42" yields "42".
     */
    val currentUserId: String?
        get() = (getCustomUserId()?.takeIf { it.isNotEmpty() } ?: MRGSUsers.getInstance().currentUserId)

    override fun getCustomUserId(): String? {
        MRGSLog.function()
        return customUserId
    }

    override fun setCustomUserId(customUserId: String?) {
        MRGSLog.function()

        this.customUserId = customUserId
        // Pushes the recomputed effective id, so setting null falls back to the MRGS user id.
        MGSupport.getInstance().setUserId(currentUserId)
    }

    /**
     * Needed after an MRGS user change so MGSupport is not left holding the previous id; a
     * non-empty custom id still takes precedence.
     */
    fun onMrgsUserIdChanged() {
        MGSupport.getInstance().setUserId(currentUserId)
    }

    override fun show(activity: Activity) {
        val config = MRGSMyGamesSupportWidgetConfig.newInstance()
        showInternal(activity, config, null)
    }

    /**
     * Every show overload turns a null config into a fresh default instance, so showInternal never
     * receives null.
     */
    override fun show(activity: Activity, config: MRGSMyGamesSupportWidgetConfig?) {
        val cfg = config ?: MRGSMyGamesSupportWidgetConfig.newInstance()
        showInternal(activity, cfg, null)
    }

    override fun show(activity: Activity, callback: Consumer<MRGSError>?) {
        showInternal(activity, MRGSMyGamesSupportWidgetConfig.newInstance(), callback)
    }

    override fun show(activity: Activity, config: MRGSMyGamesSupportWidgetConfig?, callback: Consumer<MRGSError>?) {
        val cfg = config ?: MRGSMyGamesSupportWidgetConfig.newInstance()
        showInternal(activity, cfg, callback)
    }

    /**
     * This method doing all work.
     * @param activity activity for showing dialogs.
     * @param config widget configuration parameters.
     * @param callback result callback.
     */
    private fun showInternal(activity: Activity, config: MRGSMyGamesSupportWidgetConfig, callback: Consumer<MRGSError>?) {
        MRGSLog.d(TAG + "#shoe activity: $activity, config: $config, callback: $callback")

        val userId = currentUserId
        // Without an effective user the widget is not opened; error 1010 is posted to the UI
        // thread, and only when a callback was given.
        if (userId.isNullOrEmpty()) {
            callback?.let { ThreadUtils.runOnUiThread { it.accept(MRGSError(1010, "User wasn't set.")) } }
            return
        }

        // Must happen before MGSupport.show so the provider holds this call's config rather than
        // one from an earlier call.
        widgetCredentialProvider.setWidgetConfig(config)

        // create MGSupportWidgetConfig
        val supportWidgetConfig = MGSupportWidgetConfig().apply {
            authCode = config.authCode
            isFullscreen = config.isFullscreen
            // Only the page's path crosses over, rewrapped as a custom path.
            page = MGSupportWidgetPage.makeCustomPath(config.page.path)
            // A null localization leaves the MGSupport localization null.
            localization = config.localization?.let { localization ->
                MGSupportLocalization().apply {
                    setWritePermissionRationaleDialogParams(
                        localization.writePermissionRationaleTitle,
                        localization.writePermissionRationaleMessage,
                        localization.writePermissionRationaleOkButton,
                        localization.writePermissionRationaleCancelButton
                    )
                    setWritePermissionSettingsDialogParams(
                        localization.writePermissionSettingsTitle,
                        localization.writePermissionSettingsMessage,
                        localization.writePermissionSettingsSettingsButton,
                        localization.writePermissionSettingsCancelButton
                    )
                }
            }
        }

        // show dialog
        MGSupport.getInstance().show(activity, supportWidgetConfig) { e: MGException? ->
            if (e?.code == MGSupportErrors.WEB_VIEW_ERROR.code) {
                // A WEB_VIEW_ERROR is also recorded as a metric, before the dialog and callback
                // handling.
                MRGSMetrics.addMetric(-18, 0, 0, 1)
            }

            // if exception is not null and shouldShowErrorDialog() = true, then we show default error dialog
            if (e != null && config.isShowErrorDialog) {
                showErrorDialog(activity, config, e)
            }

            // notify client that we are close or got an exception
            callback?.accept(e?.let {
                // A null exception gives a null error, meaning the widget closed without failure;
                // otherwise the exception's code and message are wrapped under the
                // "game.my.support" domain.
                MRGSError("game.my.support", it.code, it.message)
            })
        }
    }

    private fun showErrorDialog(activity: Activity, config: MRGSMyGamesSupportWidgetConfig, error: MGException?) {
        MRGSLog.error("$TAG#showErrorDialog with error: $error")

        // The dialog is shown only on a live activity. It runs from the widget's result callback,
        // so the activity may already be finishing.
        if (activity.isFinishing || activity.isDestroyed) {
            MRGSLog.error("$TAG#showErrorDialog couldn't show dialog because activity is null or destroyed")
            return
        }

        // Title, message and button text come from LocalizationUtils with the config's
        // localization, which may be null.
        AlertDialog.Builder(activity).run {
            setTitle(LocalizationUtils.getErrorDialogTitle(activity, config.localization))
            setMessage(LocalizationUtils.getErrorDialogMessage(activity, config.localization))
            setPositiveButton(LocalizationUtils.getErrorDialogButton(activity, config.localization)) { di, _ ->
                di?.dismiss()
            }

            // create and show
            create().show()
        }
    }

    override fun checkTickets(callback: BiConsumer<Int, MRGSError>) {
        MRGSLog.function()

        // The user check also runs inside this block, so the callback always fires from the posted
        // UI-thread task, with -1 as the count when no user is set.
        MRGSThreadUtil.runOnUiThread {
            val userId = currentUserId
            if (userId.isNullOrEmpty()) {
                callback.accept(-1, MRGSError(1010, "User wasn't set."))
                return@runOnUiThread
            }

            // The count is read synchronously from MGSupport, and no API request is made here.
            val ticketsCount = MGSupport.getInstance().unreadTicketsCount
            callback.accept(ticketsCount, null)
        }
    }

    override fun requestAccountDeletion(callback: BiConsumer<MRGSMyGamesSupportTicket, MRGSError>) {
        MRGSLog.function()

        // Unlike show and checkTickets, deletion uses the MRGS user id directly and ignores any
        // custom id.
        val userId = MRGSUsers.getInstance().currentUserId
        if (userId.isNullOrEmpty()) {
            callback.accept(null, MRGSError(1010, "User wasn't set."))
            return
        }

        // The open UDID arrives asynchronously, and the request continues inside its callback.
        MRGSDevice.getInstance().getOpenUDID { openUDID ->
            requestAccountDeletion(userId, openUDID, callback)
        }
    }

    private fun requestAccountDeletion(
        userId: String,
        openUDID: String,
        callback: BiConsumer<MRGSMyGamesSupportTicket, MRGSError>,
    ) {
        synchronized(deleteProfileCallbacks) {
            // An empty list means nothing is in flight, so the first caller triggers deleteProfile
            // and later callers only join. For example, two calls before a response make one API
            // call, and both callbacks get the same ticket. The userId and openUDID of joining
            // callers are not used.
            if (deleteProfileCallbacks.isEmpty()) {
                deleteProfileCallbacks.add(callback)

                // ask API
                api.deleteProfile(userId, openUDID)
            } else {
                deleteProfileCallbacks.add(callback)
            }
        }
    }


    override fun cancelAccountDeletionRequest(ticketId: Long, callback: Consumer<MRGSError>) {
        MRGSLog.function()

        val userId = MRGSUsers.getInstance().currentUserId
        if (userId.isNullOrEmpty()) {
            callback.accept(MRGSError(1010, "User wasn't set."))
            return
        }

        // The user is checked before the ticket id; 0 and negative ids are rejected with 1021.
        if (ticketId <= 0) {
            callback.accept(MRGSError(1021, "ticketId cannot be zero or negative."))
            return
        }

        synchronized(cancelProfileDeletionCallbacks) {
            // Creates and stores an empty queue on the first request for this ticket.
            val callbacks = cancelProfileDeletionCallbacks[ticketId]
                ?: mutableListOf<Consumer<MRGSError>>().also { cancelProfileDeletionCallbacks[ticketId] = it }

            // Same sharing as deletion, per ticket: cancelling ticket 7 twice before a reply sends
            // one request and later notifies both callbacks.
            if (callbacks.isEmpty()) {
                callbacks.add(callback)

                api.cancelProfileDeletion(userId, ticketId)
            } else {
                callbacks.add(callback)
            }
        }
    }

    override fun setSupportNotificationListener(listener: MRGSMyGamesSupportNotificationListener?) {
        notificationListener = listener

        // send notification data, that we've got earlier
        notificationData?.let { sendOrSaveNotificationData(it) }

    }

    override fun onRequestAccountDeletion(ticket: MRGSMyGamesSupportTicket?, error: MRGSError?) {
        synchronized(deleteProfileCallbacks) {
            // Copied and cleared under the lock, so a request that arrives afterwards starts a new
            // API call instead of joining one that has finished.
            val callbacks = deleteProfileCallbacks.toList().also { deleteProfileCallbacks.clear() }

            MRGSThreadUtil.runOnUiThread {
                for (callback in callbacks) {
                    callback.accept(ticket, error)
                }
            }
        }
    }

    override fun onCancelAccountDeletion(ticketId: Long, error: MRGSError?) {
        synchronized(cancelProfileDeletionCallbacks) {
            // An unknown ticket, or one whose queue is already drained, returns without notifying
            // anyone.
            val callbacks = cancelProfileDeletionCallbacks[ticketId]?.let {
                if (it.isNotEmpty()) it.toList().also { _ -> it.clear() } else null
            } ?: return
            MRGSThreadUtil.runOnUiThread {
                for (callback in callbacks) {
                    callback.accept(error)
                }
            }
        }
    }

    fun clickOnNotification(notificationData: MRGSMap) {
        sendOrSaveNotificationData(notificationData)
    }

    private fun sendOrSaveNotificationData(notificationData: MRGSMap) {
        // With no listener, newer data overwrites any earlier unsent data, so only the latest
        // click survives.
        if (notificationListener == null) {
            this.notificationData = notificationData
            return
        }

        val urlPath = getUrlNotificationData(notificationData)
        MRGSLog.d("MyGamesSupport send page url: $urlPath")
        notificationListener?.onReceiveShowIntentForPage(MRGSMyGamesSupportWidgetPage.makeCustomPath(urlPath))
        // Cleared after delivery so that setting a listener again does not replay the same page.
        this.notificationData = null
    }

    /**
     * Extract url data.
     * @param notificationData data from notification.
     * @return correct url data.
     */
    private fun getUrlNotificationData(notificationData: MRGSMap): String {
        // Every "/#" is removed, not only the first. For example, "/tickets/#/123" becomes
        // "/tickets/123".
        return notificationData["url"].toString().run {
            if (this.contains("/#")) {
                return replace("/#", "")
            }
            return this
        }
    }
}
