/*
 * Runs the two screens under Robolectric as a user would, and checks what they store and show.
 * startMain creates MainActivity, which seeds the catalogue, and rewrites every game's thumbnail
 * url to a packaged PNG. Only then does it start, resume and show the activity and drain the main
 * looper, so the lists bind with local images. playGame seeds through startMain when needed and
 * launches GameActivity for one id. startedGameId reads the intent an activity started, and
 * waitFor polls a condition while advancing the looper clock, for the thumbnail loads that finish
 * off the main thread.
 */
package com.dalbenia.boringbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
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
        // create() runs onCreate, which seeds the table, so the thumbnail rewrite below must come
        // after it and before resume builds the adapters.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ContentResolver resolver = controller.get().getContentResolver();
        // the device creates Picasso's provider at start; Robolectric does so when it is resolved
        resolver.getType(Uri.parse("content://com.dalbenia.boringbutton.com.squareup.picasso"));
        ContentValues local = new ContentValues();
        // a new query each start, so that no row finds its image already in Picasso's memory cache
        local.put("thumbUrl", LOCAL_PNG + "?" + System.nanoTime());
        // A null selection rewrites the thumbUrl of every row.
        resolver.update(DatabaseContentProvider.CONTENT_URI_GAME, local, null, null);
        // visible() attaches the window so the RecyclerViews lay out and their view holders exist.
        MainActivity activity = controller.start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds of real time and the same of looper
        // time, before the final assertion fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Picasso hands loads back in batches after a delay, timed on Robolectric's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String startedGameId(MainActivity activity) {
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra(GameActivity.GAME_ID);
    }

    @Test
    public void startSeedsTheCatalogueOnceWithEachIdOnce() {
        MainActivity activity = startMain();
        Set<String> ids = new HashSet<>();
        for (GameDatabaseModel game : DatabaseHandler.getInstance().getAllGames(activity.getContentResolver())) {
            // HashSet.add returns false on a repeat, and the failing id is the assertion's
            // message.
            assertTrue(game.gameId, ids.add(game.gameId));
        }
        assertEquals(31, ids.size());
        // The handler's in-memory games list holds the same 31 games as the table.
        assertEquals(31, DatabaseHandler.getInstance().games.size());

        // A second start must not add rows, as the seeded flag is already set.
        startMain();
        assertEquals(31, DatabaseHandler.getInstance().getAllGames(activity.getContentResolver()).size());
    }

    @Test
    public void boringButtonOpensEveryGameOnceBeforeARepeat() {
        MainActivity activity = startMain();
        Set<String> drawn = new HashSet<>();
        for (int i = 0; i < 31; i++) {
            activity.findViewById(R.id.boringButton).performClick();
            // Over 31 clicks every started id is new, so the draw covers the whole catalogue
            // without repeats.
            assertTrue(drawn.add(startedGameId(activity)));
        }
        // the drawn list refills once every game was drawn
        activity.findViewById(R.id.boringButton).performClick();
        // The 32nd id can only be one already drawn, since all 31 were drawn before it.
        assertTrue(drawn.contains(startedGameId(activity)));
    }

    @Test
    public void gameScreenPlaysTheGameAndTogglesFavorite() {
        GameActivity activity = playGame("25");
        ContentResolver resolver = activity.getContentResolver();
        GameDatabaseModel game = DatabaseHandler.getInstance().getGameWithId(resolver, "25");
        // The WebView loaded the game's url, and opening the game set its play date.
        assertEquals(game.url, shadowOf((WebView) activity.findViewById(R.id.gameWebView)).getLastLoadedUrl());
        assertNotNull(game.lastPlayDate);
        assertFalse(game.isFavorite);

        activity.findViewById(R.id.favoriteButton).performClick();
        // Each tap is checked against a fresh read from the database, not against the screen's
        // in-memory copy.
        assertTrue(DatabaseHandler.getInstance().getGameWithId(resolver, "25").isFavorite);
        activity.findViewById(R.id.favoriteButton).performClick();
        assertFalse(DatabaseHandler.getInstance().getGameWithId(resolver, "25").isFavorite);
    }

    private GameActivity playGame(String gameId) {
        // The preference tells whether a main screen already seeded the catalogue in this test.
        if (!PreferenceHandler.getInstance().getGamesLoaded()) {
            startMain();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(GameActivity.GAME_ID, gameId);
        // setup() takes the activity through create, start, resume and visible, so onCreate has
        // loaded the page and wired the button.
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    @Test
    public void mainScreenShowsPlayedAndFavoriteGamesAndOpensThem() {
        MainActivity activity = startMain();
        // This second main screen is the one paused and resumed below, so its lists are rebuilt
        // after game 7 is played and favorited.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        playGame("7").findViewById(R.id.favoriteButton).performClick();
        // Resuming runs onResume again, which rebuilds both adapters from the database.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView lastPlayed = main.get().findViewById(R.id.lastPlayedRecyclerView);
        // Game 7 is the latest play, so it heads the strip.
        assertEquals("7", ((HorizontalAdapter) lastPlayed.getAdapter()).getItem(0).gameId);
        RecyclerView favorites = main.get().findViewById(R.id.favoritesRecyclerView);
        assertEquals(1, favorites.getAdapter().getItemCount());
        FavoriteAdapter.ViewHolder row = (FavoriteAdapter.ViewHolder) favorites.findViewHolderForAdapterPosition(0);
        // Game 7's title shows in the only favorite row.
        assertEquals("Snake vs Blocks", row.gameTitleText.getText().toString());

        row.itemView.performClick();
        assertEquals("7", startedGameId(main.get()));

        // the row's toggle un-favorites the game, and a second tap makes it favorite again
        row.favImage.performClick();
        assertTrue(DatabaseHandler.getInstance().getFavoriteGames(activity.getContentResolver()).isEmpty());
        row.favImage.performClick();
        assertEquals(1, DatabaseHandler.getInstance().getFavoriteGames(activity.getContentResolver()).size());

        // a tap while the strip is being reset, before its next layout, opens nothing
        lastPlayed.getAdapter().notifyDataSetChanged();
        lastPlayed.getChildAt(0).performClick();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void rowsLoadTheirThumbnailsStoreThemAndShowStoredOnes() throws InterruptedException {
        MainActivity activity = startMain();
        RecyclerView loaded = activity.findViewById(R.id.lastPlayedRecyclerView);
        String firstId = ((HorizontalAdapter) loaded.getAdapter()).getItem(0).gameId;
        // the loads still run while a collection passes
        System.gc();
        waitFor(() -> DatabaseHandler.getInstance().getGameWithId(activity.getContentResolver(), firstId).thumb != null);
        // Once the bytes are stored, the strip's first row shows a drawable.
        assertNotNull(((HorizontalAdapter.ViewHolder) loaded.findViewHolderForAdapterPosition(0)).gameImage.getDrawable());

        // the next start shows the stored bytes, with no load
        MainActivity next = startMain();
        RecyclerView strip = next.findViewById(R.id.lastPlayedRecyclerView);
        // The adapter item built on this start already carries the stored bytes, and its image
        // shows without waiting.
        assertNotNull(((HorizontalAdapter) strip.getAdapter()).getItem(0).thumb);
        ImageView image = ((HorizontalAdapter.ViewHolder) strip.findViewHolderForAdapterPosition(0)).gameImage;
        assertNotNull(image.getDrawable());
    }

    @Test
    public void aRecycledRowShowsOnlyItsNewGame() throws InterruptedException {
        MainActivity activity = startMain();
        // The first game has only a url to load and is a favorite, while the second has stored 3×3
        // PNG bytes, no url and is not a favorite.
        GameDatabaseModel loading = new GameDatabaseModel();
        loading.gameId = "1";
        loading.thumbUrl = "file://" + new File("src/main/res/mipmap-mdpi/unfavorite_btn.png").getAbsolutePath();
        loading.isFavorite = true;
        GameDatabaseModel stored = new GameDatabaseModel();
        stored.gameId = "2";
        stored.isFavorite = false;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, png);
        stored.thumb = png.toByteArray();
        List<GameDatabaseModel> games = Arrays.asList(loading, stored);
        ViewGroup parent = activity.findViewById(R.id.favoritesRecyclerView);

        FavoriteAdapter favorites = new FavoriteAdapter(activity, games);
        // The holders are created and bound by hand, so the binding order is exact and no layout
        // pass steps in.
        FavoriteAdapter.ViewHolder row = favorites.onCreateViewHolder(parent, 0);
        HorizontalAdapter strip = new HorizontalAdapter(activity, games);
        HorizontalAdapter.ViewHolder item = strip.onCreateViewHolder(parent, 0);
        // each row starts a load for the first game, then is bound to the second before it lands
        favorites.onBindViewHolder(row, 0);
        strip.onBindViewHolder(item, 0);
        favorites.onBindViewHolder(row, 1);
        strip.onBindViewHolder(item, 1);
        // Half a second of real time gives the first game's load the chance to land on the reused
        // row.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);

        // A width of 3 shows the second game's stored image stayed in place, not the first game's
        // loaded PNG.
        assertEquals(3, ((BitmapDrawable) row.gameImage.getDrawable()).getBitmap().getWidth());
        assertEquals(3, ((BitmapDrawable) item.gameImage.getDrawable()).getBitmap().getWidth());
        // The favorite toggle shows the second game's unfavorite state rather than keeping the
        // first game's favorite image.
        assertEquals(R.mipmap.unfavorite_btn, shadowOf(row.favImage.getDrawable()).getCreatedFromResId());
    }
}
