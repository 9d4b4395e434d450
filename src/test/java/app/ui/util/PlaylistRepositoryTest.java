/*
 * Runs PlaylistRepository against the Robolectric application's storage, with a fresh repository
 * for each test, and checks it only through its public calls. Songs come from TestHost with title,
 * url and image built from the id. ids() reduces a result to its ids, so order and duplicates show
 * up in one string. Offline and online playlists, and the two recent lists, are kept apart by the
 * boolean that each call takes.
 */
package app.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import com.SolriTor.Music.FreeAll.MusicCountry.TestHost;

import app.ui.model.Playlist;
import app.ui.model.Song;

@RunWith(RobolectricTestRunner.class)
public class PlaylistRepositoryTest {

    PlaylistRepository repo;

    @Before
    public void setUp() {
        repo = new PlaylistRepository(RuntimeEnvironment.getApplication());
    }

    static Song song(String id) {
        return TestHost.song(id, "title" + id, "url" + id, "img" + id);
    }

    static ArrayList<String> ids(ArrayList<Song> songs) {
        ArrayList<String> ids = new ArrayList<>();
        for (Song s : songs) ids.add(s.getId());
        return ids;
    }

    @Test
    public void playlistHoldsItsSongsAndKindsStayApart() {
        // createPlaylist returns the playlists of that kind after the insert, in creation order,
        // so the first playlist of each kind sits at index 0.
        ArrayList<Playlist> offline = repo.createPlaylist("Road", false);
        ArrayList<Playlist> online = repo.createPlaylist("Web", true);
        assertEquals(1, offline.size());
        assertEquals("Road", offline.get(0).getName());
        assertEquals("Web", online.get(0).getName());
        String pid = offline.get(0).getId();

        repo.addToPlaylist(song("1"), pid, false);
        repo.addToPlaylist(song("2"), pid, false);
        // Adding a song that is already in the playlist is ignored, which leaves [1, 2].
        repo.addToPlaylist(song("1"), pid, false);
        repo.addToPlaylist(song("3"), online.get(0).getId(), true);

        ArrayList<Song> songs = repo.getPlaylistSongs(pid, false);
        assertEquals("[1, 2]", ids(songs).toString());
        assertEquals("url2", songs.get(1).getUrl());
        assertEquals("[3]", ids(repo.getPlaylistSongs(online.get(0).getId(), true)).toString());
        // Asking for the same id as online finds nothing, so the kind flag must match as well as
        // the id.
        assertTrue(repo.getPlaylistSongs(pid, true).isEmpty());
        // the newest song's image is the cover, unused places are "0"
        assertEquals("[0, 0, img1, img2]", repo.getPlaylists(false).get(0).getDetails().toString());
        assertEquals("img2", repo.getPlaylists(false).get(0).getImage());
        assertEquals(1, repo.getPlaylists(true).size());
    }

    @Test
    public void removeAndDeleteTakeEffect() {
        String offline = repo.createPlaylist("Road", false).get(0).getId();
        String online = repo.createPlaylist("Web", true).get(0).getId();
        // The third call returns both offline playlists, Road then Evening.
        String other = repo.createPlaylist("Evening", false).get(1).getId();
        repo.addToPlaylist(song("1"), offline, false);
        repo.addToPlaylist(song("2"), offline, false);
        repo.addToPlaylist(song("1"), online, true);
        repo.addToPlaylist(song("1"), other, false);

        // the song leaves that playlist alone
        repo.removeFromPlaylist("1", offline, false);
        assertEquals("[2]", ids(repo.getPlaylistSongs(offline, false)).toString());
        assertEquals("[1]", ids(repo.getPlaylistSongs(online, true)).toString());
        assertEquals("[1]", ids(repo.getPlaylistSongs(other, false)).toString());

        repo.deletePlaylist(offline, false);
        assertEquals(1, repo.getPlaylists(false).size());
        // Deleting a playlist also removes its songs, while the online playlist stays as it was.
        assertTrue(repo.getPlaylistSongs(offline, false).isEmpty());
        assertEquals(1, repo.getPlaylists(true).size());
    }

    @Test
    public void recentIsNewestFirstAndFavouritesFollowTheMark() {
        repo.addToRecent(song("1"), false);
        repo.addToRecent(song("2"), false);
        repo.addToRecent(song("1"), false);
        repo.addToRecent(song("9"), true);
        // Adding song 1 again moves it to the front instead of listing it twice.
        assertEquals("[1, 2]", ids(repo.getRecentSongs(false)).toString());
        assertEquals("[9]", ids(repo.getRecentSongs(true)).toString());

        assertFalse(repo.isFavourite("5"));
        repo.addToFavourite(song("5"));
        // Marking the same song a second time adds no duplicate, and favourites keep the order in
        // which they were added.
        repo.addToFavourite(song("5"));
        repo.addToFavourite(song("6"));
        assertTrue(repo.isFavourite("5"));
        assertEquals("[5, 6]", ids(repo.getFavouriteSongs()).toString());
        repo.removeFromFavourite("5");
        assertFalse(repo.isFavourite("5"));
        assertEquals("[6]", ids(repo.getFavouriteSongs()).toString());
    }
}
