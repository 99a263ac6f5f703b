/*
 * Hosts three tab pages (news, live and shows) in a view pager under an app bar, and opens on the
 * live page. onCreate sets the layout first, because both later steps use its views. It then pads
 * the app bar for the status bar and builds the adapter, which hands out the prebuilt fragments
 * and tab titles by position.
 */
package com.fennovo.radio.ui

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.fennovo.radio.R
import com.fennovo.radio.base.BaseActivity
import com.fennovo.radio.base.BaseFragment
import com.fennovo.radio.ui.live.LiveFragment
import com.fennovo.radio.ui.news.NewsFragment
import com.fennovo.radio.ui.shows.ShowsFragment
import dagger.android.AndroidInjection
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    private lateinit var pagerAdapter: MainPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        applyStatusBarPadding()
        setupViewPager()
    }

    private fun applyStatusBarPadding() {
        // A translucent status bar lets the layout draw underneath it, so the top padding of the
        // status bar's height keeps the app bar content below it.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        appBarLayout.setPadding(0, getStatusBarHeight(), 0, 0)
    }

    private fun setupViewPager() {
        val subFragments: Array<BaseFragment> = arrayOf(
            NewsFragment(),
            LiveFragment(),
            ShowsFragment()
        )

        pagerAdapter = MainPagerAdapter(subFragments)
        viewPager.adapter = pagerAdapter
        // With three pages, a limit of 2 keeps every page alive whichever one is current, even
        // from page 0, whose neighbour at index 2 is two steps away.
        viewPager.offscreenPageLimit = 2
        tabLayout.setupWithViewPager(viewPager)

        // Index 1 is the middle entry of subFragments, so the screen opens on the live tab.
        viewPager.setCurrentItem(1)
    }

    private fun getStatusBarHeight(): Int {
        // getIdentifier returns 0 when no such resource exists, so the fallback leaves the app bar
        // without extra padding.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    inner class MainPagerAdapter(private val fragments: Array<BaseFragment>) : FragmentPagerAdapter(supportFragmentManager) {
        /**
         * Titles are matched to fragments by index, so a new page needs a title at the same
         * position, or getPageTitle goes out of bounds.
         */
        private val titles: Array<String> = arrayOf(
            getString(R.string.tab_news),
            getString(R.string.tab_live),
            getString(R.string.tab_shows)
        )

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount() = fragments.size

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
