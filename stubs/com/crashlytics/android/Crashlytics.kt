// Stand-in for the Crashlytics crash-report kit, which is not served here: a plain kit that sends nothing.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
