/*
 * Plain holder for one game row, filled by DatabaseHandler from a cursor.
 */
package com.dalbenia.boringbutton;

public class GameDatabaseModel {
    String name, url, thumbUrl, gameId, createDate, lastPlayDate;
    byte[] thumb;
    Boolean isFavorite;
}
