/*
 * Defines callbacks for SVIP status changes and for loaded product ID lists.
 */
package com.galdemex.kkid

interface ISVIPListener {
    fun onSVIPInfoChanged()
    fun onSVIPProductInfoLoaded(pids: MutableList<String>, type: Int)
}
