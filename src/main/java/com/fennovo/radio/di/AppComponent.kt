/*
 * The app-wide Dagger graph. AppModule supplies the context, the singleton API service and the
 * details presenter, and InjectorsModule makes an injector for each activity, service and fragment
 * listed. BaseActivity's fragmentInjector can inject only the fragments listed here.
 */
package com.fennovo.radio.di

import com.fennovo.radio.SharkRadioApplication
import com.fennovo.radio.fcm.PushFirebaseMessagingService
import com.fennovo.radio.ui.MainActivity
import com.fennovo.radio.ui.SplashActivity
import com.fennovo.radio.ui.details.DetailsActivity
import com.fennovo.radio.ui.live.LiveFragment
import com.fennovo.radio.ui.news.NewsFragment
import com.fennovo.radio.ui.shows.ShowsFragment
import dagger.Component
import dagger.Module
import dagger.android.AndroidInjectionModule
import dagger.android.AndroidInjector
import dagger.android.ContributesAndroidInjector
import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidInjectionModule::class, AppModule::class, InjectorsModule::class])
interface AppComponent : AndroidInjector<SharkRadioApplication> {

    @Component.Builder
    abstract class Builder : AndroidInjector.Builder<SharkRadioApplication>() {
        /**
         * AppModule takes the Application in its constructor, so Dagger cannot create it itself,
         * and it has to be passed here before build.
         */
        abstract fun appModule(appModule: AppModule): Builder
    }
}

@Module
abstract class InjectorsModule {
    @ContributesAndroidInjector
    abstract fun splashActivity(): SplashActivity

    @ContributesAndroidInjector
    abstract fun mainActivity(): MainActivity

    @ContributesAndroidInjector
    abstract fun detailsActivity(): DetailsActivity

    @ContributesAndroidInjector
    abstract fun pushFirebaseMessagingService(): PushFirebaseMessagingService

    @ContributesAndroidInjector
    abstract fun newsFragment(): NewsFragment

    @ContributesAndroidInjector
    abstract fun liveFragment(): LiveFragment

    @ContributesAndroidInjector
    abstract fun showsFragment(): ShowsFragment
}
