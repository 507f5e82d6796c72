/*
 * Declares the content-provider callbacks an implementation must supply: onCreate receives the
 * hosting ContentProvider, and the other methods share its query, getType, insert, delete and
 * update signatures, so calls can be passed on unchanged.
 */
package com.zenlavia.packer.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public interface ProxyProvider {
    public boolean onCreate(ContentProvider c);
    public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder);
    public String getType(Uri uri);
    public Uri insert(Uri uri, ContentValues values);
    public int delete(Uri uri, String selection, String[] selectionArgs);
    public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs);
}
