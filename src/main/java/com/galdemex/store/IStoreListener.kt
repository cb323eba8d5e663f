/*
 * Store callbacks: purchase, failure message, product list as JSON text, readiness.
 */
package com.galdemex.store

interface IStoreListener {
    fun onPurchased(pid: String?)
    fun onPurchaseFailed(msg: String?)
    fun onProductsListed(jsonString: String?)
    fun onStoreReady()
}
