/*
 * Declares one callback that hands an implementer the affected Toast instance.
 */
package com.symetia.ceibaii.toast.utils

import android.widget.Toast

interface BadTokenListener {
    fun onBadTokenCaught(toast: Toast)
}
