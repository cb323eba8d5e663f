/*
 * Shows a full-screen, half-transparent overlay that asks a random arithmetic question with four
 * answer buttons and stays until the right one is tapped. A correct tap removes the overlay and
 * calls KaleAppManager.onMiniParentVerified, while a wrong tap draws a new question. show must be
 * called to attach the overlay and create the first question, and generateQuestion resolves the
 * buttons through the activity held by the weak reference, so that activity must still be alive.
 */
package com.galdemex.kkid

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.galdemex.analytics.KaleAnalyticsManager
import java.lang.ref.WeakReference
import java.util.ArrayList

class ParentVerifyDialog(activity: Activity) {
	val activityRef: WeakReference<Activity?>
	val rootView: View
	val closeButton: ImageButton
	val questionText: TextView
	val answerText: TextView
	var answer: String = ""
	var closable: Boolean = false
	var attempts = 0

	init {
		rootView = activity.layoutInflater.inflate(R.layout.parent_verify, null)
		rootView.setBackgroundColor(Color.BLACK)
		// 0x80 of 255 gives a black backdrop at about half opacity.
		rootView.background.alpha = 0x80

		closeButton = rootView.findViewById(R.id.close_verify)
		closeButton.setOnClickListener { view: View -> onCloseClicked(view) }
		questionText = rootView.findViewById(R.id.q_txt)
		answerText = rootView.findViewById(R.id.ans_txt)
		activityRef = WeakReference(activity)
		// The four buttons are found by the resource names option1 to option4 and all share one
		// click handler.
		for (i in 1..4) {
			val btnId = activity.resources.getIdentifier("option$i", "id", activity.packageName)
			val optionBtn: Button = rootView.findViewById(btnId)
			optionBtn.setOnClickListener { view -> onAnswerClicked(view) }
		}
	}

	fun generateQuestion() {
		// Ranges keep every answer between 2 (1×1+1) and 65 (8×7+9), inside the 0..99 range used
		// for the wrong options.
		val base: Int = (1..8).random()
		val factor: Int = (1..7).random()
		val addend: Int = (1..9).random()
		val answerChoice: Int = (1..10).random()
		val answer: Int
		// Values 6 to 10 pick the multiplication form, about half the time. Example: base 3,
		// factor 4, addend 5 gives "3 × 4 + 5 = " with answer 17, or "12 ÷ 4 + 5 = " with answer
		// 8. The dividend is base × factor, so the division is always exact.
		if (answerChoice > 5) {
			questionText.text = "$base × $factor + $addend = "
			answer = base * factor + addend
		} else {
			questionText.text = "${base * factor} ÷ $factor + $addend = "
			answer = base + addend
		}
		this.answer = answer.toString()
		answerText.text = ""

		val candidates = ArrayList<Int>()
		candidates.add(answer)
		// 4 answers
		while (candidates.size < 4) {
			val candidate: Int = (0..99).random()
			if (candidate in candidates) continue
			candidates.add(candidate)
		}

		// Each button takes a random remaining candidate, which is then removed, so the four
		// values are shuffled and each appears once.
		for (i in 1..4) {
			val randomIdx: Int = (0 until candidates.size).random()
			val btnId =
				activityRef.get()!!.resources.getIdentifier("option$i", "id", activityRef.get()!!.packageName)
			val optionBtn: Button = rootView.findViewById(btnId)
			optionBtn.text = "${candidates[randomIdx]}"
			candidates.removeAt(randomIdx)
		}
	}

	/**
	 * @param closable shows the close button when true; the first setting is not closable
	 */
	fun show(closable: Boolean) {
		// attempts restarts at zero on every show, so the logged count covers only this showing.
		this.closable = closable
		attempts = 0
		closeButton.visibility = if (closable) View.VISIBLE else View.GONE
		// An overlay that is still attached is raised rather than added twice. A new one is added
		// to the activity returned by KaleAppManager, which may differ from the activity given to
		// the constructor.
		if (rootView.parent != null) {
			rootView.parent.bringChildToFront(rootView)
		} else {
			// fill parent
			KaleAppManager.getInstance().getActivity()!!.addContentView(
				rootView, FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT
				)
			)
		}
		generateQuestion()
	}

	/**
	 * Closing only detaches the overlay and does not count as verified.
	 */
	private fun onCloseClicked(view: View) {
		val parent = rootView.parent as ViewGroup
		parent.removeView(rootView)
	}

	/**
	 * The tapped button's label is compared as text with the stored answer string. attempts
	 * includes the correct tap, so a right answer on the second tap logs "first_verify2", and this
	 * is logged only when the dialog is not closable.
	 */
	private fun onAnswerClicked(view: View) {
		val button = view as Button
		val ans = button.text.toString()
		attempts++
		if (ans == answer) {
			// close verify dialog
			if (!closable) KaleAnalyticsManager.getInstance().logEvent("first_verify$attempts")
			val parent = rootView.parent as ViewGroup
			parent.removeView(rootView)
			KaleAppManager.getInstance().onMiniParentVerified()
		} else {
			generateQuestion()
		}
	}
}
