/*
 * Handles the HTTP reply to a login request by reading the body as JSON and reporting to an
 * OrderCheckListener. A "code" of 0 marks the KaleID as logged in, copies any nickname, avatar and
 * SVIP fields onto it, and reports success. Any other code, an unreadable body or a JSON error
 * reports failure. With a null body, neither listener method is called and the response is only
 * closed.
 */
package com.galdemex.kkid

import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class LoginResponseCallback(
	private val resultListener: OrderCheckListener,
	private val kaleId: KaleID,
) : Callback {
	override fun onFailure(call: Call, e: IOException) {
		Log.e("Kale", "error " + e.message)
		resultListener.onFailure()
	}

	override fun onResponse(call: Call, response: Response) {
		response.body?.apply {
			// A read error goes through onFailure and leaves the apply block early; the response
			// is still closed below.
			val s = try { charStream().readText() } catch (e: IOException) { onFailure(call, e); return@apply }
			Log.d("KaleID", s)
			try {
				val json = JSONObject(s)
				if (json.has("code") && json.getInt("code") == 0) {
					// logined
					kaleId.changeStatus(UserStatus.LOGINED)
					if (json.has("nick")) kaleId.nick = json.getString("nick")
					if (json.has("avatar")) kaleId.avatar = json.getString("avatar")
					if (json.has("svip")) {
						val svipInfo = json.getJSONObject("svip")
						if (svipInfo.has("expire")) kaleId.expireTime = svipInfo.getLong("expire")
						// The vip flag is the inverse of "expired"; if that key is missing, vip
						// keeps its earlier value and still drives svipState below.
						if (svipInfo.has("expired")) kaleId.vip = !svipInfo.getBoolean("expired")
						if (svipInfo.has("sub")) kaleId.subscribed = svipInfo.getBoolean("sub")
						kaleId.svipState = if (kaleId.vip) SvipState.NORMAL else SvipState.EXPIRED
						kaleId.svipListener.onSVIPInfoChanged()
					}
					resultListener.onSuccess()
				} else {
					// log in failed
					resultListener.onFailure()
				}
			} catch (ex: Exception) {
				// This also runs when an error comes after changeStatus, for example when "svip"
				// is not an object.
				kaleId.logined = false
				resultListener.onFailure()
				Log.e("KaleID", ex.localizedMessage)
			}
		}
		response.close()
	}
}
