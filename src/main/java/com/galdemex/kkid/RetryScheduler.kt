/*
 * start waits currentDelay seconds (0 at first) on GlobalScope, then advance takes the next
 * interval and calls onRetry, or calls onGiveUp once the queue is empty. advance never starts
 * another wait, so each further retry needs another start call.
 */
package com.galdemex.kkid

import java.util.LinkedList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RetryScheduler(
	val client: RetryListener,
	intervals: LinkedList<Int>,
) {
	val retryQueue: LinkedList<Int> = intervals
	var currentDelay = 0

	fun start() {
		GlobalScope.launch { runRetryDelay(this@RetryScheduler) }
	}

	fun advance() {
		if (retryQueue.size > 0) {
			// poll removes the interval from the list given to the constructor, since retryQueue
			// is that same list.
			currentDelay = retryQueue.poll()
			client.onRetry()
		} else {
			client.onGiveUp()
		}
	}
}
