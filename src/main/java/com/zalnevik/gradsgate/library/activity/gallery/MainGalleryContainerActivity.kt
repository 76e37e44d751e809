/*
 * Hosts a gallery with two tabs in a ViewPager2 whose swiping is turned off; the tab titles come
 * from string resources. The adapter creates an AlbumPhotoFragment for each page (all photos at 0,
 * album at 1) and records it in a list. It also keeps a weak reference to a "current" fragment
 * that callers set from outside.
 */
package com.zalnevik.gradsgate.library.activity.gallery

import android.os.Build
import android.os.Bundle

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.zalnevik.gradsgate.library.R

import java.io.Serializable
import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_main_gallery_container.*

class MainGalleryContainerActivity : AppCompatActivity() {

    var myPagerAdapter: MyPagerAdapter?=null
    var tabs = mutableListOf<String>()
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_gallery_container)
        setSupportActionBar(toolbar)
        title=resources.getString(R.string.gallery)
        // tabs drives getItemCount, so its two entries make exactly two pages.
        tabs.clear()
        tabs.add(getString(R.string.all_photos))
        tabs.add(getString(R.string.album))

        // With user input off, pages change only through code, not by swiping.
        viewpager.setUserInputEnabled(false)
        myPagerAdapter= MyPagerAdapter(this,tabs)
        viewpager.adapter=myPagerAdapter

    }

    class MyPagerAdapter(fragmentActivity: FragmentActivity, val tabs: List<String>) : FragmentStateAdapter(fragmentActivity) {

        /**
         * A WeakReference lets the fragment be collected after it is destroyed instead of being
         * kept alive by the adapter.
         */
        private var _currentPage: WeakReference<AlbumPhotoFragment>? = null
        val currentFragment: AlbumPhotoFragment?
            get() = _currentPage?.get()


        fun setCurrentFragment(value: AlbumPhotoFragment?) {
            _currentPage = WeakReference<AlbumPhotoFragment>(value)
        }
        private val _fragmentPageList: MutableList<AlbumPhotoFragment> = java.util.ArrayList()


        override fun createFragment(position: Int): Fragment {
            var fragment: AlbumPhotoFragment? = null
            when (position) {
                0 ->{
                    fragment=AlbumPhotoFragment.newInstance(TapType.ALLPHOTO,null)
                    if (!_fragmentPageList.contains(fragment))
                        _fragmentPageList.add(fragment)
                }
                1 -> {
                    fragment=AlbumPhotoFragment.newInstance(TapType.ALBUM,null)
                    if (!_fragmentPageList.contains(fragment))
                        _fragmentPageList.add(fragment)
                }
            }
            // Any position other than 0 or 1 would leave fragment null and fail the cast;
            // getItemCount returning tabs.size keeps positions within the two tabs.
            return fragment as Fragment
        }
        override fun getItemCount(): Int {
            return tabs.size
        }
    }

    // Being Serializable, these values can be carried in a Bundle or an Intent.
    enum class TapType: Serializable{
        ALLPHOTO,ALBUM
    }
}
