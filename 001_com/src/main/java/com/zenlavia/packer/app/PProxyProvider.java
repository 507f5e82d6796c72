/*
 * Manifest-level ContentProvider that forwards queries, inserts, updates, deletes and type lookups
 * to the ProxyProvider supplied by the plugin frame. onCreate first initialises PluginLoader with
 * the provider's context, then hands the provider itself to the proxy. Each forwarded call falls
 * back to 0, null or false when there is no proxy or the proxy throws. The remaining overrides
 * only call the ContentProvider base.
 */
package com.zenlavia.packer.app;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.zenlavia.packer.proxy.ProxyProvider;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PProxyProvider  extends ContentProvider {
	/**
	 * Fetched lazily on first use and cached; while the frame returns null, each call asks the
	 * frame again.
	 */
	private ProxyProvider proxy=null;
    public ProxyProvider getProxy(){
    	if(proxy==null){
    		// If getFrame returns null, the resulting exception is caught by the try block of the
    		// calling method.
    		proxy=PluginLoader.getInstance().getFrame().getProviderManager();
    	}
    	return proxy;
    }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
				if(getProxy()!=null)
		  		return getProxy().delete(uri, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		try {
				if(getProxy()!=null)
		  		return getProxy().getType(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			     if(getProxy()!=null)
		  	   	return getProxy().insert(uri, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Not forwarded directly; the base implementation calls insert once per value, and insert
		// does reach the proxy.
		return super.bulkInsert(uri, values);
	}
	
	@Override
	public boolean onCreate() {
         try{
        	 
        	 // Providers are created before Application.onCreate, so the loader is initialised
        	 // here as well; any exception is ignored without logging.
        	 PluginLoader.getInstance().OnInit(this.getContext());
         }catch(Exception e){
        	 
         }
		try {
			if(getProxy()!=null)
		    	 return getProxy().onCreate(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// false tells the system the provider did not start when no proxy handled onCreate.
		return false;
	}
	/**
	 * Called by the system when the device configuration changes while your
	 * component is running. Note that, unlike activities, other components are never restarted when
	 * a configuration changes: they must always deal with the results of the change, by overriding this
	 * method.*
	 * 
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * This is a device low memory event
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		try {
			if(getProxy()!=null)
		  	 return getProxy().query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		try {
			if(getProxy()!=null)
		  	 return getProxy().update(uri, values, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		// File access is not forwarded; the base implementation handles it.
		return super.openFile(uri, mode);
	}
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode)
			throws FileNotFoundException {
		return super.openAssetFile(uri, mode);
	}
	@Override
	protected boolean isTemporary() {
		return super.isTemporary();
	}
	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		super.attachInfo(context, info);
	}
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {

		// The base applyBatch applies each operation through this provider's insert, update and
		// delete, so batched writes still reach the proxy.
		return super.applyBatch(operations);
	}
}
