/*
 * Defines callbacks for the SVIP web page: page loaded, load errors and quitting.
 */
package com.galdemex.kkid

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest

interface ISVIPWebListener {
    fun onPageLoaded()

    fun onReceivedError(request: WebResourceRequest?, error: WebResourceError?)

    fun quit()
}
