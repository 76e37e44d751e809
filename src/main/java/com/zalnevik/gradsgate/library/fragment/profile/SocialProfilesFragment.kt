/*
 * Shows four network icons for one profile's social links and opens each non-empty link in a
 * Chrome Custom Tab when its icon is tapped. The profile can be assigned before or after the
 * fragment is attached. Its setter redraws only while the fragment is added. Otherwise
 * onActivityCreated does the first fill once the view exists. All icon state comes from fillData,
 * which looks up each icon by id on every call instead of caching the views.
 */
package com.zalnevik.gradsgate.library.fragment.profile

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.model.Profile

class SocialProfilesFragment : Fragment() {
    /**
     * Holds the profile whose links drive the icons; null means no profile, which disables all
     * four icons.
     */
    var socialProfile: Profile.SocialProfile? = null
        set(value) {
            field = value
            // Before the fragment is added there is no view to update, so the fill is left to
            // onActivityCreated.
            if (isAdded) fillData()
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_social_profiles, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The layout is inflated by now, so the findViewById lookups in fillData can find the
        // icons.
        fillData()
    }

    /**
     * Walks the profile's links and, for each recognised network, enables or disables its icon and
     * installs a tap handler. Icons whose network has no entry in the list are not touched and
     * keep whatever state an earlier call gave them. If a network appears twice, the later entry
     * wins, because both the enabled flag and the click listener are overwritten. Every view
     * access goes through view?, so a call with no view does nothing.
     */
    fun fillData() {
        if (socialProfile != null) {
            // Expects socialLinks to be non-null whenever socialProfile is set.
            for (link in socialProfile!!.socialLinks!!) {
                // Names are matched exactly and case-sensitively, and any other name is skipped.
                // For example, "Facebook" would leave the icon unchanged.
                when (link.socialName) {
                    "facebook" -> {
                        // An empty URL marks the network as absent: the icon is disabled and no
                        // new listener is attached.
                        if (link.url == "") {
                            view?.findViewById<ImageView?>(R.id.facebookImageView)?.isEnabled = false
                        } else {
                            view?.findViewById<ImageView?>(R.id.facebookImageView)?.isEnabled = true
                            // The lambda captures this link, so a tap opens the URL that was
                            // current at the last fillData call.
                            view?.findViewById<ImageView?>(R.id.facebookImageView)?.setOnClickListener {
                                val intentBuilder = CustomTabsIntent.Builder()
                                intentBuilder.setShowTitle(true)
                                // The URL bar is hidden as the page scrolls, and a default share
                                // item is added to the tab's menu.
                                intentBuilder.enableUrlBarHiding()
                                intentBuilder.addDefaultShareMenuItem()
                                // The context is read at tap time, so the fragment must still be
                                // attached when the icon is tapped.
                                intentBuilder.setToolbarColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                                val customTabsIntent = intentBuilder.build()
                                try {
                                    // A link that no app can open is dropped, for every network.
                                    customTabsIntent.launchUrl(context!!, Uri.parse(link.url))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    "twitter" -> {
                        // Same handling as the facebook branch, applied to the twitter icon.
                        if (link.url == "") {
                            view?.findViewById<ImageView?>(R.id.twitterImageView)?.isEnabled = false
                        } else {
                            view?.findViewById<ImageView?>(R.id.twitterImageView)?.isEnabled = true
                            view?.findViewById<ImageView?>(R.id.twitterImageView)?.setOnClickListener {
                                val intentBuilder = CustomTabsIntent.Builder()
                                intentBuilder.setShowTitle(true)
                                intentBuilder.enableUrlBarHiding()
                                intentBuilder.addDefaultShareMenuItem()
                                intentBuilder.setToolbarColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                                val customTabsIntent = intentBuilder.build()
                                try {
                                    customTabsIntent.launchUrl(context!!, Uri.parse(link.url))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    "linkedin" -> {
                        // Same handling as the facebook branch, applied to the linkedInImageView
                        // icon.
                        if (link.url == "") {
                            view?.findViewById<ImageView?>(R.id.linkedInImageView)?.isEnabled = false
                        } else {
                            view?.findViewById<ImageView?>(R.id.linkedInImageView)?.isEnabled = true
                            view?.findViewById<ImageView?>(R.id.linkedInImageView)?.setOnClickListener {
                                val intentBuilder = CustomTabsIntent.Builder()
                                intentBuilder.setShowTitle(true)
                                intentBuilder.enableUrlBarHiding()
                                intentBuilder.addDefaultShareMenuItem()
                                intentBuilder.setToolbarColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                                val customTabsIntent = intentBuilder.build()
                                try {
                                    customTabsIntent.launchUrl(context!!, Uri.parse(link.url))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    "youtube" -> {
                        // Same handling as the facebook branch, applied to the youtube icon.
                        if (link.url == "") {
                            view?.findViewById<ImageView?>(R.id.youtubeImageView)?.isEnabled = false
                        } else {
                            view?.findViewById<ImageView?>(R.id.youtubeImageView)?.isEnabled = true
                            view?.findViewById<ImageView?>(R.id.youtubeImageView)?.setOnClickListener {
                                val intentBuilder = CustomTabsIntent.Builder()
                                intentBuilder.setShowTitle(true)
                                intentBuilder.enableUrlBarHiding()
                                intentBuilder.addDefaultShareMenuItem()
                                intentBuilder.setToolbarColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                                val customTabsIntent = intentBuilder.build()
                                try {
                                    customTabsIntent.launchUrl(context!!, Uri.parse(link.url))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // With no profile every icon is disabled. Any listeners set earlier stay attached, but
            // a disabled icon does not respond to taps.
            view?.findViewById<ImageView?>(R.id.facebookImageView)?.isEnabled = false
            view?.findViewById<ImageView?>(R.id.linkedInImageView)?.isEnabled = false
            view?.findViewById<ImageView?>(R.id.youtubeImageView)?.isEnabled = false
            view?.findViewById<ImageView?>(R.id.twitterImageView)?.isEnabled = false
        }
    }
}
