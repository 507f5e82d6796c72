package com.zenlavia.packer.hook;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the components that the tests' plugin manifest names; they record their calls. */
public class PluginComponents {
    public static final List<String> events = new ArrayList<String>();

    public static class Main extends Activity {
    }

    public static class Ping extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add("receive " + intent.getAction());
        }
    }

    public static class Worker extends Service {
        @Override
        public void onCreate() {
            events.add("create " + (getBaseContext() != null) + " " + (getApplication() != null));
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            events.add("start " + startId);
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            events.add("bind");
            return new Binder();
        }

        @Override
        public boolean onUnbind(Intent intent) {
            events.add("unbind");
            return false;
        }

        @Override
        public void onDestroy() {
            events.add("destroy");
        }
    }

    public static class Data extends ContentProvider {
        @Override
        public boolean onCreate() {
            events.add("provider");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"path"});
            cursor.addRow(new Object[] {uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
