package com.zenlavia.packer.hook;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ProviderInfo;

import com.zenlavia.packer.app.PProxyProvider;

/**
 * Finds the authority under which the host declares PProxyProvider.
 */
public class AuthorityHelper {
	private static final AuthorityHelper instance = new AuthorityHelper();

	public static AuthorityHelper getInstance() {
		return instance;
	}

	public String getAuthority(Context context) {
		try {
			ProviderInfo info = context.getPackageManager()
					.getProviderInfo(new ComponentName(context, PProxyProvider.class), 0);
			return info.authority;
		} catch (Exception e) {
			return context.getPackageName() + ".zenlavia.provider";
		}
	}
}
