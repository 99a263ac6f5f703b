/*
 * Starts up the app process: it loads Joda time zone data, builds the Dagger component with an
 * AppModule wrapping this application and injects the two dispatching injectors, then starts
 * Crashlytics through Fabric. The framework pulls activity and service injectors from
 * serviceInjector and activityInjector. Both return lateinit fields, so calling them before
 * initInjector has run throws UninitializedPropertyAccessException.
 */
package com.fennovo.radio

import android.app.Activity
import android.app.Service
import androidx.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import com.fennovo.radio.di.AppModule
import com.fennovo.radio.di.DaggerAppComponent
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import dagger.android.HasServiceInjector
import io.fabric.sdk.android.Fabric
import javax.inject.Inject

class SharkRadioApplication : MultiDexApplication(), HasServiceInjector, HasActivityInjector {
  @Inject
  lateinit var dispatchingServiceInjector: DispatchingAndroidInjector<Service>

  @Inject
  lateinit var androidInjector: DispatchingAndroidInjector<Activity>

  override fun onCreate() {
    super.onCreate()
    initUtilities()
    initInjector()
    initCrashlytics()
  }

  private fun initInjector() {
    // The component is built and injected into this same instance, which fills both @Inject fields
    // in one pass.
    DaggerAppComponent.builder()
        .appModule(AppModule(this))
        .create(this)
        .inject(this)
  }

  private fun initUtilities() {
    net.danlew.android.joda.JodaTimeAndroid.init(this)
  }

  private fun initCrashlytics() {
    Fabric.with(this, Crashlytics())
  }

  override fun serviceInjector(): AndroidInjector<Service> = dispatchingServiceInjector

  override fun activityInjector(): AndroidInjector<Activity> = androidInjector
}
