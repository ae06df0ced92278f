/*
 * Opens the game whose id arrives in the GAME_ID extra, records it as played, loads its url into a
 * WebView and lets the favorite button flip its favorite state. onCreate reads the game once
 * through DatabaseHandler and keeps it in the game field. The click handler writes the new
 * favorite state to the database first, then flips that same in-memory object. showFavorite then
 * redraws the button from it, so the image always matches the stored row without reading it again.
 */
package com.dalbenia.boringbutton;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

/**
 * Plays one game, given by its id in the GAME_ID extra, in a WebView and records the play.
 */
public class GameActivity extends Activity {

    static final String GAME_ID = "gameId";

    private GameDatabaseModel game;
    private ImageButton favoriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // The extra must name a stored game, since the next line and the WebView read its fields
        // without a null check; DataTest shows getGameWithId returns null for a null or unknown
        // id.
        game = DatabaseHandler.getInstance().getGameWithId(getContentResolver(), getIntent().getStringExtra(GAME_ID));
        // The play is recorded on opening, before the page loads, which is what puts this game
        // first in the main screen's last-played strip when that screen resumes.
        DatabaseHandler.getInstance().gamePlayed(getContentResolver(), game.gameId);

        // these are web games, so links stay in the WebView and JavaScript runs
        WebView gameWebView = findViewById(R.id.gameWebView);
        gameWebView.setWebViewClient(new WebViewClient());
        gameWebView.getSettings().setJavaScriptEnabled(true);
        gameWebView.loadUrl(game.url);

        favoriteButton = findViewById(R.id.favoriteButton);
        showFavorite();
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (game.isFavorite){
                    DatabaseHandler.getInstance().makeGameUnFavorite(getContentResolver(), game.gameId);
                }else{
                    DatabaseHandler.getInstance().makeGameFavorite(getContentResolver(), game.gameId);
                }
                // The flag is flipped only after the matching database call, so the branch above
                // always picks the opposite of what is currently stored.
                game.isFavorite = !game.isFavorite;
                showFavorite();
            }
        });
    }

    private void showFavorite(){
        // Called once at start to show the loaded state and again after each toggle.
        favoriteButton.setImageResource(game.isFavorite ? R.mipmap.favorite_btn : R.mipmap.unfavorite_btn);
    }
}
