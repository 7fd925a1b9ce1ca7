package alrovik.naatcollection.c;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Access to the bundled SQLite file "download_db_naat", which holds downloads, playlists and
 * playlist songs. open must be called before any query, insert, update or delete, or the database
 * field is still null.
 */
public class PlaylistDatabase {
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private SQLiteDatabase database;
    private final Context context;
    private DatabaseHelper helper;
    public String idColumn,
            songNameColumn,
            songNoColumn,
            downloadIdColumn,
            tempNameColumn,
            playlistIdColumn,
            playlistNameColumn,
            playlistRefColumn,
            songIdColumn,
            songTitleColumn,
            songPathColumn,
            songDurationColumn;
    private String downloadsTable,
            playlistsTable,
            playlistSongsTable;

    public PlaylistDatabase(Context context) {
        this.context = context;
        helper = new DatabaseHelper(this.context);
        prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        this.idColumn = "_id";
        this.songNameColumn="song_name";
        this.songNoColumn="song_no";
        this.downloadIdColumn="download_id";
        this.tempNameColumn="temp_name";
        this.playlistIdColumn="p_id";
        this.playlistNameColumn="p_name";
        this.songIdColumn="song_id";
        this.playlistRefColumn="playlist_id";
        // songTitleColumn and songNameColumn are both "song_name"; one refers to the
        // playlist-songs table and the other to the downloads table.
        this.songTitleColumn="song_name";
        this.songPathColumn="song_path";
        this.songDurationColumn="song_durration";
        this.downloadsTable="tbl_downloads";
        this.playlistsTable="playlists";
        this.playlistSongsTable="playlists_songs";
    }

