/*
 * Tracks a child's screen time as a small state machine: 1 for allowed use, 2 for night and 3 for
 * a break, each change reported through KaleAppManager show or hide calls. Parent settings set the
 * wake and sleep times, the usage limit and the break length, store them in SharedPreferences and
 * re-run updateState. Usage is counted once per updateState call, while a break's length is
 * measured from the wall clock since breakStart. During a break a Timer sends the remaining
 * seconds to KaleAppManager.updateBreak.
 */
package com.galdemex.kkid

import android.app.Activity
import android.content.Context
import android.util.Log
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class ScreenTimeManager {
	companion object {
		/**
		 * Stores the current epoch milliseconds under the rest-stamp key in the preferences file
		 * named after the package.
		 */
		fun writeRestStamp(activity: Activity) {
			val sp = activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE)
			sp.edit().putLong("parent-setting-rest-stamp", System.currentTimeMillis()).apply()
		}
	}

	class TimeWindow {
		var hour = 0
		var minute = 0
		var active = false
		override fun toString(): String {
			return "$hour - $minute"
		}

		fun formatHourMinute(): String {
			return "%02d:%02d".format(hour, minute)
		}

		/**
		 * Compares hour, then minute, then second: a later current hour or minute gives false, an
		 * earlier one gives true, and within the same minute the result is true for any second
		 * past zero.
		 */
		fun isPastTime(): Boolean {
			val calendar = Calendar.getInstance()
			val curHour: Int = calendar.get(Calendar.HOUR_OF_DAY)
			val curMin: Int = calendar.get(Calendar.MINUTE)
			val curSec: Int = calendar.get(Calendar.SECOND)
			if (curHour > hour) return false
			if (curHour < hour) return true
			if (curMin > minute) return false
			if (curMin < minute) return true
			return curSec > 0
		}
		companion object {
			val parser: TimeWindowParser = TimeWindowParser()
		}

		class TimeWindowParser {
			/**
			 * The input needs at least two colon-separated integers, as in "07:30" for hour 7 and
			 * minute 30. A third part, when present, replaces the hour, and the window is always
			 * marked active.
			 */
			fun parse(input: String): TimeWindow {
				val hourAndMin: List<String> =
					input.split(':')
				val w = TimeWindow()
				w.hour = hourAndMin[0].toInt()
				if (hourAndMin.isNotEmpty()) {
					w.minute = hourAndMin[1].toInt()
				}
				if (hourAndMin.size > 2) {
					w.hour = hourAndMin[2].toInt()
				}
				w.active = true
				return w
			}
		}
	}

	/**
	 * Set by transitions and startBreak, read once per updateState call, then cleared at its end.
	 */
	var stateChanged = false
	var usageSeconds = 0
	var breakSeconds = 0
	@JvmField
	var configured = false
	var enabled = false
	@JvmField
	var usageLimitMinutes = 30
	@JvmField
	var breakMinutes = 10
	@JvmField
	var wakeRange: TimeWindow? = null
	@JvmField
	var sleepRange: TimeWindow? = null
	/**
	 * Starts at 1, allowed use.
	 */
	var state = 1

	var usageTimer: Timer? = null
	var breakTimer: Timer? = null
	var breakStart: Date? = null

	/**
	 * Does nothing until a setter has set configured. After that, wakeRange and sleepRange are
	 * dereferenced without checks, so both must be set first.
	 */
	fun updateState() {
		if (!configured) return
		// night: before the wake time, or once the sleep time has been reached
		val isNight = wakeRange!!.isPastTime() || !sleepRange!!.isPastTime()
		val previousState = state
		when (state) {
			1 -> if (isNight) {
				state = 2
				stateChanged = true
			} else {
				// Each daytime call adds one second. With the default limit of 30, the 1800th call
				// starts a fresh break, and the block below then calls showBreak because the state
				// is 3 and the previous state was 1.
				usageSeconds++
				if (usageSeconds >= usageLimitMinutes * 60) {
					startBreak(true)
				}
			}
			2 -> if (!isNight) {
				state = 1
				stateChanged = true
			}
			else -> if (isNight) {
				breakTimer?.cancel()
				breakTimer = null
				state = 2
				stateChanged = true
			} else {
				// With the default 10 break minutes, once 600 seconds have passed since
				// breakStart, the timer stops, usage restarts at zero, and hideBreak runs because
				// the previous state was 3.
				breakSeconds = ((Date().time - breakStart!!.time) / 1000L).toInt()
				if (breakSeconds >= breakMinutes * 60) {
					breakTimer?.cancel()
					breakTimer = null
					usageSeconds = 0
					state = 1
					stateChanged = true
				}
			}
		}

		if (stateChanged) {
			// The previous state picks which screen to hide, so moving between night and break
			// hides one before showing the other.
			when (state) {
				1 -> {
					val manager = KaleAppManager.getInstance()
					if (previousState == 2) {
						manager.hideNight()
					} else {
						manager.hideBreak()
					}
				}
				2 -> {
					if (previousState == 3) {
						KaleAppManager.getInstance().hideBreak()
					}
					KaleAppManager.getInstance().showNight()
				}
				3 -> {
					if (previousState == 2) {
						KaleAppManager.getInstance().hideNight()
					}
					KaleAppManager.getInstance().showBreak()
				}
			}
		}
		stateChanged = false
	}

	fun setWakeRange(wake: String) {
		configured = true
		saveSetting("parent-setting-wake-time", wake)
		// Parses like TimeWindowParser but reuses an existing window object. The raw string is
		// saved before parsing.
		val window = wakeRange ?: TimeWindow()
		val wakeArray: List<String> = wake.split(':')
		window.hour = wakeArray[0].toInt()
		if (wakeArray.isNotEmpty()) {
			window.minute = wakeArray[1].toInt()
		}
		if (wakeArray.size > 2) {
			window.hour = wakeArray[2].toInt()
		}
		window.active = true
		wakeRange = window
		// State is re-evaluated only once both windows exist and are active.
		if (sleepRange != null && sleepRange!!.active) {
			updateState()
		}
		saveSetting("parent-setting-key", "1")
	}

	fun setSleepRange(sleep: String) {
		configured = true
		saveSetting("parent-setting-sleep-time", sleep)
		val window = sleepRange ?: TimeWindow()
		val sleepArray: List<String> = sleep.split(':')
		window.hour = sleepArray[0].toInt()
		if (sleepArray.isNotEmpty()) {
			window.minute = sleepArray[1].toInt()
		}
		if (sleepArray.size > 2) {
			window.hour = sleepArray[2].toInt()
		}
		window.active = true
		sleepRange = window
		if (wakeRange != null && wakeRange!!.active) {
			updateState()
		}
		saveSetting("parent-setting-key", "1")
	}

	fun saveSetting(key: String, value: String) {
		val activity = KaleAppManager.getInstance().getActivity()!!
		val sp = activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE)
		sp.edit().putString(key, value).commit()
	}

	/**
	 * With restart false, the earlier breakStart and breakSeconds are kept, so an interrupted
	 * break resumes from its original start and breakStart must already be set.
	 */
	fun startBreak(restart: Boolean) {
		state = 3
		if (restart) {
			persistRestStamp()
			breakStart = Date()
			breakSeconds = 0
		}
		stateChanged = true
		// An existing break timer is reused. Its task first runs after 500 ms and then every 1000
		// ms, clamping the remaining time at 0 before reporting it.
		val timer = breakTimer ?: Timer().also {
			breakTimer = it
		}
		timer.schedule(object : TimerTask() {
			override fun run() {
				breakSeconds = ((Date().time - breakStart!!.time) / 1000L).toInt()
				var remainSeconds = breakMinutes * 60 - breakSeconds
				if (remainSeconds < 0) remainSeconds = 0
				KaleAppManager.getInstance().updateBreak(remainSeconds)
			}

		}, 500, 1000)
	}

	/**
	 * The stamp is written on the UI thread of KaleAppManager's current activity, which must not
	 * be null, as saveSetting also requires.
	 */
	fun persistRestStamp() {
		configured = true
		val activity: Activity = KaleAppManager.getInstance().getActivity()!!
		activity.runOnUiThread { writeRestStamp(activity) }
		saveSetting("parent-setting-key", "1")
	}

	fun setBreakMinutes(min: Int) {
		configured = true
		saveSetting("parent-setting-rest-time", min.toString())
		breakMinutes = min
		// updateState runs here only while a usage limit above zero is set.
		if (usageLimitMinutes > 0) {
			updateState()
		}
		saveSetting("parent-setting-key", "1")
	}

	fun setUsageLimitMinutes(min: Int) {
		configured = true
		Log.d("", "set usetime $min")
		usageLimitMinutes = min
		saveSetting("parent-setting-use-time", min.toString())
		// updateState runs here only while a break length above zero is set.
		if (breakMinutes > 0) {
			updateState()
		}
		saveSetting("parent-setting-key", "1")
	}
}
