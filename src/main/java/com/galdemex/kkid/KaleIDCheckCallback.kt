package com.galdemex.kkid

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Answer to POST /check at start: code 0 confirms the saved account (read as any login answer),
 * anything else leaves the user not logged in.
 */
class KaleIDCheckCallback(private val kaleId: KaleID) : Callback, OrderCheckListener {
	private val parser = LoginResponseCallback(this, kaleId)

	override fun onFailure(call: Call, e: IOException) = parser.onFailure(call, e)

	override fun onResponse(call: Call, response: Response) = parser.onResponse(call, response)

	override fun onSuccess() {}

	override fun onFailure() {
		kaleId.logined = false
		kaleId.changeStatus(UserStatus.NOT_LOGINED)
	}

	override fun onAttempt() {}

	override fun retry() {}
}
