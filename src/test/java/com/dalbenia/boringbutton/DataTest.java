/*
 * Exercises the games content provider and DatabaseHandler under Robolectric, going through the
 * application's real ContentResolver rather than calling the provider directly. The first two
 * tests cover the provider's raw insert, update, query and delete, and what it refuses. The last
 * two go through the handler singleton: id lookup, favorites, clearing, the seed-once rule and the
 * last-played list. The exact counts asserted assume each test begins with an empty games table.
 */
package com.dalbenia.boringbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The content provider and DatabaseHandler, reached through the app's ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final DatabaseHandler handler = DatabaseHandler.getInstance();
    private static final Uri GAMES = DatabaseContentProvider.CONTENT_URI_GAME;

    /**
     * Wraps a single id as selection arguments for a "gameId=?" clause.
     */
    private static String[] id(String gameId) {
        return new String[]{gameId};
    }

    @Test
    public void providerInsertsQueriesUpdatesAndDeletes() {
        ContentValues values = new ContentValues();
        values.put("gameId", "g1");
        values.put("name", "One");
        Uri row = resolver.insert(GAMES, values);
        // The returned row Uri is the games URL followed by a slash and the new row's key.
        assertTrue(row.toString().startsWith(DatabaseContentProvider.URL_GAME + "/"));

        ContentValues renamed = new ContentValues();
        renamed.put("name", "Uno");
        // update returns the number of rows changed, 1 here because only g1 matches.
        assertEquals(1, resolver.update(GAMES, renamed, "gameId=?", id("g1")));
        try (Cursor cursor = resolver.query(GAMES, null, "gameId=?", id("g1"), null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Uno", cursor.getString(cursor.getColumnIndex("name")));
        }

        assertEquals(1, resolver.delete(GAMES, "gameId=?", id("g1")));
        // An unfiltered query with no rows left shows the table held only g1.
        try (Cursor cursor = resolver.query(GAMES, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void providerRefusesARowWithoutIdAndAnUnmatchedUri() {
        ContentValues noId = new ContentValues();
        noId.put("name", "nameless");
        // A row with no gameId is refused by throwing SQLException, not by returning a null Uri.
        assertThrows(SQLException.class, () -> resolver.insert(GAMES, noId));

        // Appending a path segment yields a Uri the provider does not match, so update and delete
        // throw instead of touching rows.
        Uri unmatched = Uri.withAppendedPath(GAMES, "5");
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unmatched, noId, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unmatched, null, null));
    }

    @Test
    public void handlerFindsFavoritesAndClearsGames() {
        handler.insertGames(resolver);
        // The seeded catalogue has id 17 named Tiles, while a null or unknown id yields null
        // rather than an exception.
        assertEquals("Tiles", handler.getGameWithId(resolver, "17").name);
        assertNull(handler.getGameWithId(resolver, null));
        assertNull(handler.getGameWithId(resolver, "99"));

        handler.makeGameFavorite(resolver, "17");
        handler.makeGameFavorite(resolver, "3");
        // Favoriting 17 and 3 and then unfavoriting 3 must leave exactly one favorite, game 17.
        handler.makeGameUnFavorite(resolver, "3");
        assertEquals(1, handler.getFavoriteGames(resolver).size());
        assertEquals("17", handler.getFavoriteGames(resolver).get(0).gameId);

        handler.clearAllDatabase(resolver);
        assertTrue(handler.getAllGames(resolver).isEmpty());
        // the catalogue is not seeded again once it was
        handler.insertGames(resolver);
        assertTrue(handler.getAllGames(resolver).isEmpty());
    }

    @Test
    public void lastPlayedHasAtMostTenTheLatestFirst() throws InterruptedException {
        handler.insertGames(resolver);
        handler.gamePlayed(resolver, "25");
        // The pause gives the two plays different timestamps, so their order in the last-played
        // list is fixed.
        Thread.sleep(5);
        handler.gamePlayed(resolver, "2");
        // The list holds ten games although only two were played: 2 then 25, newest first,
        // followed by unplayed games whose lastPlayDate is null.
        assertEquals(10, handler.getLastPlayed(resolver).size());
        assertEquals("2", handler.getLastPlayed(resolver).get(0).gameId);
        assertEquals("25", handler.getLastPlayed(resolver).get(1).gameId);
        assertNull(handler.getLastPlayed(resolver).get(2).lastPlayDate);
    }
}
