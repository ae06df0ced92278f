/*
 * Runs the main screen: seeds and prepares the game catalogue, gives the boring button a game to
 * open, and fills the last-played strip and the favorites list. onCreate calls insertGames before
 * initGames and sets fixed layout managers on both lists. Adapters are built in onResume from
 * fresh queries, so they pick up plays and favorites recorded while GameActivity was on top. The
 * boring button and both adapters all open a game through onItemClickModel, which starts
 * GameActivity with just the game's id.
 */
package com.dalbenia.boringbutton;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The main screen: the boring button, the recently played strip and the favorites list.
 */
public class MainActivity extends Activity implements FavoriteAdapter.ItemClickListener, HorizontalAdapter.ItemClickListener {

    private RecyclerView lastPlayedRecyclerView;
    private RecyclerView favoritesRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // insertGames fills the catalogue only on the first start; DataTest shows it adds nothing
        // once that was done, so favorites and play dates survive later starts.
        DatabaseHandler.getInstance().insertGames(getContentResolver());
        DatabaseHandler.getInstance().initGames(getContentResolver());

        findViewById(R.id.boringButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ScreensTest shows getAGame hands out each of the 31 games once before repeating
                // any.
                onItemClickModel(DatabaseHandler.getInstance().getAGame());
            }
        });

        // Layout managers are set once here; onResume only swaps the adapters.
        lastPlayedRecyclerView = findViewById(R.id.lastPlayedRecyclerView);
        lastPlayedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        favoritesRecyclerView = findViewById(R.id.favoritesRecyclerView);
        favoritesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    // the lists are set again whenever the screen comes back, so a game just played or favorited shows
    @Override
    protected void onResume() {
        super.onResume();
        HorizontalAdapter horizontalAdapter = new HorizontalAdapter(this, DatabaseHandler.getInstance().getLastPlayed(getContentResolver()));
        horizontalAdapter.setClickListener(this);
        lastPlayedRecyclerView.setAdapter(horizontalAdapter);

        FavoriteAdapter favoriteAdapter = new FavoriteAdapter(this, DatabaseHandler.getInstance().getFavoriteGames(getContentResolver()));
        favoriteAdapter.setClickListener(this);
        favoritesRecyclerView.setAdapter(favoriteAdapter);
    }

    /**
     * Rows open games through onItemClickModel, so a plain position click does nothing on this
     * screen.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    // opens the game to play
    @Override
    public void onItemClickModel(GameDatabaseModel game) {
        Intent intent = new Intent(this, GameActivity.class);
        // Only the id is passed, so GameActivity reads the row itself and sees its current
        // favorite state.
        intent.putExtra(GameActivity.GAME_ID, game.gameId);
        startActivity(intent);
    }
}
