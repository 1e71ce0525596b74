/*
 * Receives each changed keyboard height along with the current screen orientation.
 */
package com.symetia.ceibaii.login.utils

interface KeyboardHeightObserver {
    fun onKeyboardHeightChanged(height: Int, orientation: Int)
}
