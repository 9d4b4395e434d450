/*
 * Builds the local library screen inside BaseActivity's content frame, with the drawer locked shut
 * and the toolbar showing an up arrow. A four-page ViewPager, fed by an anonymous
 * FragmentPagerAdapter over one titles array, supplies the songs, albums, artists and playlists
 * fragments. The TabLayout is wired to the pager last, so its tabs are built from the adapter's
 * page titles.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.library.AlbumsFragment2;
import app.ui.library.ArtistsFragment;
import app.ui.library.PlaylistsFragment;
import app.ui.library.SongsByCategoryFragment;
import app.ui.util.CategoryController;

import com.google.android.material.tabs.TabLayout;

/**
 * The music library on the device: tabs of local songs, albums, artists and offline playlists.
 * The pages take the pager's visibility hint (albums and artists load when first shown), so the
 * adapter keeps the old setUserVisibleHint behaviour.
 */
public class OfflineMusicActivity extends BaseActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first, because content_frame, drawerLayout and toolbar come from
        // BaseActivity's layout; this screen's own layout is inflated into that frame.
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_offline_music, frameLayout);
        // Locked closed so a swipe cannot open the navigation drawer on this sub-screen; the up
        // arrow is the only way out besides back.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        new CategoryController(this).setStatusBarColor(getWindow());

        toolbar.setTitle(getString(R.string.music_library));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        // The array's order sets both the tab labels and the page order; getItem's switch must
        // follow the same order, so reordering one means reordering the other.
        final String[] titles = {getString(R.string.songs), getString(R.string.albums),
                getString(R.string.offline_artists), getString(R.string.offline_playlists)};
        viewPager = findViewById(R.id.vp_offline);
        // All pages stay alive, so a page picked from the tabs already has its view when its
        // visibility hint arrives (a hint before the view loads nothing).
        viewPager.setOffscreenPageLimit(titles.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 1:
                        return AlbumsFragment2.newInstance(position);
                    case 2:
                        return ArtistsFragment.newInstance(position);
                    case 3:
                        return PlaylistsFragment.newInstance(position);
                    // Position 0, and any index outside 1 to 3, gives the songs page.
                    default:
                        return SongsByCategoryFragment.newInstance(position);
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabLayout = findViewById(R.id.tab_offline);
        // Called after setAdapter, so the tabs are created from getCount and getPageTitle, which
        // gives four tabs titled from the array.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key, and returning true stops any further
        // handling of the item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
