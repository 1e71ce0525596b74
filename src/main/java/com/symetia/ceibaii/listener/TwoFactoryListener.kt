/*
 * Interface reporting the two outcomes of a certification step; BaseLogin implements it.
 */
package com.symetia.ceibaii.listener

interface TwoFactoryListener {
    fun certificationSuccess()

    fun certificationFailed()
}
