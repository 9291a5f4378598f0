/*
 * Base for dialogs that fill the screen, cannot be cancelled by the user, and are built from a
 * subclass layout. onCreateDialog inflates the layout id from bindLayout and wraps it in a Dialog
 * styled with DialogStyle. It then passes the inflated view to initViews for subclasses to wire
 * up, and onStart stretches the window to match its parent. show removes this fragment before
 * adding it again. EventBus registration is exposed as helpers that subclasses call themselves.
 */
package com.pridelix.schoolbus.base

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.pridelix.schoolbus.R
import com.pridelix.schoolbus.utils.LogManager

import org.greenrobot.eventbus.EventBus

abstract class BaseDialogFragment : DialogFragment(), IBaseDialog {
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Removing this fragment first lets show be called while it is already added. An
            // exception from either step is only logged, and only when it has a message, so the
            // dialog then stays hidden.
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.message?.let { LogManager.e("show", it) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = context?.let { Dialog(it,R.style.DialogStyle) }
        val view = LayoutInflater.from(context).inflate(bindLayout(), null)
        dialog?.setContentView(view)
        // The dialog ignores back presses and outside touches, so it closes only when code
        // dismisses it.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        initViews(view)
        // An attached context is required; without one the dialog stays null and this assertion
        // throws NullPointerException.
        return dialog!!
    }

    private inline fun <reified T> Activity.startActivity(bundle: Bundle) {
        this.startActivity(Intent(this@BaseDialogFragment.context, T::class.java).also {
            it.putExtras(bundle)
        })
    }

    private inline fun <reified T> Activity.startActivity() {
        this.startActivity(Intent(this@BaseDialogFragment.context, T::class.java))
    }

    fun registerEventBus() {
        // EventBus throws when an already registered subscriber registers again, so both checks
        // turn repeated calls into no-ops.
        if (EventBus.getDefault().isRegistered(this)) return
        EventBus.getDefault().register(this)
    }

    fun unRegisterEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) return
        EventBus.getDefault().unregister(this)
    }

}
