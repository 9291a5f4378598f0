package com.pridelix.schoolbus.toast.utils

import android.widget.Toast

interface BadTokenListener {
    fun onBadTokenCaught(toast: Toast)
}
