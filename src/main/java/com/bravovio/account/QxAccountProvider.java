/*
 * Serves a single SQLite table, "account", to other components through the ContentProvider
 * interface, under an authority built from the app's package name. Query, insert, update and
 * delete each pass the URI through matchUri, which accepts only the bare path "account". Any other
 * URI, including one with a row id appended, throws IllegalArgumentException. Calls with an
 * accepted URI go straight to the database that the nested helper creates and seeds with one row.
 * getType reports no MIME type.
 */
package com.bravovio.account;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class QxAccountProvider extends ContentProvider
{
    /**
     * Built on the first matchUri call and then shared by every instance, since it is static, so
     * it keeps the authority of the package that first called it.
     */
    private static UriMatcher uriMatcher;

    private AccountDatabaseHelper dbHelper;

    /**
     * For a package "com.example" this yields "com.example.qxaccountcontentprovider".
     */
    private static String authorityFor( String packageName )
    {
        return packageName + ".qxaccountcontentprovider";
    }

    public static Uri accountUri( String packageName )
    {
        String authority = authorityFor( packageName );

        return Uri.parse( "content://" + authority ).buildUpon().appendPath( "account" ).build();
    }

    @Override
    public String getType( Uri uri )
    {
        return null;
    }

    @Override
    public int delete( Uri uri, String selection, String[] selectionArgs )
    {
        int match = matchUri( getContext(), uri );
        switch ( match )
        {
            case 100:
            {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Returns the number of rows removed; with a null selection SQLiteDatabase.delete
                // removes every row.
                return db.delete( "account", selection, selectionArgs );
            }
            default:
            {
                throw new IllegalArgumentException( "Unknown URI:" + uri );
            }
        }
    }

    @Override
    public Uri insert( Uri uri, ContentValues values )
    {
        int match = matchUri( getContext(), uri );
        switch ( match )
        {
            case 100:
            {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // SQLiteDatabase.insert returns -1 when the row is not written.
                long id = db.insert( "account", null, values );
                // Only a positive id counts as success, so an id of 0 falls through to the
                // SQLException as well. A row id of 5 returns .../account/5.
                if ( id > 0 )
                {
                    return ContentUris.withAppendedId( accountUri( getContext().getPackageName() ), id );
                }
            }
            // Reached only after a failed insert, so control moves to the SQLException below
            // instead of returning null.
            break;

            default:
            {
                throw new IllegalArgumentException( "Unknown URI:" + uri );
            }
        }

        throw new SQLException( "Failed to insert row into " + uri );
    }

    @Override
    public boolean onCreate()
    {
        // Constructing the helper does not open the file; the database is created or opened on the
        // first getReadableDatabase or getWritableDatabase call.
        dbHelper = new AccountDatabaseHelper( getContext() );
        return true;
    }

    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
    {
        int match = matchUri( getContext(), uri );
        switch ( match )
        {
            case 100:
            {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // No grouping or having clause is passed, and the caller owns and must close the
                // returned cursor.
                return db.query( "account", projection, selection, selectionArgs, null, null, sortOrder );
            }
            default:
            {
                throw new IllegalArgumentException( "Unknown URI:" + uri );
            }
        }
    }

    @Override
    public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
    {

        int match = matchUri( getContext(), uri );
        switch ( match )
        {
            case 100:
            {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Returns the count of rows changed, which is 0 when the selection matches
                // nothing.
                return db.update( "account", values, selection, selectionArgs );
            }

            default:
            {
                throw new IllegalArgumentException( "Unknown URI:" + uri );
            }
        }
    }

    private static int matchUri( Context context, Uri uri )
    {
        if ( uriMatcher == null )
        {
            uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
            uriMatcher.addURI( authorityFor( context.getPackageName() ), "account", 100 );
            return uriMatcher.match( uri );
        }

        return uriMatcher.match( uri );
    }

    /**
     * Owns the schema for version 1 of "account.db"; a higher version number in the constructor
     * would trigger onUpgrade.
     */
    private static class AccountDatabaseHelper extends SQLiteOpenHelper
    {
        AccountDatabaseHelper( Context context )
        {
            super( context, "account.db", null, 1 );
        }

        @Override
        public void onCreate( SQLiteDatabase db )
        {
            // _id has TEXT affinity, so the integer 1 inserted below is stored as the text '1'.
            db.execSQL( "CREATE TABLE account(" + " _id TEXT PRIMARY KEY," + " name TEXT NOT NULL" + " );" );
            // Seeds exactly one row when the file is first created, so a query on a new install
            // already returns a row.
            db.execSQL( "INSERT INTO account (_id, name) VALUES (1, '');" );
        }

        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
        {
            // Discards every stored row, then rebuilds the table and its seed row by reusing
            // onCreate.
            db.execSQL( "DROP TABLE IF EXISTS account" );
            onCreate( db );
        }
    }
}
