/*
 * Suspends for the scheduler's currentDelay in seconds, then calls its advance.
 */
package com.galdemex.kkid

import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

internal suspend fun runRetryDelay(owner: RetryScheduler) {
	delay(owner.currentDelay.toDuration(DurationUnit.SECONDS))
	owner.advance()
}
