/*
 * Checks the gallery from the More tab down to a single photo. The first tab's grid lists photos;
 * the second tab lists albums, and tapping one opens its photos, where tapping a photo opens a
 * slider at that photo. grid waits until a RecyclerView has rows and no pending layout, so counts
 * and child clicks are read only from a settled list. The slider's share button is checked to send
 * the same URL the photo intent carried.
 */
package com.zalnevik.gradsgate.library.activity.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.fragment.MoreTabTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class GalleryTest extends MoreTabTestCase {

    /**
     * Waits for at least one child and no pending layout, since before layout the children are
     * missing or at stale positions.
     */
    private static RecyclerView grid(View root) {
        RecyclerView grid = root.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getChildCount() > 0 && !grid.isLayoutRequested());
        return grid;
    }

    @Test
    public void anAlbumOpensItsPhotosAndAPhotoOpensTheSliderAtIt() {
        openMore("gallery1@example.org");
        Intent intent = tap(R.id.gallery);
        MainGalleryContainerActivity gallery = start(MainGalleryContainerActivity.class, intent);
        // The first tab's grid, inside the view pager, lists five photos.
        assertEquals(5, grid(gallery.findViewById(R.id.viewpager)).getAdapter().getItemCount());

        ((TabLayout) gallery.findViewById(R.id.tablayout)).getTabAt(1).select();
        // Idling after selecting the second tab lets the pager attach that tab's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        MainGalleryContainerActivity.MyPagerAdapter pages = gallery.getMyPagerAdapter();
        // The current fragment or its view can still be null right after the switch, so the wait
        // checks both before looking for two albums with "Alumni reunion" second.
        waitFor(() -> {
            if (pages.getCurrentFragment() == null || pages.getCurrentFragment().getView() == null) return false;
            RecyclerView albums = pages.getCurrentFragment().getView().findViewById(R.id.recyclerView);
            return albums.getChildCount() == 2
                    && "Alumni reunion".equals(((TextView) albums.getChildAt(1).findViewById(R.id.name)).getText().toString());
        });
        ((RecyclerView) pages.getCurrentFragment().getView().findViewById(R.id.recyclerView)).getChildAt(1).performClick();

        Intent albumIntent = shadowOf(gallery).getNextStartedActivity();
        AlbumPhotoActivity album = start(AlbumPhotoActivity.class, albumIntent);
        RecyclerView photos = grid(album.findViewById(R.id.fragment));
        assertEquals(2, photos.getAdapter().getItemCount());
        // Tapping the second photo of the two must open the slider at index 1 with both URLs
        // passed in the "url" list.
        photos.getChildAt(1).performClick();

        Intent sliderIntent = shadowOf(album).getNextStartedActivity();
        ArrayList<String> urls = sliderIntent.getStringArrayListExtra("url");
        assertEquals(2, urls.size());
        GalleryImageSliderActivity slider = start(GalleryImageSliderActivity.class, sliderIntent);
        assertEquals(1, ((ViewPager) slider.findViewById(R.id.view_pager)).getCurrentItem());
        // gallery photos carry no ids, so nothing offers a download
        assertEquals(View.GONE, slider.findViewById(R.id.btnDownload).getVisibility());
        // The share button starts a chooser whose wrapped intent carries the second photo's URL as
        // its data.
        slider.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(slider).getNextStartedActivity();
        assertEquals(urls.get(1), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }
}
