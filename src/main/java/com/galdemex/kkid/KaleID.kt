/*
 * Keeps a user's session for a game client. init restores the token, key, app ID and user ID from
 * a file in app storage, encrypted with a key derived from device build fields, and then asks the
 * server to check them. saveData stores or clears that session and changes the login status, which
 * changeStatus broadcasts to Observable observers and to the status listener. Every request sends
 * game and channel IDs plus a data field, which encodeData encrypts with the session key once the
 * user is logged in. Subscription details from /checksvip, and order checks with retries, update
 * the fields that getSVIPInfo, IsVIP and svipExpired read.
 */
package com.galdemex.kkid

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.Date
import java.util.LinkedList
import java.util.Observable
import java.util.concurrent.TimeUnit

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlin.text.Charsets

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONObject

/**
 * Works as an Observable that reports status pairs and as a LoginListener whose onLogined triggers
 * the subscription fetch.
 */
class KaleID : Observable(), LoginListener{
  /**
   * Must run before the other methods, because it sets context and both listeners, which saveData
   * and changeStatus use. Saved fields are restored first so the /check request below can carry
   * them.
   */
  fun init(c: Context, listener: IUserStatusListener, svipListener: ISVIPListener){
    context = c
    stateListener = listener
    this.svipListener = svipListener
    val f = File(c.filesDir, ".kaleid")
    if(f.exists() && f.canRead()){
      val fi = FileInputStream(f)
      var saved = fi.readBytes().toString(Charsets.UTF_8)
      fi.close()
      // Files of ten characters or fewer are ignored. Any decrypt or JSON failure is swallowed,
      // which leaves the fields null and the user logged out.
      if(saved.length > 10) {
        try {
          // Uses the same device-derived key and IV as encrypt, so a file written by saveData on
          // this device reads back. Different build fields give a different key, and the restore
          // then fails silently.
          val sec = deviceHash()
          val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
          val sks = SecretKeySpec(sec.toByteArray(Charsets.UTF_8), "AES")
          cipher.init(Cipher.DECRYPT_MODE, sks, IvParameterSpec(sec.substring(0, 16).toByteArray(Charsets.UTF_8)))
          val plain = cipher.doFinal(Base64.decode(saved, Base64.DEFAULT)).toString(Charsets.UTF_8)
          val j = JSONObject(plain)
          if (j.has("appID")) {
            appId = j.getString("appID")
          }
          if (j.has("token")) {
            token = j.getString("token")
          }
          if(j.has("key")) {
            key = j.getString("key")
          }
          if(j.has("id")){
            userId = j.getString("id")
          }
        } catch (e: Exception) {
        }
      }
    }
    // The user counts as logged in only when app ID, token and key are all non-empty; user ID is
    // not needed here.
    if (!TextUtils.isEmpty(appId) &&
      !TextUtils.isEmpty(token) && !TextUtils.isEmpty(key)) {
      logined = true
    }
    val okClient = OkHttpClient().newBuilder().readTimeout(60, TimeUnit.SECONDS)
      .writeTimeout(60, TimeUnit.SECONDS).build()
    val j = JSONObject()
    j.put("gid", KaleAppManager.getInstance().getGameID())
    j.put("aid", KaleAppManager.getInstance().getChannelID())
    // Runs after logined is set, so encodeData already encrypts this payload with the restored
    // key.
    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
      val tmpJson = JSONObject()
      tmpJson.put("token", token)
      tmpJson.put("id", userId)
      j.put("data", this.encodeData(tmpJson))
    }
    // KaleIDCheckCallback handles the server's answer asynchronously.
    okClient.newCall(Request.Builder()
      .addHeader("content-type", "application/json")
      .url(ApiUrls.baseUrl() + "/check")
      .post(j.toString().toRequestBody(
        "application/json; charset=utf-8".toMediaTypeOrNull()))
      .build()).enqueue(KaleIDCheckCallback(this))
  }
  /**
   * The fields are replaced before the branch, so an empty token also clears the in-memory token,
   * key and IDs.
   */
  fun saveData(token: String, userId: String, key: String, gid: String){
    Log.d("KaleID", "Save Data "+userId)
    this.token = token
    this.key = key
    appId = gid
    this.userId = userId

    // An empty token means logout: the stored file is removed and NOT_LOGINED is reported.
    if(TextUtils.isEmpty(token)){
      val f = File(context.filesDir, ".kaleid")
      if(f.exists()) {
        f.delete()
      }
      logined = false
      changeStatus(UserStatus.NOT_LOGINED)
      return
    }
    logined = true
    val f = File(context.filesDir, ".kaleid")
    if(!f.exists()){
      f.createNewFile()
    }

    val j = JSONObject()
    j.put("appID", appId)
    j.put("token", this.token)
    j.put("key", this.key)
    j.put("id", userId)
    val content = j.toString()
    var res = encrypt(content, deviceHash())
    // Overwrites rather than appends, so the file holds a single encrypted JSON object.
    FileOutputStream(f, false).use { it.write(res.toByteArray(Charsets.UTF_8)) }

    changeStatus(UserStatus.LOGINED)
  }
  fun IsVIP(): Boolean{ return vip }
  /**
   * AES in CBC mode, using the UTF-8 bytes of pwd as the key and its first 16 characters as the
   * IV. The output is Base64 without line breaks, which init decodes back.
   */
  private fun encrypt(cont: String, pwd: String): String{
    val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
    val sks = SecretKeySpec(pwd.toByteArray(Charsets.UTF_8), "AES")
    cipher.init(Cipher.ENCRYPT_MODE, sks, IvParameterSpec(pwd.substring(0, 16).toByteArray(Charsets.UTF_8)))
    val encrypted = cipher.doFinal(cont.toByteArray(Charsets.UTF_8))
    return Base64.encodeToString(encrypted, Base64.NO_WRAP)
  }
  /**
   * SHA-1 of manufacturer, product, display and hardware gives 20 bytes, which is 40 uppercase hex
   * characters. Keeping the first 32 yields a 32-byte AES-256 key, and its first 16 characters
   * also serve as the IV.
   */
  private fun deviceHash(): String {
    val clear =
      Build.MANUFACTURER + ":" + Build.PRODUCT + ":" + Build.DISPLAY + ":" + Build.HARDWARE
    var ret = ""
    try {
      val md = MessageDigest.getInstance("SHA-1")
      md.update(clear.toByteArray(Charsets.UTF_8))
      val hashbin = md.digest()
      for (b in hashbin) {
        ret += String.format("%02X", b)
      }
    } catch (e: Exception) {
    }
    return ret.substring(0, 32)
  }

  /**
   * Does nothing unless both token and user ID are set. Otherwise it posts them encrypted to
   * /checksvip and updates the profile and subscription fields from the reply on OkHttp's callback
   * thread.
   */
  fun fetchSVIPInternal(){
    val okClient = OkHttpClient().newBuilder().readTimeout(60, TimeUnit.SECONDS)
      .writeTimeout(60, TimeUnit.SECONDS).build()
    val j = JSONObject()
    j.put("gid", KaleAppManager.getInstance().getGameID())
    j.put("aid", KaleAppManager.getInstance().getChannelID())
    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
      val tmpJson = JSONObject()
      tmpJson.put("token", token)
      tmpJson.put("id", userId)
      j.put("data", encodeData(tmpJson))
    } else {
      Log.d("Kalid", "not logined")
      return
    }
    okClient.newCall(Request.Builder()
      .addHeader("content-type", "application/json")
      .url(ApiUrls.baseUrl() + "/checksvip")
      .post(j.toString().toRequestBody(
        "application/json; charset=utf-8".toMediaTypeOrNull()))
      .build()).enqueue(object : Callback {
      override fun onFailure(call: Call, e: IOException) {
        Log.e("Kale", "error "+e.message)
      }
      override fun onResponse(call: Call, response: Response) {
        response.body?.let {
          val content = it.charStream().readText()
          Log.d("KaleID", content)
          try {
            val j = JSONObject(content)
            // Only code 0 counts as success; any other code leaves every field as it was.
            if (j.has("code") && j.getInt("code") == 0){
              changeStatus(UserStatus.LOGINED)
              if(j.has("nick")){
                nick = j.getString("nick")
              }
              if(j.has("avatar")){
                avatar = j.getString("avatar")
              }
              if (j.has("svip")) {
                val svip = j.getJSONObject("svip")
                if (svip.has("expire")) {
                  expireTime = svip.getLong("expire")
                }
                if (svip.has("expired")) {
                  // vip is the negation of expired: for example, expired false gives vip true and
                  // state NORMAL.
                  vip = !svip.getBoolean("expired")
                }
                if(svip.has("sub")){
                  subscribed = svip.getBoolean("sub")
                }
                // svipState and the listener are updated only when the reply contains an svip
                // object.
                svipState = if(vip) SvipState.NORMAL else SvipState.EXPIRED
                svipListener.onSVIPInfoChanged()
              }
            }
          } catch (e: Exception) {
            // Malformed JSON marks the user as logged out in memory, without changing the status
            // or the saved file.
            logined = false
          }
        }
        // Closed after the body is read, on both success and parse failure.
        response.close()
      }
    })
  }
  /**
   * Repeated values are ignored, so observers see only real transitions. Observers receive a
   * two-item list of the previous and new status, and then the status listener gets the same pair.
   */
  internal fun changeStatus(v: UserStatus){
    if(status == v){
      return
    }
    previousStatus = status
    status = v
    setChanged()
    notifyObservers(arrayListOf(previousStatus, status))
    stateListener.onUserStatusChanged(previousStatus, status)
  }
  internal var svipState = SvipState.UNKNOWN
  private var previousStatus = UserStatus.UNKNOWN
  private var status = UserStatus.UNKNOWN
  companion object ApiUrls {
    fun baseUrl() : String {
      // A configured server overrides the test or production choice, and "/kaleid" is appended to
      // it.
      KaleAppManager.server?.let { return "$it/kaleid" }
      if (KaleAppManager.isTest) {
        return "https://devuc.galdemex.com/kaleid"
      } else {
        return "https://uc.galdemex.com/kaleid"
      }
    }
  }

  override fun onLogined() {
    fetchSVIPInternal()
  }
  private lateinit var stateListener: IUserStatusListener
  internal lateinit var svipListener: ISVIPListener
  /**
   * Returns plain JSON text while logged out, and AES text keyed by the session key once logged
   * in. The key must be 16, 24 or 32 UTF-8 bytes for the cipher to accept it.
   */
  fun encodeData(jsonObject: JSONObject): String{
    var cont = jsonObject.toString()
    if(!logined){
      return cont
    }
    return encrypt(cont, key!!)
  }
  /**
   * Multiplies by 1000 to get the milliseconds Date expects; an unset expireTime of 0 yields the
   * epoch.
   */
  fun expireString(): String {
    return Date(expireTime*1000).toString()
  }
  /**
   * Returns the position of svipState in SvipState as an int; it reflects UNKNOWN until a
   * /checksvip reply sets it.
   */
  fun getStatus() = svipState.ordinal
  /**
   * When logged in, nick and avatar must have been filled by a successful /checksvip reply,
   * because the non-null assertions throw otherwise.
   */
  fun getSVIPInfo(): String {
    val j = JSONObject()
    j.put("logined", isLogin())
    if(isLogin()){
      j.put("nick", nick!!)
      j.put("avatar", avatar!!)
      j.put("vip", vip)
      j.put("expire", expireTime)
      j.put("sub", subscribed)
    }
    return j.toString()
  }
  /**
   * Returns an empty string while logged out. Otherwise it returns the same gid and data envelope
   * that encodeString builds, with no extra fields.
   */
  fun getToken(): String {
    if(!logined){
      return ""
    }
    var content = JSONObject()
    content.put("id", userId)
    content.put("token", token)
    var j = JSONObject()
    j.put("gid", appId)
    j.put("data", encodeData(content))
    return j.toString()
  }
  /**
   * Each retry from the scheduler sends the order check again, and giving up reports a failed
   * check to the panel. The callback gets the scheduler before start so that a failed check can
   * start it again.
   */
  fun checkOrder(order: String) {
    val caller = CheckOrderCallback()
    val performer = RetryScheduler(object: RetryListener {
      override fun onGiveUp() { KaleAppManager.getInstance().svipPanel?.onOrderChecked(false) }
      override fun onRetry() {
        checkOrderInternal(order, caller)
      }
    }, LinkedList<Int>(arrayListOf(3, 5, 10)))
    caller.scheduler = performer
    performer.start()
  }
  /**
   * Sends nothing when the token or user ID is missing. Otherwise the order goes inside the
   * encrypted data, and the reply goes to LoginResponseCallback with the caller.
   */
  private fun checkOrderInternal(order: String, caller: OrderCheckListener) {
    val okClient = OkHttpClient().newBuilder().readTimeout(60, TimeUnit.SECONDS)
      .writeTimeout(60, TimeUnit.SECONDS).build()
    val j = JSONObject()
    j.put("gid", KaleAppManager.getInstance().getGameID())
    j.put("aid", KaleAppManager.getInstance().getChannelID())
    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
      val d = JSONObject()
      d.put("token", token)
      d.put("id", userId)
      d.put("order", order)
      j.put("data", encodeData(d))
    } else {
      Log.d("Kalid", "not logined")
      return
    }

    okClient.newCall(Request.Builder()
      .addHeader("content-type", "application/json")
      .url(ApiUrls.baseUrl() + "/checkorder")
      .post(j.toString().toRequestBody(
        "application/json; charset=utf-8".toMediaTypeOrNull()))
      .build()).enqueue(LoginResponseCallback(caller, this))
  }
  /**
   * Success reports a passed check to the panel. Failure restarts the shared scheduler on a
   * coroutine, and does nothing if scheduler was never set.
   */
  class CheckOrderCallback : OrderCheckListener {
    var scheduler: RetryScheduler? = null
    override fun onAttempt() {}
    override fun onSuccess() { KaleAppManager.getInstance().svipPanel?.onOrderChecked(true) }
    override fun onFailure() { retry() }
    override fun retry() {
      val performer = scheduler
      if(performer != null) {
        GlobalScope.launch {
          performer.start()
        }
      }
    }
  }

  /**
   * For example, app name A and platform P give "1-1-A;P" when logged in and "0-1-A;P" when logged
   * out.
   */
  fun getUserInfo(): String {
    return "${if(isLogin()){"1-1"} else {"0-1" }}-${KaleAppManager.getInstance().getAppName()};" +
      "${KaleAppManager.getInstance().getAppPlatform()}"
  }
  /**
   * Errors while building the request reach the caller synchronously; network and reply errors
   * arrive later through PreOrderCallback.
   */
  fun fetchPreOrder(pid: String, caller: OrderCallback) {
    try{
      val j = JSONObject()
      j.put("pid", pid)
      val okClient = OkHttpClient().newBuilder().readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS).build()
      okClient.newCall(Request.Builder()
        .addHeader("content-type", "application/json")
        .url(ApiUrls.baseUrl() + "/preorder")
        .post(encodeString(j.toString()).toRequestBody(
          "application/json; charset=utf-8".toMediaTypeOrNull()))
        .build()).enqueue(PreOrderCallback(caller))
    }catch (e: Exception){
      caller.onError(e.toString())
    }
  }
  /**
   * source must be the text of a JSON object. id and token are merged into it, overwriting any
   * keys of those names, and the result is wrapped in the gid and data envelope.
   */
  fun encodeString(source: String): String{
    var content = JSONObject(source)
    content.put("id", userId)
    content.put("token", token)
    var j = JSONObject()
    j.put("gid", appId)
    j.put("data", encodeData(content))
    return j.toString()
  }

  fun isLogin() = logined

  // expireTime is in seconds
  fun svipExpired(): Boolean {
    return expireTime * 1000 < System.currentTimeMillis()
  }

  /**
   * Set by init and saveData, and cleared by a malformed /checksvip reply. It decides whether
   * encodeData encrypts.
   */
  internal var logined = false
  lateinit var context: Context
  private var token: String? = null
  private var key: String? = null
  private var appId: String? = null
  private var userId: String? = null
  internal var expireTime: Long = 0
  internal var vip = false
  internal var subscribed = false
  internal var nick: String? = null
  internal var avatar: String? = null
  /**
   * Reports either the order from a /preorder reply or an error message to the caller.
   */
  class PreOrderCallback(val caller: OrderCallback) : Callback{
    override fun onFailure(call: Call, e: IOException) {
      caller.onError(e.toString())
    }

    override fun onResponse(call: Call, response: Response) {
      response.body?.let {
        // A read failure is passed to onFailure and leaves the let block, so parsing is skipped
        // but the response is still closed.
        val content = try { it.charStream().readText() } catch (e: IOException) { onFailure(call, e); return@let }
        Log.e("SVIP", "get preorder response "+content)
        try{
          val j = JSONObject(content)
          // Comparing the string form accepts code sent either as the number 0 or as the string
          // "0".
          if(j.has("code") && j.get("code").toString() == "0" && j.has("order")){
            caller.onSuccess(j.getString("order"))
          }else{
            caller.onError("无效的数据")
          }
        }catch (e: Exception){
          caller.onError(e.toString())
        }
      } ?: run {
        caller.onError("服务器返回空")
      }
      response.close()
    }
  }
}
