/*
 * Shows a two-column grid of gallery items for one tap type and album id, both read from its
 * arguments in onCreate. onActivityCreated wires up swipe-to-refresh and loads page 1 through
 * getData, which replaces galleryList. The adapter's morePosts callback drives getMoreFeedData,
 * which appends the next page. Both loaders share page, canGetMoreData and galleryList, and the
 * click handler reads galleryList to open an album or the image slider.
 */
package com.zalnevik.gradsgate.library.activity.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.adapter.list.GalleryListAdapter
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.model.gallery.GalleryModel

class AlbumPhotoFragment : Fragment() {
    private var galleryListAdapter: GalleryListAdapter? = null
    /**
     * True while the last response's pagination page differs from its pageCount. It gates
     * getMoreFeedData and is copied into the adapter after each response.
     */
    private var canGetMoreData: Boolean = false
    /**
     * Set while a first-page request is pending, so a swipe refresh does not start a second one.
     */
    private var gettingFeedFirstPage = false
    /**
     * Number of the last page requested; getData resets it to 1 and getMoreFeedData raises it.
     */
    private var page = 1
    private var tabTape: MainGalleryContainerActivity.TapType =
        MainGalleryContainerActivity.TapType.ALLPHOTO
    private val galleryList = ArrayList<GalleryModel>()
    private var albumId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            tabTape = it.getSerializable(ARG_TAP_TYPE) as MainGalleryContainerActivity.TapType
            albumId = it.getString(ARG_ALBUM_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_album_photo_list, container, false)
        galleryListAdapter = GalleryListAdapter(object : GalleryListAdapter.OnItemClickListener {
            override fun onItemClick(item: GalleryModel?, index: Int) {
                // In album mode a tap reopens AlbumPhotoActivity in ALLPHOTO mode for that album's
                // id. Otherwise the slider gets the tapped index plus every loaded path in list
                // order, so the index points at the same item.
                if (tabTape == MainGalleryContainerActivity.TapType.ALBUM) {
                    val intent = Intent(activity, AlbumPhotoActivity::class.java)
                    intent.putExtra("id", item?.album_id)
                    intent.putExtra("tapType", MainGalleryContainerActivity.TapType.ALLPHOTO)
                    startActivity(intent)
                } else {
                    val intent = Intent(activity, GalleryImageSliderActivity::class.java)
                    intent.putExtra("position", index)
                    val paths = galleryList.map { it.path }
                    // putStringArrayListExtra needs an ArrayList, so the mapped list is copied
                    // into one.
                    val newPaths = ArrayList<String?>(paths.size)
                    for (path in paths) {
                        newPaths.add(path)
                    }
                    intent.putStringArrayListExtra("url", newPaths)
                    startActivity(intent)
                }
            }

            override fun morePosts(isShown: Boolean) {
                // Asks for the next page and shows the morePost indicator; a successful append
                // hides it again.
                if (isShown) {
                    getMoreFeedData()
                    view.findViewById<View>(R.id.morePost).visibility = View.VISIBLE
                } else {
                    view.findViewById<View>(R.id.morePost).visibility = View.GONE
                }
            }

        }, tabTape)
        // Two items per row.
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(
            context,
            2
        )
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = galleryListAdapter
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only under MainGalleryContainerActivity are its tab layout and view pager linked, with
        // each tab labelled from that activity's tabs list by position. Under AlbumPhotoActivity
        // the cast gives null and this step is skipped.
        val activity = activity as? MainGalleryContainerActivity
        activity?.let {
            val tabLayoutMediator = TabLayoutMediator(
                it.findViewById<TabLayout>(R.id.tablayout),
                it.findViewById<ViewPager2>(R.id.viewpager)
            ) { tab: TabLayout.Tab, position: Int ->
                tab.text = it.tabs[position]
            }
            tabLayoutMediator.attach()
        }
        view?.findViewById<LinearLayout>(R.id.errorView)?.visibility = View.GONE
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener {
            // Pulls are ignored while a first-page request is still running.
            if (!gettingFeedFirstPage) {
                getData()
            }
        }
        getData()
    }

    private fun getData() {
        view?.findViewById<LinearLayout>(R.id.errorView)?.visibility = View.GONE
        val isRefresing =
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing == true
        // The spinner is turned on here only when a swipe gesture has not already started it, as
        // on the first load.
        if (!isRefresing) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setRefreshing(
                true
            )
        }
        gettingFeedFirstPage = true

        page = 1;
        NetworkController.getInstance().galleryListRequest(
            tabTape,
            albumId ?: "",
            "1",
        ) { data, error ->
            try {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
                    if (it.isRefreshing) {
                        it.setRefreshing(false)
                    }
                }
                gettingFeedFirstPage = false
                if (error == null) {
                    // More pages exist only when pagination is present and page differs from
                    // pageCount. For example, page 1 of 3 gives true and page 3 of 3 gives false.
                    canGetMoreData = data.pagination != null &&
                        data.pagination!!.page != data.pagination!!.pageCount
                    galleryListAdapter?.canGetMoreData = canGetMoreData

                    // The list is replaced rather than appended to, so a refresh drops any pages
                    // loaded earlier.
                    galleryList.clear()

                    // ALLPHOTO takes the data list and ALBUM the albums list. Any other tap type
                    // leaves the list empty, which shows the error view.
                    if (tabTape == MainGalleryContainerActivity.TapType.ALLPHOTO) {
                        galleryList.addAll(data.data)
                    } else if (tabTape == MainGalleryContainerActivity.TapType.ALBUM) {
                        galleryList.addAll(data.albums)
                    }
                    if (galleryList.size <= 0) {
                        view?.findViewById<LinearLayout>(R.id.errorView)?.visibility = View.VISIBLE
                    }
                    galleryListAdapter?.updateItems(galleryList)
                } else {
                    view?.findViewById<LinearLayout>(R.id.errorView)?.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // Exceptions thrown while applying the response, such as from a view that is gone,
                // are only printed.
                e.printStackTrace()
            }
        }
    }

    private fun getMoreFeedData() {
        if (!canGetMoreData) {
            return
        }

        // Page is raised before the request and lowered again if it fails.
        page++

        NetworkController.getInstance().galleryListRequest(
            tabTape,
            albumId ?: "",
            "" + page,
        ) { data, error ->
            if (error == null) {
                // page is 1 here only if getData reset it while this request was pending. The
                // response belongs to the list that was replaced, so it is dropped.
                if (page == 1) {
                    return@galleryListRequest
                }

                // Unlike in getData, missing pagination compares null with null and gives false,
                // so paging stops.
                canGetMoreData = (data.pagination?.page != data.pagination?.pageCount)
                galleryListAdapter?.canGetMoreData = canGetMoreData

                // As on the first page, the tap type picks photos from data or albums from albums.
                galleryList.addAll(if (tabTape == MainGalleryContainerActivity.TapType.ALBUM) data.albums else data.data)
                view?.findViewById<View>(R.id.morePost)?.visibility = View.GONE
                // The whole grid is redrawn, because the range of appended items is not tracked.
                galleryListAdapter?.notifyDataSetChanged()
            } else if (page != 1) {
                // The failed page is asked for again on the next scroll to the end.
                page--
            }
        }
    }

    /**
     * Each time the fragment resumes under MainGalleryContainerActivity, it registers itself as
     * the pager adapter's current fragment.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainGalleryContainerActivity)?.myPagerAdapter?.setCurrentFragment(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    companion object {
        /**
         * These keys equal the intent extra names that AlbumPhotoActivity copies into the bundle,
         * so both ways of creating the fragment fill the same arguments.
         */
        const val ARG_TAP_TYPE = "tapType"
        const val ARG_ALBUM_ID = "id"

        @JvmStatic
        fun newInstance(tabType: MainGalleryContainerActivity.TapType, albumId: String?) =
            AlbumPhotoFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_TAP_TYPE, tabType)
                    putString(ARG_ALBUM_ID, albumId)
                }
            }
    }
}
