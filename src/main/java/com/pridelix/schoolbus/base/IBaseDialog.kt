/*
 * Contract that BaseDialogFragment uses to get a subclass's layout and set up its inflated views.
 */
package com.pridelix.schoolbus.base

import android.view.View

interface IBaseDialog {
    fun initViews(view: View?)
    fun bindLayout(): Int
}
