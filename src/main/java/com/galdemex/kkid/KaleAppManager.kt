/*
 * A process-wide singleton that starts the app from a launcher activity and then drives the game's
 * account, parental-control and SVIP screens. init reads manifest metadata and shows a one-time
 * privacy popup, or calls startGame directly. startGame creates KaleID and opens the game
 * activity. changeActivity later rebinds the manager to a new activity, rebuilds the screen-time
 * state from the package-private SharedPreferences, and recreates the dialogs on the UI thread.
 * Most UI work is posted through runOnUiThread on the weakly held activity. Events from KaleID
 * arrive through the implemented listener interfaces and are passed on to one-shot callbacks, the
 * SVIP page, the remote client or registered user-status listeners.
 */
package com.galdemex.kkid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import com.galdemex.analytics.KaleAnalyticsManager
import com.galdemex.store.IStore
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Timer
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

class KaleAppManager : PrivacyPopup.PrivacyPopupListener, WebPopup.WebCloseListener, IUserStatusListener,
        LoginMethodListener, ISVIPListener {
    /**
     * Set in init and replaced in changeActivity. Being lateinit, any method that reads it before
     * init throws UninitializedPropertyAccessException.
     */
    lateinit var activityRef: WeakReference<Activity>
    var webPage: WebViewController? = null
    lateinit var internalWeb: WebPopup
    /**
     * Assigned only in startGame, so needLogin, getToken, onSVIPInfoChanged and changeActivity
     * throw if they run before it.
     */
    lateinit var kaleId: KaleID
    var gameId: String? = null
    var channelId: String? = null
    @JvmField
    var parentSetting: ScreenTimeManager? = null
    var nightOverlay: SleepTimeOverlay? = null
    var breakOverlay: BreakTimeView? = null
    var deviceId: String? = null
    /**
     * Assigned inside the runnable posted by changeActivity, so showParentSetting,
     * showFirstSetting and needParentVerify fail until that runnable has run.
     */
    lateinit var firstSettingPanel: ParentVerifyDialog
    var parentSettingPanel: ParentSettingView? = null

    // 登录方法
    var useHwLogin: Boolean? = null
    /**
     * Created on first use and then reused for every later login prompt.
     */
    var hwLoginDialog: LoginOptionsView? = null

    var svipPanel: SvipPage? = null
    /**
     * The three pendingProductIds fields hold product IDs that arrive before svipPanel exists, one
     * per type. Type 0 goes to the first field, type 1 to the second, and any other type to the
     * third. changeActivity replays them into each new SvipPage and does not clear them.
     */
    var pendingProductIds0: MutableList<String>? = null
    var pendingProductIds1: MutableList<String>? = null
    var pendingProductIds2: MutableList<String>? = null

    @JvmField
    var store: IStore? = null
    var remoteClient: IRemoteClient? = null
    /**
     * True only between showFirstSetting opening the dialog and onMiniParentVerified recording
     * that the first setting was shown.
     */
    var awaitingFirstSetting: Boolean = false
    /**
     * A one-shot callback, cleared after it fires by onMiniParentVerified or onParentVerified.
     */
    var parentVerifiedCallback: IParentVerifiedCallback? = null
    /**
     * A one-shot callback, cleared by onLogined after it fires once.
     */
    var loginCallback: LoginListener? = null

    var thirdPartyLogin: HuaweiLoginHandler? = null

    var userStatusListeners: ArrayList<IUserStatusListener> = ArrayList()

    override fun onInternalWebClosed() {}

    /**
     * Rebinds the manager to a new activity and remote client, then rebuilds screen-time state
     * from preferences. It calls onSVIPInfoChanged, so kaleId must already exist.
     */
    fun changeActivity(activity: Activity, remoteClient: IRemoteClient) {
        // Clears the old reference before replacing it, so nothing else keeps reading the previous
        // activity through it.
        this.activityRef.clear()
        this.activityRef = WeakReference(activity)
        this.remoteClient = remoteClient
        // Cancels the previous instance's timers so its tasks stop ticking once the new
        // ScreenTimeManager takes over.
        this.parentSetting?.run { usageTimer?.cancel(); breakTimer?.cancel() }
        val setting = ScreenTimeManager()
        this.parentSetting = setting

        // By this point activityRef already holds the new activity, so preferences are read
        // through it.
        val context = getInstance().getActivity()!!
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val key = sp.getString("parent-setting-key", "")
        // A non-empty stored key marks parental settings as configured. onMiniParentVerified
        // passes this same key to saveSetting.
        if (!TextUtils.isEmpty(key)) {
            setting.configured = true
        }

        val parser = ScreenTimeManager.TimeWindow.parser
        // Stored values default to 21:00 sleep, 08:00 wake, 30 usage minutes and 10 break minutes.
        // Non-numeric minute strings make toInt throw NumberFormatException.
        setting.sleepRange = parser.parse(sp.getString("parent-setting-sleep-time", "21:00")!!)
        setting.wakeRange = parser.parse(sp.getString("parent-setting-wake-time", "08:00")!!)
        setting.usageLimitMinutes = sp.getString("parent-setting-use-time", "30")!!.toInt()
        setting.breakMinutes = sp.getString("parent-setting-rest-time", "10")!!.toInt()
        // Runs the resume and timer setup only when the new instance is not yet enabled, and marks
        // it enabled first.
        if (!setting.enabled) {
            setting.enabled = true
            // Resumes an unfinished break. The seconds since the stored stamp are added to
            // breakSeconds. Example: with a stamp 240 s ago, breakSeconds starting at 0 and
            // breakMinutes 10, breakSeconds becomes 240. Since 240 < 600, the state is set to 3
            // and the break restarts.
            if (sp.contains("parent-setting-rest-stamp")) {
                val stamp = sp.getLong("parent-setting-rest-stamp", System.currentTimeMillis())
                setting.breakSeconds += ((System.currentTimeMillis() - stamp) / 1000).toInt()
                setting.breakStart = Date(stamp)
                if (setting.breakSeconds < setting.breakMinutes * 60) {
                    setting.state = 3
                    setting.startBreak(false)
                }
            }

            if (setting.usageTimer == null) {
                setting.usageTimer = Timer()
            }
            // Runs BreakTimerTask at once and then every 1000 ms on the usage timer.
            setting.usageTimer!!.schedule(BreakTimerTask(setting), 0, 1000)
        }

        // Views must be built on the UI thread. This block runs later than the rest of the method,
        // so the call to onSVIPInfoChanged below can still see the previous svipPanel.
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                firstSettingPanel = ParentVerifyDialog(activity)
                parentSettingPanel = ParentSettingView(activity)
                // Builds an SVIP page only when getStore finds a store. Otherwise svipPanel stays
                // as it was, and showSVIP may throw.
                if (getStore() != null) {
                    // Unregisters the old page from the store before replacing it, so the
                    // discarded page stops receiving store events.
                    svipPanel?.let { getStore()!!.removeListener(it) }
                    svipPanel = SvipPage(getActivity()!!)
                    // Replays product lists that arrived while no page existed.
                    pendingProductIds0?.run { svipPanel!!.queueProductIds(this, 0) }
                    pendingProductIds1?.run { svipPanel!!.queueProductIds(this, 1) }
                    pendingProductIds2?.run { svipPanel!!.queueProductIds(this, 2) }
                }
            }
        })

        onSVIPInfoChanged()
    }

    /**
     * Must be the first call, because it sets activityRef and internalWeb. It ends by either
     * showing the privacy popup or calling startGame.
     */
    fun init(activity: Activity) {
        this.activityRef = WeakReference(activity)
        // 读取基本配置
        try {
            val appInfo = activity.packageManager
                    .getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            portal = appInfo.metaData.getString("kale_portal")
            appPlatform = appInfo.metaData.getString("kale_channel")
            isTest = appInfo.metaData.getBoolean("kale_test")
            useHwLogin = appInfo.metaData.getBoolean("kale_use_hw")
            // Bundle.getInt returns 0 for a missing key, so a missing ID becomes "0". The
            // emptiness check below then only catches the case where an exception left the field
            // null.
            gameId = appInfo.metaData.getInt("kale_gid").toString()
            channelId = appInfo.metaData.getInt("kale_appid").toString()
            server = appInfo.metaData.getString("kale_server")
        } catch (e: Exception) {
            Log.e("Kale", "未配置游戏ID")
        }

        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(channelId)) {
            Log.e("Kale", "未配置游戏ID")
        } else {
            if (isTest) {
                Log.d("Kale", "gid $gameId")
                Log.d("Kale", "cid $channelId")
            }
        }

        this.internalWeb = WebPopup(activity)

        // 显示隐私弹窗
        val prefs = activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE)
        // A value of 0 means the privacy popup was never accepted. Acceptance is stored as 1 by
        // onPrivacyPopupComplete.
        var shown = prefs.getInt("kaid_privacy", 0)
        if (shown == 0) {
            val adder = PrivacyPopupAdder(PrivacyPopup(activityRef.get(), this))
            activityRef.get()!!.runOnUiThread(adder)
        } else {
            startGame()
        }
    }

    override fun onPrivacyPopupComplete() {
        // Writes synchronously with commit before startGame finishes the activity.
        activityRef.get()!!.getSharedPreferences(activityRef.get()!!.packageName, Context.MODE_PRIVATE).edit()
            .putInt("kaid_privacy", 1).commit()
        startGame()
    }

    /**
     * Creates a new KaleID on each call and starts the activity that handles the action
     * packageName + ".game", for example "com.x.app.game". It then finishes the current activity,
     * which activityRef keeps pointing to until changeActivity.
     */
    fun startGame() {
        kaleId = KaleID()
        kaleId.init(this.activityRef.get()!!.application, this, this)
        val openMainIntent = Intent()
        openMainIntent.action = activityRef.get()!!.packageName + ".game"
        activityRef.get()!!.startActivity(openMainIntent)
        activityRef.get()!!.finish()
    }

    // webview
    fun showPrivacy() {
        // Fixed pages open in internalWeb with this manager as the close listener, whose
        // onInternalWebClosed does nothing.
        internalWeb.show("https://www.gamestudio.example/app-privacy_cn.html", this)
    }

    fun showProtocol() {
        internalWeb.show("https://www.gamestudio.example/app-protocol.html", this)
    }

    fun showTeenagersPrivacy() {
        internalWeb.show("https://www.gamestudio.example/children-privacy.html", this)
    }

    fun showInternalWeb(url: String?) {
        internalWeb.show(url, this)
    }

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
            BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class,
            JSONException::class)
    /**
     * Tells KaleID first, then fires the pending login callback once and drops it.
     */
    fun onLogined() {
        kaleId.onLogined()
        if (loginCallback != null) {
            loginCallback!!.onLogined()
            loginCallback = null
        }
    }

    /**
     * Stores the callback for onLogined. It throws if useHwLogin is still null because metadata
     * reading failed before it was set.
     */
    fun tryLogin(loginListener: LoginListener) {
        this.loginCallback = loginListener
        if (this.useHwLogin!!) {
            this.showHwLoginDialog()
        } else {
            this.showUrl("/login/native")
        }
    }

    @Throws(IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
            NoSuchAlgorithmException::class, BadPaddingException::class, IllegalBlockSizeException::class,
            NoSuchPaddingException::class, JSONException::class)
    /**
     * gameId!! throws if the game ID was never read from metadata.
     */
    fun saveData(token: String, userId: String, key: String) {
        this.kaleId.saveData(token, userId, key, this.gameId!!)
    }

    fun onQuit() {
        activityRef.get()!!.runOnUiThread {
            // Throws if no web page was ever shown, because webPage is created only by showUrl.
            webPage!!.hide()
        }
    }

    fun onQuitApp() {
        activityRef.get()!!.runOnUiThread {
            activityRef.get()!!.finish()
        }
    }

    /**
     * Opens the verify dialog without storing a callback, so a later onMiniParentVerified takes
     * the settings-panel branch.
     */
    fun showParentSetting() {
        activityRef.get()!!.runOnUiThread {
            firstSettingPanel.show(true)
        }
    }

    /**
     * Shows the verify dialog only while kale_psetting_showed is 0, and flags awaitingFirstSetting
     * so verification records it as shown.
     */
    fun showFirstSetting() {
        activityRef.get()!!.runOnUiThread({
            if (activityRef.get()!!.getSharedPreferences(
                    activityRef.get()!!.packageName,
                    Context.MODE_PRIVATE
                ).getInt("kale_psetting_showed", 0) == 0
            ) {
                this.awaitingFirstSetting = true
                this.firstSettingPanel.show(false)
            }
        })
    }

    /**
     * A logged-out user on the useHwLogin path gets the login-method dialog. Everyone else gets
     * the portal page with an empty suffix.
     */
    fun showUC() {
        if (!kaleId.isLogin() && useHwLogin!!) {
            this.showHwLoginDialog()
        } else {
            this.showUrl("")
        }
    }

    fun showHwLoginDialog() {
        if (hwLoginDialog == null) {
            hwLoginDialog = LoginOptionsView(getActivity()!!)
        }
        hwLoginDialog!!.show(this)
    }

    fun showSVIP() {
        // svipPanel exists only after changeActivity found a store, so this throws otherwise.
        svipPanel!!.showViewOnUi()
    }

    // 显示网页
    fun showUrl(url: String?) {
        activityRef.get()!!.runOnUiThread {
            if (webPage == null) {
                webPage = WebViewController(activityRef.get()!!)
            }
            if (webPage!!.webView.parent == null) {
                webPage!!.addWebView()
            }
            webPage!!.webView.loadUrl(webPage!!.baseUrl + portal + url)
            webPage!!.visible = true
        }
    }

    /**
     * 显示休息界面
     */
    fun showBreak() {
        // Attaches the break overlay, then raises a visible web page and a parent panel that is
        // pending close above it, so they stay usable during a break.
        activityRef.get()!!.runOnUiThread {
            if (breakOverlay == null) {
                breakOverlay = BreakTimeView(getActivity()!!)
            }
            if (breakOverlay!!.view.parent == null) {
                breakOverlay!!.addView()
            }
            webPage?.run {
                if (this.visible) {
                    this.webView.bringToFront()
                }
            }
            if (parentSettingPanel != null && parentSettingPanel!!.pendingClose) {
                parentSettingPanel!!.view.parent.bringChildToFront(parentSettingPanel!!.view)
            }
        }
    }

    /**
     * 刷新休息界面
     */
    fun updateBreak(seconds: Int) {
        activityRef.get()!!.runOnUiThread({
            // Assumes showBreak already created the overlay, and throws otherwise.
            breakOverlay!!.showTime(seconds)
        })
    }

    /**
     * 隐藏休息界面
     */
    fun hideBreak() {
        // Returns early when no overlay was ever created, so hiding before any showBreak does
        // nothing.
        if (breakOverlay == null) {
            return
        }
        activityRef.get()!!.runOnUiThread({
            breakOverlay!!.removeView()
        })
    }

    /**
     * 显示宵禁界面
     */
    fun showNight() {
        // Same layering as showBreak: the night overlay goes on, and a visible web page is raised
        // above it.
        activityRef.get()!!.runOnUiThread({
            if (nightOverlay == null) {
                nightOverlay = SleepTimeOverlay(getActivity()!!)
            }
            if (nightOverlay!!.overlay.parent == null) {
                nightOverlay!!.addView()
            }
            if (webPage != null && webPage!!.visible) {
                (webPage!!.webView).bringToFront()
            }
        })
    }

    /**
     * 隐藏宵禁界面
     */
    fun hideNight() {
        if (nightOverlay == null) {
            return
        }
        activityRef.get()!!.runOnUiThread({
            nightOverlay!!.removeView()
        })
    }

    /**
     * Returns true only when already logged in. Otherwise it opens a login UI and returns false,
     * so the caller has to retry after login. The web path here is "/login", while tryLogin uses
     * "/login/native".
     */
    fun needLogin(): Boolean {
        if (kaleId.isLogin()) {
            return true
        } else {
            if (useHwLogin!!) {
                showHwLoginDialog()
                return false
            }
            showUrl("/login")
            return false
        }
    }

    /**
     * Stores the callback before showing the dialog, so verification routes to it and not to the
     * settings panel.
     */
    fun needParentVerify(verifiedCallback: IParentVerifiedCallback) {
        this.parentVerifiedCallback = verifiedCallback
        this.activityRef.get()!!.runOnUiThread(object : Runnable {
            override fun run() {
                firstSettingPanel.show(true)
            }
        })
    }

    /**
     * With a pending callback, fires it once and clears it. Without one, it records a completed
     * first setting, opens the settings panel and resets usage to 0. breakStart is set
     * breakMinutes + 1 minutes back: with breakMinutes 10 at 12:00 it becomes 11:49, more than a
     * full break ago, before updateState runs.
     */
    fun onMiniParentVerified() {
        val verifiedCallback: IParentVerifiedCallback? = this.parentVerifiedCallback
        if (verifiedCallback == null) {
            if (awaitingFirstSetting) {
                awaitingFirstSetting = false
                val context: Activity = this.activityRef.get()!!
                context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
                        .putInt("kale_psetting_showed", 1).commit()
            }
            KaleAnalyticsManager.getInstance().logEvent("kale_complete_verify")
            this.parentSettingPanel!!.refresh()
            this.parentSettingPanel!!.show()
            val parentSetting = getInstance().getParentSetting()!!
            parentSetting.usageSeconds = 0
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MINUTE, -parentSetting.breakMinutes - 1)
            parentSetting.breakStart = calendar.time
            parentSetting.updateState()
            parentSetting.saveSetting("parent-setting-key", "1")
            return
        }
        verifiedCallback.onParentVerified()
        this.parentVerifiedCallback = null
    }

    /**
     * Unlike onMiniParentVerified, this requires a pending callback and throws
     * NullPointerException if none is set.
     */
    fun onParentVerified() {
        parentVerifiedCallback!!.onParentVerified()
        parentVerifiedCallback = null
    }

    fun onTPComplete() {
        // Stores tp_key as 1 synchronously before startGame finishes the activity.
        activityRef.get()!!.getSharedPreferences(activityRef.get()!!.packageName, Context.MODE_PRIVATE).edit()
            .putInt("tp_key", 1).commit()
        startGame()
    }

    fun getUserInfo(): String {
        return kaleId.getUserInfo()
    }

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
            BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class,
            JSONException::class)
    fun getToken(): String {
        return kaleId.getToken()
    }

    fun getActivity(): Activity? {
        return activityRef.get()
    }

    fun getParentSetting(): ScreenTimeManager? {
        return parentSetting
    }

    fun getKaleID(): KaleID {
        return kaleId
    }

    /**
     * Caches a JSON string of oaid, umid and umzid. Null oaid and umid are stored as "". An empty
     * or missing cache is rebuilt, so a JSONException leaves deviceId unset and the next call
     * retries.
     */
    fun getDeviceID(): String? {
        if (!TextUtils.isEmpty(this.deviceId)) {
            return this.deviceId
        }
        val json = JSONObject()
        try {
            val oaid = KaleAnalyticsManager.getInstance().getOAID()
            json.put("oaid", oaid ?: "")
            val umid = KaleAnalyticsManager.getInstance().getUMID()
            json.put("umid", umid ?: "")
            json.put("umzid", KaleAnalyticsManager.getInstance().getUMZID())
            deviceId = json.toString()
        } catch (e: JSONException) {
        }
        return this.deviceId
    }

    fun getChannelID(): String? {
        return channelId
    }

    fun getGameID(): String? {
        return gameId
    }

    fun getAppName(): String {
        // Resolves the application label through its string resource ID.
        return activityRef.get()!!.getString(activityRef.get()!!.applicationInfo.labelRes)
    }

    /**
     * Forwards product IDs to the SVIP page, or buffers them by type when no page exists yet. It
     * then calls onSVIPInfoChanged, but only when a remote client is set.
     */
    override fun onSVIPProductInfoLoaded(pids: MutableList<String>, type: Int) {
        Log.d("KaleID", "SVIP Products listed")
        if (svipPanel != null) {
            svipPanel!!.queueProductIds(pids, type)
        } else {
            if (type == 0) {
                pendingProductIds0 = pids
            } else if (type == 1) {
                pendingProductIds1 = pids
            } else {
                pendingProductIds2 = pids
            }
        }
        remoteClient?.run {
            onSVIPInfoChanged()
        }
    }

    override fun onSVIPInfoChanged() {
        // Reads kaleId, so this throws before startGame has run.
        Log.d("KaleID", "SVIP Status " + kaleId.svipExpired() + "," + kaleId.expireString())
        // Inside run, onLogined resolves on the SvipPage if that type declares it, and otherwise
        // on this manager.
        svipPanel?.run { onLogined() }
        remoteClient?.run {
            onSVIPInfoChanged()
        }
    }

    fun getAppPlatform(): String? {
        return appPlatform
    }

    /**
     * 查找游戏内支付实现
     * @return store
     */
    fun getStore(): IStore? {
        if (store == null) {
            Log.d("KaleID", "try to find store")
            // load declared api first
            try {
                val storeClazz: Class<*> = Class.forName("com.mellero.android.ppay.Manager")
                val getInstance = storeClazz.getDeclaredMethod("getInstance")
                // getInstance is called reflectively. For a static method the receiver argument is
                // ignored.
                store = getInstance.invoke(storeClazz) as IStore?
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

            // The fallback class is tried only when the first lookup produced no store.
            if (store == null) {
                // load huawei store
                try {
                    val storeClazz: Class<*> = Class.forName("com.mellero.unity.huawei.HuaweiStore")
                    val getInstance = storeClazz.getDeclaredMethod("getInstance")
                    store = getInstance.invoke(storeClazz) as IStore?
                    Log.d("KaleID", "use huawei store")
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                } catch (e: NoSuchMethodException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                }
            }
        }
        return store
    }

    override fun onLoginMethodSelected(whichMethod: ChannelKind) {
        // Hides the chooser first. ChannelKind.HUAWEI uses a lazily created, reused
        // HuaweiLoginHandler, and any other kind opens the web login.
        hwLoginDialog!!.hide()
        if (whichMethod == ChannelKind.HUAWEI) {
            if (this.thirdPartyLogin == null) {
                this.thirdPartyLogin = HuaweiLoginHandler()
            }
            this.thirdPartyLogin!!.show(getActivity())
        } else {
            showUrl("/login")
        }
    }

    override fun onUserStatusChanged(oldStatus: UserStatus, newStatus: UserStatus) {
        Log.d("KaleId", "user status changed " + userStatusListeners.size)
        // Listeners are called in registration order. One that adds or removes listeners during
        // this loop makes the iterator throw ConcurrentModificationException.
        userStatusListeners.forEach({
            it.onUserStatusChanged(
                oldStatus,
                newStatus
            )
        })
    }

    fun addUserStatusListener(listener: IUserStatusListener) {
        // Ignores duplicates, so each listener is notified at most once per change.
        if (!userStatusListeners.contains(listener)) {
            userStatusListeners.add(listener)
        }
    }

    fun removeUserStatusListener(listener: IUserStatusListener) {
        userStatusListeners.remove(listener)
    }

    companion object {
        /**
         * Created on the first getInstance call and kept for the life of the process.
         */
        private var instance: KaleAppManager? = null

        @JvmField
        var isTest = false
        @JvmField
        var portal: String? = "papo"
        @JvmField
        var appPlatform: String? = null
        // manifest kale_server: replaces the account server's and user centre's fixed host
        @JvmField
        var server: String? = null

        @JvmStatic
        fun getInstance(): KaleAppManager {
            if (instance == null)
                instance = KaleAppManager()
            return instance!!
        }
    }
}
