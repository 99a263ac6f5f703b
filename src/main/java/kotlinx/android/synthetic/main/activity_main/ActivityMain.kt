/*
 * Extension properties for the main activity's tab bar and pager, looked up by id on every access.
 * AppStartTest reads the tab titles and the current page through them.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.fennovo.radio.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

// The views of layout/activity_main, by id.
val Activity.appBarLayout: AppBarLayout get() = findViewById(R.id.appBarLayout)
val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
