package com.dalbenia.boringbutton;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags the app keeps across starts, stored in SharedPreferences. The preferences are read on each
 * call through GameApplication, so onCreate must have run first.
 */
public class PreferenceHandler {

    private static final String PREFERENCES_NAME = "boringbutton";
    private static final String GAMES_LOADED = "gamesLoaded";

    private static PreferenceHandler preferenceHandler;

    private PreferenceHandler(){

    }

    public static PreferenceHandler getInstance(){
        if (preferenceHandler == null){
            preferenceHandler = new PreferenceHandler();
        }
        return preferenceHandler;
    }

    private SharedPreferences getPreferences(){
        return GameApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    // true once insertGames has seeded the catalogue
    public boolean getGamesLoaded(){
        return getPreferences().getBoolean(GAMES_LOADED, false);
    }

    public void setGamesLoaded(){
        getPreferences().edit().putBoolean(GAMES_LOADED, true).apply();
    }
}
