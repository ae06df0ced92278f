package com.dalbenia.boringbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The screens as a user runs them: MainActivity started through the manifest, then GameActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    // a PNG that the app ships, so that no thumbnail is fetched off this machine
    static final String LOCAL_PNG = "file://" + new File("src/main/res/mipmap-mdpi/favorite_btn.png").getAbsolutePath();

    private MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ContentResolver resolver = controller.get().getContentResolver();
        // the device creates Picasso's provider at start; Robolectric does so when it is resolved
        resolver.getType(Uri.parse("content://com.dalbenia.boringbutton.com.squareup.picasso"));
        ContentValues local = new ContentValues();
        local.put("thumbUrl", LOCAL_PNG);
        resolver.update(DatabaseContentProvider.CONTENT_URI_GAME, local, null, null);
        MainActivity activity = controller.start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String startedGameId(MainActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra(GameActivity.GAME_ID);
    }

    @Test
    public void startSeedsTheCatalogueOnceWithEachIdOnce() {
        MainActivity activity = startMain();
        Set<String> ids = new HashSet<>();
        for (GameDatabaseModel game : DatabaseHandler.getInstance().getAllGames(activity.getContentResolver())) {
            assertTrue(game.gameId, ids.add(game.gameId));
        }
        assertEquals(31, ids.size());
        assertEquals(31, DatabaseHandler.getInstance().games.size());

        startMain();
        assertEquals(31, DatabaseHandler.getInstance().getAllGames(activity.getContentResolver()).size());
    }

    @Test
    public void boringButtonOpensEveryGameOnceBeforeARepeat() {
        MainActivity activity = startMain();
        Set<String> drawn = new HashSet<>();
        for (int i = 0; i < 31; i++) {
            activity.findViewById(R.id.boringButton).performClick();
            assertTrue(drawn.add(startedGameId(activity)));
        }
        // the drawn list refills once every game was drawn
        activity.findViewById(R.id.boringButton).performClick();
        assertTrue(drawn.contains(startedGameId(activity)));
    }

    @Test
    public void gameScreenPlaysTheGameAndTogglesFavorite() {
        GameActivity activity = playGame("25");
        ContentResolver resolver = activity.getContentResolver();
        GameDatabaseModel game = DatabaseHandler.getInstance().getGameWithId(resolver, "25");
        assertEquals(game.url, shadowOf((WebView) activity.findViewById(R.id.gameWebView)).getLastLoadedUrl());
        assertNotNull(game.lastPlayDate);
        assertFalse(game.isFavorite);

        activity.findViewById(R.id.favoriteButton).performClick();
        assertTrue(DatabaseHandler.getInstance().getGameWithId(resolver, "25").isFavorite);
        activity.findViewById(R.id.favoriteButton).performClick();
        assertFalse(DatabaseHandler.getInstance().getGameWithId(resolver, "25").isFavorite);
    }

    private GameActivity playGame(String gameId) {
        if (!PreferenceHandler.getInstance().getGamesLoaded()) {
            startMain();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(GameActivity.GAME_ID, gameId);
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    @Test
    public void mainScreenShowsPlayedAndFavoriteGamesAndOpensThem() {
        MainActivity activity = startMain();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        playGame("7").findViewById(R.id.favoriteButton).performClick();
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView lastPlayed = main.get().findViewById(R.id.lastPlayedRecyclerView);
        assertEquals("7", ((HorizontalAdapter) lastPlayed.getAdapter()).getItem(0).gameId);
        RecyclerView favorites = main.get().findViewById(R.id.favoritesRecyclerView);
        assertEquals(1, favorites.getAdapter().getItemCount());
        FavoriteAdapter.ViewHolder row = (FavoriteAdapter.ViewHolder) favorites.findViewHolderForAdapterPosition(0);
        assertEquals("Snake vs Blocks", row.gameTitleText.getText().toString());

        row.itemView.performClick();
        assertEquals("7", startedGameId(main.get()));

        // the row's toggle un-favorites the game, and a second tap makes it favorite again
        row.favImage.performClick();
        assertTrue(DatabaseHandler.getInstance().getFavoriteGames(activity.getContentResolver()).isEmpty());
        row.favImage.performClick();
        assertEquals(1, DatabaseHandler.getInstance().getFavoriteGames(activity.getContentResolver()).size());
    }

    @Test
    public void rowsLoadTheirThumbnailsStoreThemAndShowStoredOnes() throws InterruptedException {
        MainActivity activity = startMain();
        String firstId = ((HorizontalAdapter) ((RecyclerView) activity.findViewById(R.id.lastPlayedRecyclerView)).getAdapter()).getItem(0).gameId;
        waitFor(() -> DatabaseHandler.getInstance().getGameWithId(activity.getContentResolver(), firstId).thumb != null);
        RecyclerView loaded = activity.findViewById(R.id.lastPlayedRecyclerView);
        assertNotNull(((HorizontalAdapter.ViewHolder) loaded.findViewHolderForAdapterPosition(0)).gameImage.getDrawable());

        // the next start shows the stored bytes, with no load
        MainActivity next = startMain();
        RecyclerView strip = next.findViewById(R.id.lastPlayedRecyclerView);
        assertNotNull(((HorizontalAdapter) strip.getAdapter()).getItem(0).thumb);
        ImageView image = ((HorizontalAdapter.ViewHolder) strip.findViewHolderForAdapterPosition(0)).gameImage;
        assertNotNull(image.getDrawable());
    }
}
