package com.galdemex.kkid

import android.app.Activity
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import com.galdemex.store.IStoreListener

/**
 * The account site's SVIP page over the game: it lists the store's products and carries a
 * purchase from the page (svip.buy(pid)) through login, preorder, the store and the order check,
 * telling the page each outcome (onPurchased(ok)).
 */
class SvipPage(private val activity: Activity) : ISVIPWebListener, IStoreListener, OrderCallback, PageBackListener {
	val webView = BackAwareWebView(activity)
	private val store = KaleAppManager.getInstance().getStore()!!
	private var products = "[]"
	private var pid: String? = null
	private var order: String? = null

	init {
		webView.settings.javaScriptEnabled = true
		webView.setClient(this)
		webView.webViewClient = object : WebViewClient() {
			override fun onPageFinished(view: WebView, url: String) = onPageLoaded()

			override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) =
				this@SvipPage.onReceivedError(request, error)
		}
		webView.addJavascriptInterface(Bridge(), "svip")
		store.addListener(this)
	}

	fun queueProductIds(pids: List<String>, type: Int) {
		store.appendQueryProducts(pids, type)
		store.startQueryProducts()
	}

	fun showViewOnUi() = activity.runOnUiThread {
		if (webView.parent == null) {
			activity.addContentView(webView, FrameLayout.LayoutParams(-1, -1))
		}
		webView.loadUrl(KaleID.baseUrl().removeSuffix("kaleid") + KaleAppManager.portal + "/svip")
	}

	/** The account or its SVIP state changed: the page reads it again. */
	fun onLogined() = tellPage("onLogined()")

	fun onOrderChecked(ok: Boolean) = tellPage("onPurchased($ok)", if (ok) null else "订单未能确认，请稍后再试")

	override fun onPageLoaded() = tellPage("onProductsListed($products)")

	override fun onReceivedError(request: WebResourceRequest?, error: WebResourceError?) {
		if (request?.isForMainFrame == false) return
		quit()
		tellPage(null, "网络错误：${error?.description}")
	}

	override fun quit() = activity.runOnUiThread { (webView.parent as ViewGroup?)?.removeView(webView) }

	override fun onPageBack() = quit()

	override fun onProductsListed(jsonString: String?) {
		products = jsonString ?: "[]"
		onPageLoaded()
	}

	override fun onSuccess(order: String) {
		this.order = order
		store.buyWithInfo(pid!!, order)
	}

	override fun onPurchased(pid: String?) = KaleAppManager.getInstance().getKaleID().checkOrder(order!!)

	override fun onPurchaseFailed(msg: String?) = tellPage("onPurchased(false)", msg)

	override fun onError(message: String) = tellPage("onPurchased(false)", message)

	override fun onStoreReady() {}

	private fun tellPage(script: String?, toast: String? = null) = activity.runOnUiThread {
		script?.let { webView.evaluateJavascript(it, null) }
		if (toast != null) Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show()
	}

	inner class Bridge {
		@JavascriptInterface
		fun buy(productId: String) {
			pid = productId
			val kaleId = KaleAppManager.getInstance().getKaleID()
			if (kaleId.isLogin()) {
				kaleId.fetchPreOrder(productId, this@SvipPage)
			} else {
				KaleAppManager.getInstance().tryLogin { kaleId.fetchPreOrder(productId, this@SvipPage) }
			}
		}

		@JavascriptInterface
		fun quit() = this@SvipPage.quit()
	}
}
