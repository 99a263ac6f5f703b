// Stand-in for Fabric, which is not served here: it keeps the kits it is started with and reports
// nothing anywhere.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

object Fabric {
    val kits = mutableListOf<Kit>()

    @JvmStatic
    fun with(context: Context, vararg kits: Kit) {
        this.kits += kits
    }
}
