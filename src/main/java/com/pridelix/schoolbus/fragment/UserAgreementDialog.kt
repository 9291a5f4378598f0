/*
 * Modal agreement prompt that the user leaves only by agreeing. Agreeing stores the consent flag
 * through SharedPreferencesUtil, posts MsgEvent.AgreedUserAgreement on the default EventBus, and
 * dismisses. The bottom text ends with a blue link that opens UserAgreementDetail. onKey, attached
 * in onCreateView, consumes back and home key presses. The base class already blocks cancelling
 * and outside touches.
 */
package com.pridelix.schoolbus.fragment

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.pridelix.schoolbus.R
import com.pridelix.schoolbus.UserAgreementDetail
import com.pridelix.schoolbus.base.BaseDialogFragment
import com.pridelix.schoolbus.utils.LogManager
import com.pridelix.schoolbus.utils.SharedPreferencesUtil
import com.symetia.basemapsdk.MsgEvent

import org.greenrobot.eventbus.EventBus

class UserAgreementDialog:BaseDialogFragment(), DialogInterface.OnKeyListener {
    override fun onStart() {
        super.onStart()
        // This runs after the base onStart and replaces its full-screen size. The width is four
        // fifths of the screen (1080 px gives 864) and the height wraps the content.
        val width = resources.displayMetrics.widthPixels * 4f / 5
        dialog?.window?.setLayout(width.toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun initViews(view: View?) {
        view?.findViewById<TextView>(R.id.btn_agreement_agree)?.setOnClickListener {
            SharedPreferencesUtil.getInstance().setAgreedUserPrivacy(true)
            EventBus.getDefault().post(MsgEvent.AgreedUserAgreement())
            dismiss()
        }
        val userPrivacyString = SpannableString(getString(R.string.tv_user_agreement_bottom_user_privacy))
        userPrivacyString.setSpan(object:ClickableSpan(){
            override fun onClick(widget: View) {
                LogManager.d("userPrivacyString","onClick")
                activity?.startActivity(Intent(activity, UserAgreementDetail::class.java))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.BLUE
            }
        },0,userPrivacyString.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The plain text is set first and the span appended after it, so the link ends the
        // sentence. LinkMovementMethod is required for the ClickableSpan to receive taps.
        view?.findViewById<TextView>(R.id.tv_user_agreement_bottom)?.text = getString(R.string.tv_user_agreement_bottom)
        view?.findViewById<TextView>(R.id.tv_user_agreement_bottom)?.append(userPrivacyString)
        view?.findViewById<TextView>(R.id.tv_user_agreement_bottom)?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View? {
        // DialogFragment builds the dialog before onCreateView runs, so the listener attaches to
        // the dialog from onCreateDialog.
        dialog?.setOnKeyListener(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun bindLayout(): Int = R.layout.user_argreement_dialog

    override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Returning true consumes the event, so back and home never dismiss the dialog; any other
        // key gets default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
    }

}
