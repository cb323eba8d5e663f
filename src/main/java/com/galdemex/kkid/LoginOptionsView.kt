/*
 * Dimmed full-screen overlay offering two login routes, reporting the choice through
 * LoginMethodListener. The constructor inflates the layout, fills the consent hint with HTML links
 * and wires the buttons. show stores the listener and, on the UI thread, attaches the overlay or
 * brings it to the front. Each login button needs the consent checkbox ticked, then passes one
 * ChannelKind and clears the listener, so each show yields at most one choice.
 */
package com.galdemex.kkid

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

class LoginOptionsView(activity: Activity) {
    private val rootView: View
    private val agreeCheckBox: CheckBox
    private val huaweiInfoView: View
    private val hintView: TextView
    private var listener: LoginMethodListener? = null

    init {
        rootView = activity.layoutInflater.inflate(R.layout.login_options, null)

        rootView.run {
            setBackgroundColor(Color.BLACK)
            // 0x82 is 130 of 255, so the black backdrop is about half opaque.
            background.alpha = 0x82
        }
        agreeCheckBox = rootView.findViewById(R.id.login_options_ck)

        huaweiInfoView = rootView.findViewById(R.id.login_via_hw_info)
        hintView = rootView.findViewById(R.id.login_option_hint)
        var hint = "创建账号表示您已同意我们的<a href=\"https://www.appmaker.example/app-privacy_20220728.html\">《隐私政策》</a><a href=\"https://www.appmaker.example/app-protocol.html\">《用户协议》</a>和<a href=\"https://www.childapps.example/children-privacy.html\">《儿童隐私保护声明》</a>"
        // tag the privacy policy link with the platform and the escaped app name
        hint = hint.replace("app-privacy_20220728.html", "app-privacy_20220728.html#p=huawei&app=" + activity.getEscapedAppName())
        Log.d("HWID", hint)
        // Html.fromHtml turns the anchors into clickable spans, and LinkMovementMethod lets taps
        // on them open the links.
        hintView.text = Html.fromHtml(hint)

        hintView.movementMethod = LinkMovementMethod.getInstance()

        // The info panel stays hidden once acceptHuaweiInfo has stored the flag; otherwise its
        // button closes it only for this instance, since hideHuaweiInfo stores nothing.
        if (activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE).getBoolean("login_via_hw_info_showed", false)) {
            huaweiInfoView.visibility = View.GONE
        } else {
            rootView.findViewById<Button>(R.id.login_via_hw_info_btn).setOnClickListener(::hideHuaweiInfo)
        }

        rootView.findViewById<ImageButton>(R.id.login_option_quit).setOnClickListener(::dismiss)
        rootView.findViewById<ImageButton>(R.id.login_via_huawei_btn).setOnClickListener(::onHuaweiLoginClicked)

        rootView.findViewById<TextView>(R.id.login_option_hint).movementMethod = LinkMovementMethod.getInstance()

        rootView.findViewById<ImageButton>(R.id.login_by_phone_btn).setOnClickListener(::onPhoneLoginClicked)
    }

    /**
     * Reads the application label resource and HTML-escapes it, so characters such as & or quotes
     * cannot end the href early.
     */
    private fun Activity.getEscapedAppName(): String {
        val appName = this.getString(applicationInfo.labelRes)

        return TextUtils.htmlEncode(appName)
    }


    private fun onPhoneLoginClicked(v: View) {
        if (!agreeCheckBox.isChecked) {
            Toast.makeText(KaleAppManager.getInstance().getActivity(), "您必须同意隐私政策、用户协议和儿童隐私保护声明", Toast.LENGTH_SHORT).show()
            return
        }
        listener?.let {
            it.onLoginMethodSelected(ChannelKind.DEFAULT)
            listener = null
        }
    }

    private fun onHuaweiLoginClicked(v: View) {
        if (!agreeCheckBox.isChecked) {
            Toast.makeText(KaleAppManager.getInstance().getActivity(), "您必须同意隐私政策、用户协议和儿童隐私保护声明", Toast.LENGTH_SHORT).show()
            return
        }
        listener?.onLoginMethodSelected(ChannelKind.HUAWEI)
        listener = null
    }

    private fun hideHuaweiInfo(v: View) {
        huaweiInfoView.visibility = View.GONE
    }

    fun hide() = dismiss(rootView)

    /**
     * rootView must be attached, because a null parent fails the cast; clearing the listener stops
     * any later click from reporting a choice.
     */
    private fun dismiss(v: View) {
        val parent = rootView.parent as ViewGroup
        parent.removeView(rootView)
        listener = null
    }

    /**
     * Returns a lambda instead of running it, so show can hand it to runOnUiThread; each run
     * stores the shown flag, then raises an attached overlay or attaches it full size (-1 is
     * MATCH_PARENT) with the checkbox unticked.
     */
    private val Activity.acceptHuaweiInfo
        get() = {
            getSharedPreferences(packageName, Context.MODE_PRIVATE).edit()
                .putBoolean("login_via_hw_info_showed", true)
                .commit()
            if (this@LoginOptionsView.rootView.parent != null) {
                this@LoginOptionsView.rootView.parent.bringChildToFront(this@LoginOptionsView.rootView)
            } else {
                addContentView(this@LoginOptionsView.rootView, FrameLayout.LayoutParams(-1, -1))
                agreeCheckBox.isChecked = false
                Unit
            }

        }

    fun show(listener: LoginMethodListener) {
        this.listener = listener

        // The !! makes show throw when no current activity is returned.
        KaleAppManager.getInstance().getActivity()!!.run { runOnUiThread(acceptHuaweiInfo) }

    }


}
