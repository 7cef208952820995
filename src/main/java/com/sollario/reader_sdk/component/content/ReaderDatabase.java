package com.sollario.reader_sdk.component.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader SDK's own store: editions, their pages and articles, and bookmarks. Each object is
 * kept as JSON with its class name, so it comes back as the class it went in as.
 */
public class ReaderDatabase extends SQLiteOpenHelper {
    public static final String NAME = "reader_sdk.db";
    private static final int VERSION = 1;

    static final String EDITIONS = "editions";
    static final String PAGES = "pages";
    static final String ARTICLES = "articles";
    static final String BOOKMARKS = "bookmarks";

    private static ReaderDatabase sInstance;

    private final Gson mGson = new Gson();

    private final Context mContext;

    /** The store of this app; a new app (a new Application) opens its own. */
    public static synchronized ReaderDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance != null && sInstance.mContext != appContext) {
            sInstance.close();
            sInstance = null;
        }
        if (sInstance == null) sInstance = new ReaderDatabase(appContext);
        return sInstance;
    }

    private ReaderDatabase(Context context) {
        super(context, NAME, null, VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + EDITIONS + " (guid TEXT PRIMARY KEY, pub_guid TEXT, page_type TEXT, downloaded INTEGER NOT NULL DEFAULT 0, last_modified INTEGER NOT NULL DEFAULT 0, class_name TEXT NOT NULL, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + PAGES + " (edition_guid TEXT NOT NULL, page_guid TEXT NOT NULL, kind TEXT NOT NULL, position INTEGER NOT NULL, class_name TEXT NOT NULL, json TEXT NOT NULL, PRIMARY KEY (edition_guid, page_guid, kind))");
        db.execSQL("CREATE TABLE " + ARTICLES + " (article_guid TEXT PRIMARY KEY, edition_guid TEXT, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + BOOKMARKS + " (page_guid TEXT PRIMARY KEY, edition_guid TEXT, created INTEGER NOT NULL, class_name TEXT NOT NULL, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Gson getGson() {
        return mGson;
    }

    /** A row's object, rebuilt as the class it was stored as; null when that class is gone. */
    Object fromRow(String className, String json) {
        try {
            return mGson.fromJson(json, Class.forName(className));
        } catch (ClassNotFoundException | RuntimeException e) {
            return null;
        }
    }

    ContentValues objectValues(Object object) {
        ContentValues values = new ContentValues();
        values.put("class_name", object.getClass().getName());
        values.put("json", mGson.toJson(object));
        return values;
    }

    /** The objects of a query whose columns are class_name, json. */
    List<Object> objects(Cursor cursor) {
        List<Object> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Object object = fromRow(cursor.getString(0), cursor.getString(1));
                if (object != null) result.add(object);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
