/*
 * Runs the main screen: a navigation drawer whose picks either swap library fragments into one
 * container or start other activities, with an interstitial ad placed in front of at most every
 * third pick. onNavigationItemSelected counts picks in clickCount against adInterval. On the
 * interval pick with an ad loaded, the chosen screen opens only from the ad's callbacks, which
 * also reload the next ad. showFragment clears the back stack and then either replaces the
 * container with the dashboard or hides the current fragment and adds the new one, using its title
 * as the tag. onBackPressed steps back through the open drawer, the progress dialog, the expanded
 * panel, the back stack and the dashboard's child stack before it offers the exit dialog.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.library.AlbumsFragment;
import app.ui.library.CategorySongsFragment;
import app.ui.library.DashboardFragment;
import app.ui.library.FavoriteSongsFragment;
import app.ui.library.LocalSongsFragment;
import app.ui.library.MyPlaylistFragment;
import app.ui.listener.LoadSongsListener;
import app.ui.callback.ConsentChangeCallback;
import app.ui.task.LoadSongsTask;
import app.ui.util.ApiConstants;
import app.ui.util.CategoryController;
import app.ui.util.ConsentHelper;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.EventListener;

/**
 * EventListener from java.util is a marker interface with no methods, so implementing it adds no
 * callbacks. The drawer listener is the only interface here that has methods to implement.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, EventListener {


    /**
     * Holds the tag most recently passed to showFragment. onBackPressed changes the toolbar title
     * without updating this field.
     */
    String currentTitle = "";
    /**
     * Assigned in onCreate before loadHomeFragment runs. It is null before that point, and
     * showFragment and onBackPressed both depend on it.
     */
    FragmentManager fragmentManager;
    /**
     * Sets the status bar colour in onCreate, answers the network check that picks the startup
     * path, and is refreshed each time the consent callback fires.
     */
    CategoryController statusBarHelper;
    /**
     * Its update() runs once on either startup path: straight away when offline, or from
     * loadInitialData's onFinished when online.
     */
    ConsentHelper startupHelper;
    /**
     * clickCount starts at 1 and goes up by one on each pick until it equals adInterval. With
     * adInterval 3: the first pick takes it to 2, the second to 3, and the third finds 3 == 3,
     * tries the ad and later resets it to 1. Drawer ids that match no case leave it unchanged.
     */
    int clickCount = 1, adInterval = 3;
    /**
     * Null means no ad is ready. Only the load callbacks set it, and it is cleared on load failure
     * and in callback onAdShowedFullScreenContent.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any layout is inflated, lets ViewPump intercept
        // view inflation for every view this activity creates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Called at the end of onCreate to show a fresh dashboard. It also marks the home item as
     * checked so the drawer matches the screen.
     */
    private void loadHomeFragment() {
        showFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    /**
     * Builds a three-button dialog each time it is called. Exit closes the app's activities,
     * Cancel only dismisses the dialog, and the neutral button opens this app's store page.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder;
        // The ThemeDialog style is passed only on API 21 and above. Older devices get the
        // builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        else
            builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.exit));
        builder.setIcon(R.drawable.logo);
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // finishAffinity finishes this activity and every activity below it in the task
                // that shares its affinity. Going back from Home therefore leaves the app rather
                // than returning to an earlier screen.
                finishAffinity();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //cancel
            }
        });
        // This label is a literal string, so unlike the other buttons it is not taken from string
        // resources.
        builder.setNeutralButton("Rate app", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //rate app
                String packageName = getPackageName();
                try {
                    // The market: scheme only resolves when a store app is installed to handle it.
                    // When none is, ActivityNotFoundException is thrown and the catch opens the
                    // same page over the web.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        builder.show();

    }

    /**
     * The tag does triple duty: it is the title kept in currentTitle, the toolbar text set through
     * getSupportActionBar().setTitle, and the fragment tag. Changing a title string therefore also changes how that
     * fragment is found and labelled.
     */
    public void showFragment(Fragment fragment, String tag, FragmentManager fragmentManager) {
        currentTitle = tag;
        // popBackStack only queues a pop, so getBackStackEntryCount returns the same value on
        // every pass of this loop. With 2 entries, the loop runs twice and queues two pops, which
        // empties the stack once they execute.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        // This transaction is begun after the pops are queued, so it runs after them.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The dashboard is recognised only by its title string. Any other tag takes the second
        // path, where the tag is also passed to addToBackStack.
        if (tag.equals(getString(R.string.dashboard)))
            transaction.replace(R.id.fragment, fragment, tag);
        else {
            // The index is the back-stack count read now, while the queued pops have not yet run.
            // With an empty stack it is 0, the first fragment in the manager's list.
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            // add is used instead of replace, so the hidden fragment stays attached and keeps its
            // state underneath the new one.
            transaction.add(R.id.fragment, fragment, tag);
            // Popping this entry undoes both steps: the new fragment is removed and the hidden one
            // is shown again. onBackPressed reads this entry's name as a title.
            transaction.addToBackStack(tag);
        }

        // commit schedules the transaction and does not run it at once. The toolbar title below
        // therefore changes before the new fragment appears.
        transaction.commit();
        getSupportActionBar().setTitle(tag);
        // Collapsing an expanded sliding panel keeps the newly chosen screen from being covered.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Every case follows the same three-way pattern. Below the interval, the counter goes up and
     * the screen opens. At the interval with no ad loaded, the counter resets to 1 and the screen
     * opens. At the interval with an ad loaded, the ad is shown and the screen opens from its
     * callbacks.
     */
    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Shared by the cases that start activities. The fragment cases never use it.
        Intent i;
        switch (id) {
            case R.id.nav_home:
                // At the interval the counter resets on both branches, so a pick made while no ad
                // is loaded does not carry over and force an ad on the next pick.
                if (clickCount == adInterval) {
                    if (interstitialAd != null) {
                        // In this branch the chosen screen is not opened here. It opens only from
                        // callback onAdDismissedFullScreenContent() below, which is also the only place that resets clickCount
                        // and requests the next ad.
                        interstitialAd.show(this);

                        // All three outcomes of the ad go through this callback. A failure to show
                        // is routed into the dismissal path as well, so the screen opens in every
                        // case.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // An ad that cannot show goes on as a dismissed one: the screen
                                // opens, the counter resets and a fresh ad replaces it.
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                clickCount = 1;
                                // Once shown, the ad object is replaced by a fresh load. Callback
                                // onAdLoaded stores the new ad and callback onAdFailedToLoad clears the field, and that
                                // decides which branch the next pick at the interval takes.
                                AdRequest adRequest = new AdRequest.Builder().build();
                                // MainActivity.this is needed because inside this anonymous class
                                // a bare this would refer to the callback, not the activity.
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd loadedAd) {
                                        interstitialAd = loadedAd;
                                    }
                                });
                                DashboardFragment dashboardFragment = new DashboardFragment();
                                // The screen opens right after the load is requested, without
                                // waiting for it to finish. The pending load only affects a later
                                // interval pick.
                                showFragment(dashboardFragment, getString(R.string.dashboard), fragmentManager);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the field here means the object already shown cannot be
                                // shown again. Until the reload started on dismissal succeeds, an
                                // interval pick finds null and takes the branch that opens the
                                // screen directly.
                                interstitialAd = null;
                            }
                        });
                    } else {
                        clickCount = 1;
                        DashboardFragment dashboardFragment = new DashboardFragment();
                        showFragment(dashboardFragment, getString(R.string.dashboard), fragmentManager);
                    }
                } else {
                    // Below the interval, the counter is raised before the screen opens. From 1 it
                    // becomes 2, and the pick after that reaches the interval.
                    ++clickCount;
                    DashboardFragment dashboardFragment = new DashboardFragment();
                    showFragment(dashboardFragment, getString(R.string.dashboard), fragmentManager);
                }
                break;
            // The same pattern as home, with the all-songs category fragment as the target.
            case R.id.nav_allsongs:
                if (clickCount == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(this);

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                clickCount = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd loadedAd) {
                                        interstitialAd = loadedAd;
                                    }
                                });
                                CategorySongsFragment categorySongsFragment = new CategorySongsFragment();
                                showFragment(categorySongsFragment, getString(R.string.all_songs), fragmentManager);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    } else {
                        clickCount = 1;
                        CategorySongsFragment categorySongsFragment = new CategorySongsFragment();
                        showFragment(categorySongsFragment, getString(R.string.all_songs), fragmentManager);
                    }
                } else {
                    ++clickCount;
                    CategorySongsFragment categorySongsFragment = new CategorySongsFragment();
                    showFragment(categorySongsFragment, getString(R.string.all_songs), fragmentManager);
                }
                break;
            // The same pattern, opening the user's playlists.
            case R.id.nav_myplaylist:
                if (clickCount == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(this);

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                clickCount = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd loadedAd) {
                                        interstitialAd = loadedAd;
                                    }
                                });
                                MyPlaylistFragment myPlaylistFragment = new MyPlaylistFragment();
                                showFragment(myPlaylistFragment, getString(R.string.myplaylist), fragmentManager);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    } else {
                        clickCount = 1;
                        MyPlaylistFragment myPlaylistFragment = new MyPlaylistFragment();
                        showFragment(myPlaylistFragment, getString(R.string.myplaylist), fragmentManager);
                    }
                } else {
                    ++clickCount;
                    MyPlaylistFragment myPlaylistFragment = new MyPlaylistFragment();
                    showFragment(myPlaylistFragment, getString(R.string.myplaylist), fragmentManager);
                }
                break;
            // The same pattern, opening favourite songs.
            case R.id.nav_favourite:
                if (clickCount == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(this);

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                clickCount = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd loadedAd) {
                                        interstitialAd = loadedAd;
                                    }
                                });
                                FavoriteSongsFragment favoriteSongsFragment = new FavoriteSongsFragment();
                                showFragment(favoriteSongsFragment, getString(R.string.favourite), fragmentManager);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    } else {
                        clickCount = 1;
                        FavoriteSongsFragment favoriteSongsFragment = new FavoriteSongsFragment();
                        showFragment(favoriteSongsFragment, getString(R.string.favourite), fragmentManager);
                    }
                } else {
                    ++clickCount;
                    FavoriteSongsFragment favoriteSongsFragment = new FavoriteSongsFragment();
                    showFragment(favoriteSongsFragment, getString(R.string.favourite), fragmentManager);
                }
                break;
            // The same pattern with one difference: every path checks storage permission before
            // showing the downloads fragment. If permission is missing, no fragment is shown here,
            // and onRequestPermissionsResult opens downloads after it is granted.
            case R.id.nav_downloads:
                if (clickCount == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(this);

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                clickCount = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd loadedAd) {
                                        interstitialAd = loadedAd;
                                    }
                                });
                                // By the time this check runs, the ad has already consumed the
                                // interval pick and the counter is back at 1, whether or not the
                                // screen then opens.
                                if (checkStoragePermission()) {
                                    LocalSongsFragment localSongsFragment = new LocalSongsFragment();
                                    showFragment(localSongsFragment, getString(R.string.downloads), fragmentManager);
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    } else {
                        clickCount = 1;
                        // The counter resets even when the permission check fails and nothing is
                        // shown.
                        if (checkStoragePermission()) {
                            LocalSongsFragment localSongsFragment = new LocalSongsFragment();
                            showFragment(localSongsFragment, getString(R.string.downloads), fragmentManager);
                        }
                    }
                } else {
                    // The counter goes up before the permission check, so a pick that only
                    // triggers a permission request still counts toward the next ad.
                    ++clickCount;
                    if (checkStoragePermission()) {
                        LocalSongsFragment localSongsFragment = new LocalSongsFragment();
                        showFragment(localSongsFragment, getString(R.string.downloads), fragmentManager);
                    }
                }
                break;
            // The same pattern, opening the albums fragment.
            case R.id.nav_albums:
                if (clickCount == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(this);

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                clickCount = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd loadedAd) {
                                        interstitialAd = loadedAd;
                                    }
                                });
                                AlbumsFragment albumsFragment = new AlbumsFragment();
                                showFragment(albumsFragment, getString(R.string.albums), fragmentManager);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    } else {
                        clickCount = 1;
                        AlbumsFragment albumsFragment = new AlbumsFragment();
                        showFragment(albumsFragment, getString(R.string.albums), fragmentManager);
                    }
                } else {
                    ++clickCount;
                    AlbumsFragment albumsFragment = new AlbumsFragment();
                    showFragment(albumsFragment, getString(R.string.albums), fragmentManager);
                }
                break;
            // This case starts OfflineMusicActivity instead of a fragment, so the back stack,
            // currentTitle and the toolbar title stay unchanged.
            case R.id.nav_music_library:
                if (clickCount == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(this);

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                clickCount = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd loadedAd) {
                                        interstitialAd = loadedAd;
                                    }
                                });
                                // MainActivity.this is the context here because the callback's own
                                // this is not an activity.
                                Intent intent = new Intent(MainActivity.this, OfflineMusicActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    } else {
                        clickCount = 1;
                        i = new Intent(this, OfflineMusicActivity.class);
                        startActivity(i);
                    }
                } else {
                    ++clickCount;
                    i = new Intent(this, OfflineMusicActivity.class);
                    startActivity(i);
                }
                break;
            // The same activity-starting pattern as the music library case, opening
            // SettingActivity.
            case R.id.nav_settings:
                if (clickCount == adInterval) {
                    if (interstitialAd != null) {
                        interstitialAd.show(this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                clickCount = 1;
                                AdRequest adRequest = new AdRequest.Builder().build();
                                InterstitialAd.load(MainActivity.this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd loadedAd) {
                                        interstitialAd = loadedAd;
                                    }
                                });
                                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    } else {
                        clickCount = 1;
                        i = new Intent(this, SettingActivity.class);
                        startActivity(i);
                    }
                } else {
                    ++clickCount;
                    i = new Intent(this, SettingActivity.class);
                    startActivity(i);
                }
                break;
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Reached for every id, including the ad branch, so the drawer is already closed when the
        // user comes back from the ad.
        drawer.closeDrawer(Gravity.START);
        // Returning true tells NavigationView to show the item as the selected one.
        return true;
    }

    @Override
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions exists only from API 23, so below that nothing is requested and
            // the method still returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
            }
            // false means the caller must not open the downloads screen now. The grant callback
            // opens it later if the first permission is granted.
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED))
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else {
            // An entry exists only when showFragment has added a fragment that is not the
            // dashboard.
            if (fragmentManager.getBackStackEntryCount() != 0) {
                // The title is the name of the entry beneath the top one, or the dashboard's.
                String title = fragmentManager.getBackStackEntryCount() > 1 ? fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getName() : getString(R.string.dashboard);
                // A title of either dashboard or home is shown as Home, and the home drawer item
                // is checked again. For example, with one entry (albums), the count is 1, so the
                // title falls back to dashboard and is shown as Home. With two entries, the name
                // of entry 0 is shown.
                if (title.equals(getString(R.string.dashboard)) || title.equals(getString(R.string.home))) {
                    title = getString(R.string.home);
                    navigationView.setCheckedItem(R.id.nav_home);
                }
                getSupportActionBar().setTitle(title);
                // The default back handling pops the top entry, which removes the added fragment
                // and shows the hidden one again.
                super.onBackPressed();
            } else if (fragmentManager.findFragmentByTag(getString(R.string.dashboard)).getChildFragmentManager().getBackStackEntryCount() != 0) {
                // Home's search is on the dashboard's own back stack.
                getSupportActionBar().setTitle(getString(R.string.home));
                // The dashboard is found by the tag showFragment gave it, which is the dashboard
                // title string.
                fragmentManager.findFragmentByTag(getString(R.string.dashboard)).getChildFragmentManager().popBackStack();
            } else showExitDialog();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the view lookups below and the inherited fields such as
        // navigationView are used only after it.
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        // Inflating with a root attaches content_main's views as children of content_frame.
        getLayoutInflater().inflate(R.layout.content_main, contentFrameLayout);

        // The first ad load starts here, so an ad may be ready by the time the counter first
        // reaches adInterval. Until callback onAdLoaded fires, interstitialAd stays null.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Here this is the activity itself, because this call is not inside an anonymous class.
        InterstitialAd.load(this, getString(R.string.ads_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                interstitialAd = loadedAd;
            }
        });
        // This static flag is true from this point until onDestroy clears it.
        ApiConstants.isActivityActive = true;
        statusBarHelper = new CategoryController(this);
        statusBarHelper.setStatusBarColor(getWindow());

        // Must be set before loadHomeFragment, which passes it to showFragment.
        fragmentManager = getSupportFragmentManager();

        // Drawer picks are routed from here to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
        // Each consent change refreshes statusBarHelper through this callback.
        startupHelper = new ConsentHelper(this, new ConsentChangeCallback() {
            @Override
            public void onConsentUpdate() {
                statusBarHelper.refresh();
            }
        });

        // Online, the consent update waits until the song data has loaded. Offline, it runs at
        // once and songLoader is told the app is offline.
        if (statusBarHelper.isNetworkAvailable())
            loadInitialData();
        else {
            startupHelper.update();
            songLoader.onOffline();
        }
        // The dashboard is shown straight away on both paths, without waiting for loadInitialData
        // to finish.
        loadHomeFragment();
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared before the service check, so it is already false when the player is
        // examined.
        ApiConstants.isActivityActive = false;
        // The player service is stopped with an intent action, and only when exoPlayer exists and
        // getPlayWhenReady() returns false.
        SimpleExoPlayer player = PlayerService.exoPlayer;
        // When the player is set to play, no stop intent is sent and playback continues after the
        // activity is destroyed.
        if (player != null && !player.getPlayWhenReady()) {
            Intent i = new Intent(getApplicationContext(), PlayerService.class);
            i.setAction("action.ACTION_STOP");
            startService(i);
        }
        // super.onDestroy is called last, after the flag and the service have been dealt with.
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1, the one checkStoragePermission uses, is handled. Any other code is
        // ignored silently.
        if (requestCode == 1) {
            boolean granted = false;
            // Only the first result is read, which is WRITE_EXTERNAL_STORAGE because it is first
            // in the requested array. An empty array, which a cancelled request returns, counts as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The downloads screen is opened directly here, so this path neither raises nor
                // checks the ad counter.
                showFragment(new LocalSongsFragment(), getString(R.string.downloads), fragmentManager);
                granted = true;
            }
            if (!granted)
                Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Starts the song data download and, when it finishes, runs the consent update and tells
     * songLoader that data is ready. onCreate calls it only when the network is available.
     */
    public void loadInitialData() {
        LoadSongsTask loadSongsTask = new LoadSongsTask(new LoadSongsListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished(String status) {
                // The status argument is not read, so these two calls run after every finish.
                startupHelper.update();
                songLoader.onDataLoaded();
            }
        });
        // The task is started with ApiConstants.dataUrl, and the listener above receives its
        // result.
        loadSongsTask.execute(ApiConstants.dataUrl);
    }
}
