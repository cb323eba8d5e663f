package com.galdemex.kkid

import java.util.LinkedList

class RetryScheduler(
	val client: RetryListener,
	internals: LinkedList<Int>,
) {
	val retryQueue: LinkedList<Int> = internals
	var currentDelay = 0

	fun advance() {
		if (retryQueue.size > 0) {
			currentDelay = retryQueue.poll()
			client.retry()
		} else {
			client.onRetriesExhausted()
		}
	}
}
