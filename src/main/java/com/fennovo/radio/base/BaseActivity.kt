/*
 * Activities that extend this get fragmentInjector set by injection, and BaseFragment casts its
 * host to this type to inject itself through it.
 */
package com.fennovo.radio.base

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import dagger.android.DispatchingAndroidInjector
import javax.inject.Inject

/**
 * Holds the injector that the activity's fragments are injected through.
 */
abstract class BaseActivity : AppCompatActivity() {
    @Inject
    lateinit var fragmentInjector: DispatchingAndroidInjector<Fragment>
}
