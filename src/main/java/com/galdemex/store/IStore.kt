/*
 * Declares listener registration, product queries, purchase with a payload and consumption for a
 * store.
 */
package com.galdemex.store

interface IStore {
    fun addListener(listener: IStoreListener)
    fun removeListener(listener: IStoreListener)

    fun appendQueryProducts(pids: List<String>, type: Int)

    fun startQueryProducts()

    fun buyWithInfo(pid: String, payload: String)
    fun consume(pid: String)
}
