/*
 * Hosts an album or photo list screen: when the fragment in the R.id.fragment container attaches,
 * it copies the tap type and id from the launching intent into that fragment's arguments and sets
 * the gallery title.
 */
package com.zalnevik.gradsgate.library.activity.gallery

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zalnevik.gradsgate.library.R

class AlbumPhotoActivity : AppCompatActivity() {
    var tabTape = MainGalleryContainerActivity.TapType.ALLPHOTO
    var id: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_photo)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment.id == R.id.fragment) {
            // This runs before the fragment's onCreate reads its arguments. A missing tapType
            // extra makes the cast throw, while a missing id becomes an empty string.
            tabTape = intent.getSerializableExtra("tapType") as MainGalleryContainerActivity.TapType
            id = intent.getStringExtra("id") ?: ""
            val bundle = Bundle()
            bundle.putSerializable("tapType", tabTape)
            bundle.putString("id", id)
            (fragment as AlbumPhotoFragment).arguments = bundle
            title = resources.getString(R.string.gallery)
        }
    }
}