    /**
     * Treats the database as present only if it can be opened read-only; any SQLiteException
     * counts as absent.
     */
    private boolean databaseExists() {
        SQLiteDatabase db = null;

        try {
            String databasePath = context.getDatabasePath("download_db_naat").getPath();
            db = SQLiteDatabase.openDatabase(databasePath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {

        }

        if (db != null) {

            db.close();

        }

        return db != null;
    }
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1 with empty create and upgrade hooks: the schema comes from the file copied
            // out of assets, never from these callbacks.
            super(context, "download_db_naat", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            //in app creates db here but in our case we use db already created and stored in assests folder
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            //leaving this blank for now
        }
    }
    //insert downloads
    public long insertDownload(int downloadId, int songNo, String name, String tempName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(this.downloadIdColumn, downloadId);
        initialValues.put(this.songNoColumn, songNo);
        initialValues.put(this.songNameColumn, name);
        initialValues.put(this.tempNameColumn, tempName);
        return database.insert(this.downloadsTable, null, initialValues);
    }
    //playlist songs
    public long insertPlaylistSong(int playlistId, String songName, String songPath, String songDuration){
        ContentValues initialValues = new ContentValues();
        initialValues.put(this.playlistRefColumn, playlistId);//1
        initialValues.put(this.songTitleColumn, songName);//2
        initialValues.put(this.songPathColumn, songPath);//3
        initialValues.put(this.songDurationColumn, songDuration);//4
        return database.insert(this.playlistSongsTable, null, initialValues);
    }
    //insert playlist
    public long insertPlaylist(String playlistName){
        ContentValues initialValues = new ContentValues();
        initialValues.put(this.playlistNameColumn, playlistName);//1
        return database.insert(this.playlistsTable, null, initialValues);
    }
    //get playlist songs
    public Cursor getPlaylistSongs(int playlistId)
    {
        // The id is concatenated into the where clause; it is an int, so only a number can end up
        // there.
        String selection=this.playlistRefColumn+" = "+playlistId;
        return this.database.query(this.playlistSongsTable, new String[] {this.songIdColumn,this.playlistRefColumn, this.songTitleColumn,this.songPathColumn,this.songDurationColumn  }, selection, null,null, null, null, null);
    }
    //open db
    public PlaylistDatabase open() {
        this.database = helper.getWritableDatabase();
        return this;
    }
    // Deletes single playlist songs
    public boolean deletePlaylistSong(int playlistId, String songName) {
        // LIKE without wildcards matches the exact name, ignoring ASCII letter case; '%' or '_' in
        // songName still act as wildcards.
        return database.delete(this.playlistSongsTable, this.playlistRefColumn+"="+playlistId+" AND "+this.songTitleColumn+" Like? ", new String[] {songName}) > 0;
    }
    //delete downloads
    public boolean deleteDownload(String column,long id) {
        // The caller decides which column is matched against id.
        return database.delete(this.downloadsTable, column+"="+id, null) > 0;
    }
    //rename playlist
    public boolean renamePlaylist( String newName, String oldName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(this.playlistNameColumn, newName);
        return database.update(this.playlistsTable, initialValues, this.playlistNameColumn+" = ? ", new String[] {oldName})>0;
    }
    //get by name
    public Cursor getPlaylistByName(String name) {
        String selection=this.playlistNameColumn+" = ? ";
        return this.database.query(this.playlistsTable, new String[] {this.playlistIdColumn, this.playlistNameColumn }, selection, new String[] {name},null, null, null, null);
    }
    //close db
    public void close() {
        // Closing the helper closes the shared connection; the database field still points at it,
        // so open must be called again before further use.
        this.helper.close();
    }
    //Deletes all playlist songs
    public boolean deletePlaylistSongs(int id) {
        return database.delete(this.playlistSongsTable, this.playlistRefColumn+"="+id, null) > 0;
    }
    /**
     * If a database file already exists, it is overwritten from assets only once, recorded by the
     * "data_base" preference, so later runs keep the user's playlists. If no file exists, the
     * helper first creates an empty one, which is then overwritten.
     */
    public void copyDatabaseIfNeeded() throws IOException {
        if (databaseExists()) {
            if(!prefs.contains("data_base")) {
                copyDatabase();
                prefsEditor.putBoolean("data_base", true);
                prefsEditor.commit();
            }
        } else {

            // By calling this method and empty database will be created into the default system path of
            // your application so we are gonna be able to overwrite that database with our database.
            this.helper.getWritableDatabase();

            try {

                copyDatabase();

            } catch (IOException e) {

                // A failed first copy is turned into an Error, since the app has no schema without
                // the copied file.
                throw new Error("Error copying database");

            }
        }
    }
    public boolean deletePlaylist(String name) {
        return database.delete(this.playlistsTable, this.playlistNameColumn+" = ? ", new String[] {name}) > 0;
    }
    /**
     * Closes the helper's connection, then overwrites the database file byte for byte with the
     * asset of the same name. If an exception is thrown partway, the streams are not closed.
     */
    public void copyDatabase() throws IOException {
        this.helper.close();

        //Open your local db as the input stream
        // Path to the just created empty db

        String outFileName = context.getDatabasePath("download_db_naat").getPath();
        InputStream myInput = context.getAssets().open(
                "download_db_naat");

        // Open the empty db as the output stream

        OutputStream myOutput = new FileOutputStream(outFileName);

        // Transfer bytes from the inputfile to the
        // outputfile

        byte[] buffer = new byte[1024];

        int length;

        // read returns -1 at end of stream; a 0 from read would also end the loop.
        while ((length = myInput.read(buffer)) > 0) {

            myOutput.write(buffer, 0, length);

        }

        // Close the streams

        myOutput.flush();

        myOutput.close();

        myInput.close();

    }

    //get all playlists
    public Cursor getAllPlaylists()
    {
        // Columns are p_id then p_name, so callers read the id at index 0 and the name at index 1.
        return this.database.query(this.playlistsTable, new String[] {this.playlistIdColumn, this.playlistNameColumn }, null, null,null, null, null);
    }
    // Return all downloads
    public Cursor getAllDownloads() {
        return database.query(this.downloadsTable, new String[] {this.idColumn, this.downloadIdColumn,
                        this.songNoColumn, this.songNameColumn, this.tempNameColumn},
                null,null,null, null, null);
    }
}
