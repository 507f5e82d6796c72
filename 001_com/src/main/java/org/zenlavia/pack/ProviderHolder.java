package org.zenlavia.pack;

import android.content.ContentProvider;
import android.content.pm.ProviderInfo;

import com.zenlavia.packer.hook.ProviderRegistry;

/**
 * A plugin provider registered with ProviderRegistry; the provider itself is created on first use
 * with the registry's context.
 */
public class ProviderHolder {
    final ProviderRegistry owner;
    public long bundleId;
    public ProviderInfo providerInfo;
    private ContentProvider provider;

    public ProviderHolder(ProviderRegistry owner) {
        this.owner = owner;
    }

    public synchronized ContentProvider getProvider() {
        if (provider == null && owner.mContext != null) {
            try {
                ContentProvider created = (ContentProvider) owner.mContext.getClassLoader()
                        .loadClass(providerInfo.name).newInstance();
                created.attachInfo(owner.mContext, providerInfo);
                provider = created;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return provider;
    }

    public String[] getAuthorities() {
        return providerInfo.authority == null ? null : providerInfo.authority.split(";");
    }
}
