/*
 * Keeps the app's list of games in a content provider and hands out games from it, so callers
 * never touch the table directly. A single shared instance is fetched with getInstance.
 * insertGames seeds the table once, guarded by a preference flag. initGames then loads two
 * in-memory copies: games as a snapshot of the whole table, and playedGames as a pool that
 * getAGame draws from at random without repeats until it runs dry and is reloaded. The remaining
 * methods each run one query or update keyed on the text column gameId, and getGameModelFromCursor
 * turns each cursor row into a GameDatabaseModel.
 */
package com.dalbenia.boringbutton;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class DatabaseHandler {

    /**
     * Created lazily on the first getInstance call; every later call returns this same object.
     */
    private static DatabaseHandler databaseHandler;
    /**
     * Full snapshot filled by initGames; nothing in this class changes it afterwards.
     */
    public ArrayList<GameDatabaseModel> games;
    /**
     * Pool of games not yet handed out by getAGame; entries are removed as they are drawn and the
     * pool is refilled when empty.
     */
    public ArrayList<GameDatabaseModel> playedGames;


    /**
     * Private so that the only way to get an instance is through getInstance.
     */
    private DatabaseHandler(){

    }

    /**
     * Runs two separate queries so the two lists hold separate model objects, and removing from
     * playedGames leaves games intact. Must run before getAGame, because playedGames is null until
     * it does.
     */
    public void initGames(ContentResolver contentResolver){
        games = getAllGames(contentResolver);
        playedGames = getAllGames(contentResolver);
    }

    public static DatabaseHandler getInstance(){
        if (databaseHandler == null){
            databaseHandler = new DatabaseHandler();
        }
        return databaseHandler;
    }

    /**
     * A null selection with null arguments deletes every row under the game URI. The cached games
     * and playedGames lists and the preference flag are left as they were.
     */
    public void clearAllDatabase(ContentResolver contentResolver){
        contentResolver.delete(DatabaseContentProvider.CONTENT_URI_GAME, null, null);
    }

    /**
     * Draws without replacement: with 30 games, 30 calls return each game once, and the 31st call
     * reloads the full pool first.
     */
    public GameDatabaseModel getAGame(){
        Random randNumGen = new Random();
        if (playedGames.size() == 0){
            // The refill gets its resolver from the application context, so callers don't have to
            // pass one in.
            playedGames =  getAllGames(GameApplication.getContext().getApplicationContext().getContentResolver());
        }
        // nextInt's bound is exclusive, so randNum falls in 0..size-1 and is always a valid index
        // into the pool.
        int randNum = randNumGen.nextInt(playedGames.size());
        GameDatabaseModel game = playedGames.get(randNum);
        // This calls remove(int), which removes by position, so it takes out the entry just
        // picked. The size shrinks by one each call.
        playedGames.remove(randNum);
        return game;
    }

    /**
     * The cursor must already be positioned on a row; this method reads that row and does not move
     * the cursor.
     */
    public GameDatabaseModel getGameModelFromCursor(Cursor gameCursor){
        GameDatabaseModel newGame = new GameDatabaseModel();

        // A null cursor yields a blank model rather than null, so callers can always dereference
        // the result.
        if (gameCursor == null){
            return newGame;
        }

        String gameId = gameCursor.getString(gameCursor.getColumnIndex("gameId"));
        String gameName = gameCursor.getString(gameCursor.getColumnIndex("name"));
        String gameUrl = gameCursor.getString(gameCursor.getColumnIndex("url"));
        String thumbUrl = gameCursor.getString(gameCursor.getColumnIndex("thumbUrl"));
        byte[] gameThumb = gameCursor.getBlob(gameCursor.getColumnIndex("thumb"));
        // The flag is stored as an integer, and any positive value reads as favorite.
        boolean isFavorite = gameCursor.getInt(gameCursor.getColumnIndex("isFavorite")) > 0;
        String gameCreateDate = gameCursor.getString(gameCursor.getColumnIndex("date"));
        String gameLastPlayedDate = gameCursor.getString(gameCursor.getColumnIndex("playDate"));

        newGame.gameId = gameId;
        newGame.name = gameName;
        newGame.url = gameUrl;
        newGame.thumbUrl = thumbUrl;
        // When the row has no thumbnail blob, the model keeps whatever thumb value it was
        // constructed with.
        if (gameThumb != null) {
            newGame.thumb = gameThumb;
        }
        newGame.isFavorite = isFavorite;
        newGame.createDate = gameCreateDate;
        newGame.lastPlayDate = gameLastPlayedDate;

        return newGame;
    }

    //Returns List of games in app
    public ArrayList<GameDatabaseModel> getAllGames(ContentResolver contentResolver){
        // A null cursor from the resolver yields an empty list. Each row becomes one model, in the
        // provider's default order, since no sort order is passed.
        ArrayList<GameDatabaseModel> outputGames = new ArrayList<>();

        // Fetch GameDatabaseModels from local content provider
        Cursor gameCursor = contentResolver.query(DatabaseContentProvider.CONTENT_URI_GAME, null, null, null, null);
        if (gameCursor != null) {
            while (gameCursor.moveToNext()) {
                GameDatabaseModel newGame = getGameModelFromCursor(gameCursor);
                outputGames.add(newGame);
            }
            // The cursor is closed only after the loop, because getGameModelFromCursor reads from
            // its current row.
            gameCursor.close();
        }

        return outputGames;
    }

    //Returns List of favorite games in app
    public ArrayList<GameDatabaseModel> getFavoriteGames(ContentResolver contentResolver){
        ArrayList<GameDatabaseModel> outputGames = new ArrayList<>();

        // The selection argument "1" pairs with the isFavorite=? clause, so only rows whose flag
        // equals 1 are returned.
        String[] selectionValue = {String.valueOf(1)};

        // Fetch favorite games from local content provider
        Cursor gameCursor = contentResolver.query(DatabaseContentProvider.CONTENT_URI_GAME, null, "isFavorite=?", selectionValue, null, null);
        if (gameCursor != null) {
            while (gameCursor.moveToNext()) {
                GameDatabaseModel newGame = getGameModelFromCursor(gameCursor);
                outputGames.add(newGame);
            }
            gameCursor.close();
        }

        return outputGames;
    }

    /**
     * Returns null when gameId is null or when no row matches; otherwise it returns a fresh model.
     */
    public GameDatabaseModel getGameWithId(ContentResolver contentResolver, String gameId) {
        // Fetch Game From The Local Content Resolver with game Id
        if (gameId == null) {
            return null;
        }

        String[] selectionValue = {gameId};

        // Fetch Games from local content provider
        Cursor gameCursor = contentResolver.query(DatabaseContentProvider.CONTENT_URI_GAME, null, "gameId=?", selectionValue, null, null);
        if (gameCursor != null) {
            // If several rows share the same gameId, the last one in the result is used. The
            // cursor is closed on both the match and the no-match path.
            if (gameCursor.moveToLast()){
                GameDatabaseModel game = getGameModelFromCursor(gameCursor);
                gameCursor.close();
                return game;
            }
            gameCursor.close();
        }

        return  null;
    }

    /**
     * Stamps the current time as text in a fixed-width year-first layout, so that comparing the
     * strings matches comparing the times. The pattern letter S is milliseconds, so 45 ms is
     * written with six digits as 000045.
     */
    private String getDateTime() {
        // Get the current Date and Time
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Writes only the id, name, URLs and creation date. The thumb, isFavorite and playDate columns
     * are left out, so their values come from whatever the provider stores for missing columns.
     */
    public void addNewGame(ContentResolver contentResolver, String gameId, String gameName, String gameUrl, String gameThumbUrl) {
        // Insert a new GameDatabaseModel Into The Local Content Resolver
        ContentValues values = new ContentValues();
        values.put("gameId", gameId);
        values.put("name", gameName);
        values.put("url", gameUrl);
        values.put("thumbUrl", gameThumbUrl);
        values.put("date", getDateTime());

        contentResolver.insert(DatabaseContentProvider.CONTENT_URI_GAME, values);
    }

    public void setGameThumb(ContentResolver contentResolver, String gameId, Bitmap gameThumb){
        // Set thumb for a game with id - GameId
        if(gameThumb == null){
            return;
        }

        // Encodes the bitmap to PNG bytes so it fits a blob column; PNG is lossless, so Android
        // ignores the quality argument of 0.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        gameThumb.compress(Bitmap.CompressFormat.PNG, 0, stream);
        byte[] blobImage = stream.toByteArray();

        ContentValues cv = new ContentValues();
        cv.put("thumb", blobImage);

        String[] selectionValue = {gameId};

        // Updates every row whose gameId matches; if none match, nothing changes and no row is
        // inserted.
        contentResolver.update(DatabaseContentProvider.CONTENT_URI_GAME,cv, "gameId=?", selectionValue);
    }

    public void makeGameFavorite(ContentResolver contentResolver, String gameId){
        // Make game favorite with gameId
        ContentValues cv = new ContentValues();
        // The boolean is written through ContentValues, and getGameModelFromCursor reads it back
        // as an integer greater than 0.
        cv.put("isFavorite", true);

        String[] selectionValue = {gameId};

        contentResolver.update(DatabaseContentProvider.CONTENT_URI_GAME,cv, "gameId=?", selectionValue);
    }

    public void makeGameUnFavorite(ContentResolver contentResolver, String gameId){
        // Make A game Unfavorite with gameId

        ContentValues cv = new ContentValues();
        // Writing false clears the flag, so getFavoriteGames no longer returns this game.
        cv.put("isFavorite", false);

        String[] selectionValue = {gameId};

        contentResolver.update(DatabaseContentProvider.CONTENT_URI_GAME,cv, "gameId=?", selectionValue);
    }

    /**
     * Records the current time in playDate; getLastPlayed sorts on that value, so the game moves
     * to the top of that list.
     */
    public void gamePlayed(ContentResolver contentResolver, String gameId){
        // Set a game to Played with gameId

        ContentValues cv = new ContentValues();
        cv.put("playDate", getDateTime());

        String[] selectionValue = {gameId};

        contentResolver.update(DatabaseContentProvider.CONTENT_URI_GAME,cv, "gameId=?", selectionValue);
    }

    /**
     * The sort order string also carries LIMIT 10, which caps the result at ten rows, most recent
     * playDate first, when the provider passes the string through into its SQL.
     */
    public ArrayList<GameDatabaseModel> getLastPlayed(ContentResolver contentResolver){
        ArrayList<GameDatabaseModel> outputGames = new ArrayList<>();

        // Fetch games from local content provider
        Cursor gameCursor = contentResolver.query(DatabaseContentProvider.CONTENT_URI_GAME, null, null, null, "playDate DESC LIMIT 10");
        if (gameCursor != null) {
            while (gameCursor.moveToNext()) {
                GameDatabaseModel newGame = getGameModelFromCursor(gameCursor);
                outputGames.add(newGame);
            }
            gameCursor.close();
        }

        return outputGames;
    }

    public void insertGames(ContentResolver contentResolver){
        // The preference flag makes this a one-time seed; once it is set, later calls insert
        // nothing.
        if (!PreferenceHandler.getInstance().getGamesLoaded()){
            //String gameId, String gameName, String gameUrl, String gameThumbUrl
            addNewGame(contentResolver,"1", "Bubble Shooter", "https://html5.gamedistribution.com/27673bc45d2e4b27b7cd24e422f7c257/", "https://kizicdn.com/system/static/thumbs/big_tile_thumb/1681/thumb300_bsc300.jpg?1556202836");
            addNewGame(contentResolver,"2", "Element blocks", "https://games.cdn.famobi.com/html5games/e/element-blocks/v130/?fg_domain=play.famobi.com&fg_aid=A1000-1&fg_uid=8c70b6c7-5792-4c40-b891-496eef2fb5ed&fg_pid=4638e320-4444-4514-81c4-d80a8c662371&fg_beat=895&original_ref=https%3A%2F%2Fhtml5games.com%2FGame%2FElement-Blocks%2F8c70b6c7-5792-4c40-b891-496eef2fb5ed", "https://gamegfx.spielaffe.de/images/game/1058/1058314/3829_thumbElementBlocks200x150.jpg");
            addNewGame(contentResolver,"3", "2048 Balls", "https://html5.gamedistribution.com/6ca3aa213f904b098c2057346621e436/", "https://kizicdn.com/system/static/thumbs/tile_thumb/6175/thumb150_2048-balls-kizi.jpg?1578559387");
            addNewGame(contentResolver,"4", "Heart Box", "https://html5.gamedistribution.com/830b17f1669a4372a9d08c9c27173ea9/", "https://kizicdn.com/system/static/thumbs/tile_thumb/6190/thumb150_heart-box-kizi.jpg?1579768495");
            addNewGame(contentResolver,"5", "Bomb Balls", "https://html5.gamedistribution.com/ba8a601affc24a339bfde67d23505ee5/", "https://kizicdn.com/system/static/thumbs/tile_thumb/6200/thumb150_bomb-balls-3d-kizi.jpg?1580812513");
            addNewGame(contentResolver,"6", "Halloween", "https://html5.gamedistribution.com/85065a8ddf6140eea0116148605ad8d4/", "https://kizicdn.com/system/static/thumbs/tile_thumb/6000/thumb150_mahjong-connect-halloween-kizi.jpg?1571055238");
            addNewGame(contentResolver,"7", "Snake vs Blocks", "https://html5.GameDistribution.com/36b470b1f113447696c2704c6e1bd0c2/", "https://kizicdn.com/system/static/thumbs/tile_thumb/4736/thumb150_unique_file_name.jpg?1556203701");
            addNewGame(contentResolver,"8", "Road Turn", "https://html5.gamedistribution.com/72ff30ae3b8249f6b9c028de98beb295/", "https://kizicdn.com/system/static/thumbs/tile_thumb/6110/thumb150_road-turn-kizi.jpg?1574928067");
            addNewGame(contentResolver,"9", "Glow Hockey", "https://html5.gamedistribution.com/9ab3d2024c3743159c437680368287ee/", "https://kizicdn.com/system/static/thumbs/tile_thumb/6100/thumb150_glow-hockey-kizi.jpg?1574677634");
            addNewGame(contentResolver,"10", "Fruit Master", "https://html5.gamedistribution.com/9f5952a80b13437b86a44e2011d0ac9a/", "https://kizicdn.com/system/static/thumbs/tile_thumb/5550/thumb150_9f5952a80b13437b86a44e2011d0ac9a-512x512.jpg?1556203916");
            addNewGame(contentResolver,"11", "Color Valley", "https://html5.GameDistribution.com/20b23b422e9d44d5a7bdadde40fc7b2b/", "https://kizicdn.com/system/static/thumbs/tile_thumb/5267/thumb150_20b23b422e9d44d5a7bdadde40fc7b2b.jpg?1556203795");
            addNewGame(contentResolver,"12", "Geo Dash", "https://html5.GameDistribution.com/a41ac9fe6c7042ec8765a676b92331d5/", "https://kizicdn.com/system/static/thumbs/tile_thumb/5250/thumb150_a41ac9fe6c7042ec8765a676b92331d5.jpg?1556203785");
            addNewGame(contentResolver,"13", "Pac Man", "https://html5.gamedistribution.com/210802df55454737b3ef7f901c0de8d3/", "https://kizicdn.com/system/static/thumbs/tile_thumb/6097/thumb150_pac-xon-kizi.jpg?1574249271");
            addNewGame(contentResolver,"14", "Neon Blaster", "https://html5.gamedistribution.com/af26209a9ba84436ad02b7446e0fd1cb/", "https://kizicdn.com/system/static/thumbs/tile_thumb/6023/thumb150_neon-blaster-2-kizi.jpg?1571233421");
            addNewGame(contentResolver,"15", "Jump", "https://html5.gamedistribution.com/e825195ef8274b1cb326bf5362780424/", "https://kizicdn.com/system/static/thumbs/tile_thumb/6057/thumb150_helix-jump-advanced-kizi.jpg?1573484813");
            addNewGame(contentResolver,"16", "Eggs", "https://html5.gamedistribution.com/1ab15ae75aaa4817b5a25d78d473344f/", "https://imgs2.dab3games.com/lay-eggs-game.png");
            addNewGame(contentResolver,"17", "Tiles", "https://lagged.com/api/play2/magic-tiles9/", "https://imgs2.dab3games.com/magic-tiles-game.jpg");
            // The ids are text keys, and this one is inserted out of numeric order. Nothing in
            // this class relies on the order of ids, only on each id matching exactly in gameId=?
            // lookups.
            addNewGame(contentResolver,"31", "PEBBLE BOY", "https://play.litemint.com/index.php?gameid=pebbleboy&auto=1", "https://games.litemint.com/wp-content/uploads/thumbs/custom/P/pebbleboy2.png");
            addNewGame(contentResolver,"18", "Run Ball", "https://html5.GameDistribution.com/2f7a73b50e294c9aa6e83cbf039ce3a0/", "https://kizicdn.com/system/static/thumbs/tile_thumb/5288/thumb150_2f7a73b50e294c9aa6e83cbf039ce3a0.jpg?1556203805");
            addNewGame(contentResolver,"19", "Gun Ball", "https://html5.gamedistribution.com/e12afbc0080447b1a21db75d14022987/", "https://kizicdn.com/system/static/thumbs/tile_thumb/5693/thumb150_tank.jpg?1564068078");
            addNewGame(contentResolver,"20", "Aqua Thief", "http://www.hoodamath.com/mobile/games/aqua-thief/game.html?nocheckorient=1", "https://arcade.gameznet.com.au/wp-content/uploads/2017/01/aqua-thief-1-100x100.jpg");
            addNewGame(contentResolver,"21", "Dots", "https://lagged.com/api/play2/dot-adventure2/", "https://imgs2.dab3games.com/dot-adventure-game.png");
            addNewGame(contentResolver,"22", "Swing Triangle", "https://lagged.com/api/play2/swing-triangle/", "https://imgs2.dab3games.com/swing-triangle-game.jpg");
            addNewGame(contentResolver,"23", "Cube Dash", "https://lagged.com/api/play2/cube-dash3/", "https://imgs2.dab3games.com/cube-dash-games.jpg");
            addNewGame(contentResolver,"24", "Jump Dash", "https://lagged.com/api/play2/jump-dash2/", "https://imgs2.dab3games.com/jump-dash-game.png");
            addNewGame(contentResolver,"25", "Tap Run", "https://lagged.com/api/play2/tap-touch-run2/", "https://imgs2.dab3games.com/tap-touch-run-game.png");
            addNewGame(contentResolver,"26", "Fire Road", "https://lagged.com/api/play2/fire-road2/", "https://imgs2.dab3games.com/fire-road-game.png");
            addNewGame(contentResolver,"27", "Flip Cube", "https://lagged.com/api/play2/flip-cube2/", "https://imgs2.dab3games.com/flip-cube-game.jpg");
            addNewGame(contentResolver,"28", "Line Climber", "https://lagged.com/api/play2/line-climber/", "https://imgs2.dab3games.com/line-climber-game.jpg");
            addNewGame(contentResolver,"29", "Spinner", "https://lagged.com/api/play2/fidget-spinner-master/", "https://imgs2.dab3games.com/fidget-spinner-master-game.png");
            addNewGame(contentResolver,"30", "Conquer", "https://lagged.com/live/conquer-update/", "https://imgs2.dab3games.com/conquer-game.jpg");


            // The flag is set only after every insert call above has been made.
            PreferenceHandler.getInstance().setGamesLoaded();
        }
    }
}
