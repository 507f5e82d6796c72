package com.zenlavia.packer.hook;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.zenlavia.packer.app.PlugInfo;
import com.zenlavia.packer.proxy.ProxyProvider;

import java.util.ArrayList;
import java.util.List;

import org.zenlavia.pack.ProviderHolder;

/**
 * Routes content provider calls to the plugin providers registered by authority.
 */
public class ProviderRegistry implements AuthorityResolver,ProxyProvider{

	private static ProviderRegistry instance = null;

	public static synchronized ProviderRegistry getInstance() {
		if (instance == null) {
			instance = new ProviderRegistry();
		}
		return instance;
	}

    private ProviderRegistry(){
	}
  
	private ArrayList<ProviderHolder> providerHolders = new ArrayList<ProviderHolder>();

	public Context mContext;

	private ContentProvider provider = null;

	public ProviderRegistry onInit( Context context ) {
		this.mContext = context;
		return this;
	}

		public void registerProviderForBundle(PlugInfo info ) {
		List activityinfos = info.getProviders();
		for (int i = 0; i < activityinfos.size(); i++) {
			ProviderHolder record = new ProviderHolder(this);
			record.bundleId = 0;
			record.providerInfo = (ProviderInfo) activityinfos.get(i);
			synchronized(providerHolders) {
				providerHolders.add(record);
			}
		}
		initContentProviderAuth(this.provider);
	}
	void unregisterProviderForBundle(long bundleId) {
		removeByID(bundleId);
		initContentProviderAuth(this.provider);
	}

	private void removeByID(long id) {
		Object[] services = collectServiceCallbacks();
		if (services != null) {
			for (int i = 0; i < services.length; i++) {
				ProviderHolder holder = (ProviderHolder) services[i];
				if (holder.bundleId == id) {
					providerHolders.remove(holder);
				}
			}
		}
	}
	private List<ProviderHolder> getByID (long id) {
		List<ProviderHolder> ih = new ArrayList<ProviderHolder>();
		
		Object[] services = collectServiceCallbacks();
		if (services != null) {
			for (int i = 0; i < services.length; i++) {
				ProviderHolder holder = (ProviderHolder) services[i];
				if (holder.bundleId == id) {
					ih.add(holder);
				}
			}
		}
		return ih;
	}
	private ProviderHolder getByAuthority(String authority) {
		Object[] services = collectServiceCallbacks();
		if (services != null) {
			for (int i = 0; i < services.length; i++) {
				ProviderHolder holder = (ProviderHolder) services[i];
				if (holder.providerInfo.authority.equals(authority)) {
					return holder;
				}
			}
		}
		return null;
	}

	private ContentProvider getContentProviderByAuthority(String authority) {
		ContentProvider ret = null;

		Object[] services = collectServiceCallbacks();
		if (services != null) {
			for (int i = 0; i < services.length; i++) {
				ProviderHolder holder = (ProviderHolder) services[i];
				if (holder.providerInfo.authority.equals(authority)) {
					ContentProvider u = holder.getProvider();
					if (u != null) {
						ret = u;
						break;
					}
				}
			}
		}
		return ret;
	}

	@Override
	public boolean onCreate(ContentProvider prov){
		this.provider = prov;
		this.mContext = prov.getContext();
		initContentProviderAuth( this.provider );
		return false;
	}
	
	@Override
	public String getAuthority(String uri){
		if( null != this.getByAuthority(uri)) {
			return AuthorityHelper.getInstance().getAuthority(this.mContext);
		}else {
			return uri;
		}
	}
	
	protected final String[] getAuthorities( Context context ){
		 List<String> authorities = new ArrayList<String>();
	    	authorities.add( AuthorityHelper.getInstance().getAuthority(context));
	    	Object[] callbacks = collectServiceCallbacks();
			if (callbacks != null) {
				for (int i = 0; i < callbacks.length; i++) {
					ProviderHolder h = (ProviderHolder) callbacks[i];
					String[] a = h.getAuthorities();
					if (a != null) {
						for (int k = 0; k < a.length; k++) {
							authorities.add(a[k]);
						}
					}
				}
			}
			return (String[]) authorities.toArray(new String[authorities.size()]);
	}

	private Object[] collectServiceCallbacks() {
		Object[] callbacks = null;
		synchronized (providerHolders) {
			if (providerHolders.size() > 0) {
				callbacks = providerHolders.toArray();
			}
		}
		return callbacks;
	}
	
	private final void initContentProviderAuth( ContentProvider p) {
		if( null != p ){
    		FieldAccessor<String[]> authoritiesFieldAccessor = new FieldAccessor<String[]>(p, "mAuthorities");
    		try {
    			authoritiesFieldAccessor.set(this.getAuthorities(p.getContext()));
    			FieldAccessor<String> authorityFieldAccessor = new FieldAccessor<String>(p, "mAuthority");
    			try {
    				authorityFieldAccessor.set(null);
    			} catch (IllegalArgumentException e) {							
    			} catch (NoSuchFieldException e) {
    			} catch (IllegalAccessException e) {
    			}
    		} catch (IllegalArgumentException e) {
    		} catch (NoSuchFieldException e) {
    		} catch (IllegalAccessException e) {
    		}
		}
	}    
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs){
		ContentProvider USP = getContentProviderByAuthority(uri.getAuthority());
		if (USP != null) {
			return USP.delete(uri, selection, selectionArgs);
		} else {
			return -1;
		}
	};
	@Override
	public String getType(Uri uri){
		ContentProvider USP = getContentProviderByAuthority(uri.getAuthority());
		if (USP != null) {
			return USP.getType(uri);
		} else {
			return null;
		}
	};
	@Override
	public Uri insert(Uri uri, ContentValues values){
		ContentProvider USP = getContentProviderByAuthority(uri.getAuthority());
		if (USP != null) {
			return USP.insert(uri, values);
		} else {
			return null;
		}
	};
	@Override
	public Cursor  query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder){
		ContentProvider USP = getContentProviderByAuthority(url.getAuthority());
		if (USP != null) {
			return USP.query(url, projection, selection, selectionArgs, sortOrder);
		} else {
			return null;
		}
	};
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs){
		ContentProvider USP = getContentProviderByAuthority(uri.getAuthority());
		if (USP != null) {
			return USP.update(uri, values, selection, selectionArgs);
		} else {
			return -1;
		}
	};	
}
