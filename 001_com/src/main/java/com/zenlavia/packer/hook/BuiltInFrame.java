package com.zenlavia.packer.hook;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.SystemClock;

import com.zenlavia.packer.app.BundleException;
import com.zenlavia.packer.app.LoaderInstance;
import com.zenlavia.packer.app.PProxyService;
import com.zenlavia.packer.app.PlugInfo;
import com.zenlavia.packer.app.PluginLoader;
import com.zenlavia.packer.app.UpdateCallback;
import com.zenlavia.packer.proxy.ProxyProvider;
import com.zenlavia.packer.proxy.ProxyService;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zenlavia.pack.ReceiverInfo;

/**
 * The built-in frame. Plugins are apks kept as revisions under the plugin directory, each
 * numbered by its versionCode; revision 0 is the host itself. The default revision is the one to
 * fall back to, the current one is the one loaded.
 */
public class BuiltInFrame implements LoaderInstance {
	static final String PREFS = "zenlavia_loader";
	static final String PLUGIN_FILE = "plugin.apk";
	/** Declared in the host manifest only: PluginInstrumentation maps it to the plugin activity. */
	public static final String PROXY_ACTIVITY = "com.zenlavia.packer.hook.ProxyActivity";
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	private static final int HOST_FLAGS = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
			| PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;

	private Context app;
	private SharedPreferences prefs;
	private PackageInfo hostInfo;
	private PlugInfo hostPlugInfo;
	private PlugInfo plugInfo;
	private ClassLoader plugClassLoader;
	private final ReceiverRegistry receivers = new ReceiverRegistry();
	private final ServiceBridge services = new ServiceBridge();
	private int crashMonitorTime;
	private boolean crashMonitored;
	/** The revision whose receivers and providers are registered, 0 for none. */
	private int registered;
	private long loadedAt;

	@Override
	public LoaderInstance initLoader(Context application) throws BundleException {
		app = application;
		prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		try {
			hostInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), HOST_FLAGS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new BundleException("host package not found", e);
		}
		hostPlugInfo = hostPlugInfo();
		loadCurrent();
		Bootstrap.installInstrumentation(this);
		return this;
	}

	private PlugInfo hostPlugInfo() {
		PlugInfo info = new PlugInfo();
		info.setPackageName(hostInfo.packageName);
		info.setVersionName(hostInfo.versionName);
		info.setVersionCode(String.valueOf(hostInfo.versionCode));
		info.setApplicationInfo(hostInfo.applicationInfo);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(hostInfo.packageName);
		List<ResolveInfo> mains = app.getPackageManager().queryIntentActivities(launcher, 0);
		for (ResolveInfo main : mains) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			main.filter = filter;
			info.addActivity(main);
		}
		if (hostInfo.activities != null) {
			for (ActivityInfo activity : hostInfo.activities) {
				ResolveInfo res = new ResolveInfo();
				res.activityInfo = activity;
				info.addActivity(res);
			}
		}
		if (hostInfo.providers != null) {
			for (ProviderInfo provider : hostInfo.providers) {
				info.addProvider(provider);
			}
		}
		return info;
	}

	/**
	 * Reads a plugin apk's manifest: package, versions, application class and the components with
	 * their intent filters.
	 */
	PlugInfo parsePlugin(File apk) throws Exception {
		AssetManager assets = new AssetManager();
		int cookie = assets.addAssetPath(apk.getAbsolutePath());
		if (cookie == 0) {
			throw new BundleException("not an apk: " + apk);
		}
		XmlResourceParser parser = assets.openXmlResourceParser(cookie, "AndroidManifest.xml");
		PlugInfo info = new PlugInfo();
		ApplicationInfo appInfo = new ApplicationInfo();
		appInfo.sourceDir = apk.getAbsolutePath();
		appInfo.publicSourceDir = apk.getAbsolutePath();
		ResolveInfo component = null;
		String kind = null;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.END_TAG && parser.getName().equals(kind)) {
				addComponent(info, kind, component);
				component = null;
				kind = null;
			}
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = parser.getName();
			String name = parser.getAttributeValue(ANDROID, "name");
			if ("manifest".equals(tag)) {
				info.setPackageName(parser.getAttributeValue(null, "package"));
				info.setVersionName(parser.getAttributeValue(ANDROID, "versionName"));
				info.setVersionCode(parser.getAttributeValue(ANDROID, "versionCode"));
				appInfo.packageName = info.getPackageName();
			} else if ("application".equals(tag)) {
				appInfo.className = name == null ? null : fullName(info, name);
			} else if ("activity".equals(tag) || "receiver".equals(tag) || "service".equals(tag)) {
				kind = tag;
				component = new ResolveInfo();
				ComponentInfo ci = "service".equals(tag) ? new ServiceInfo() : new ActivityInfo();
				ci.name = fullName(info, name);
				ci.packageName = info.getPackageName();
				ci.applicationInfo = appInfo;
				if (ci instanceof ServiceInfo) {
					component.serviceInfo = (ServiceInfo) ci;
				} else {
					component.activityInfo = (ActivityInfo) ci;
				}
			} else if ("provider".equals(tag)) {
				ProviderInfo provider = new ProviderInfo();
				provider.name = fullName(info, name);
				provider.packageName = info.getPackageName();
				provider.authority = parser.getAttributeValue(ANDROID, "authorities");
				provider.applicationInfo = appInfo;
				info.addProvider(provider);
			} else if (component != null && "intent-filter".equals(tag) && component.filter == null) {
				component.filter = new IntentFilter();
			} else if (component != null && component.filter != null && "action".equals(tag)) {
				component.filter.addAction(name);
			} else if (component != null && component.filter != null && "category".equals(tag)) {
				component.filter.addCategory(name);
			}
		}
		parser.close();
		info.setApplicationInfo(appInfo);
		return info;
	}

	private static void addComponent(PlugInfo info, String kind, ResolveInfo component) {
		if ("activity".equals(kind)) {
			info.addActivity(component);
		} else if ("receiver".equals(kind)) {
			info.addReceiver(component);
		} else {
			info.addService(component);
		}
	}

	private static String fullName(PlugInfo info, String name) {
		if (!name.contains(".")) {
			name = "." + name;
		}
		return name.startsWith(".") ? info.getPackageName() + name : name;
	}

	private File revisionDir(int revision) {
		return new File(new File(PluginLoader.getInstance().getZenlaviaDir(app), "revisions"), String.valueOf(revision));
	}

	/**
	 * Loads the current revision. Its receivers and providers are registered once; those of the
	 * revision loaded before are unregistered first.
	 */
	private void loadCurrent() {
		plugInfo = null;
		plugClassLoader = null;
		int current = getCurrent();
		if (current != registered) {
			synchronized (receivers.receivers) {
				for (ReceiverInfo record : receivers.receivers) {
					app.unregisterReceiver(record.receiver);
				}
				receivers.receivers.clear();
			}
			ProviderRegistry.getInstance().onInit(app).unregisterProviderForBundle(0);
			registered = 0;
		}
		File apk = new File(revisionDir(current), PLUGIN_FILE);
		if (current == 0 || !apk.isFile()) {
			return;
		}
		try {
			plugInfo = parsePlugin(apk);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			File opt = new File(revisionDir(current), "dex");
			opt.mkdirs();
			plugClassLoader = new PluginClassLoader(apk.getAbsolutePath(), opt.getAbsolutePath(), null, getClass().getClassLoader());
		} catch (Throwable e) {
			// the plugin's classes stay unavailable; its components resolve through the host
			e.printStackTrace();
		}
		if (current != registered) {
			receivers.registerReceivers(app, plugInfo, current);
			ProviderRegistry.getInstance().onInit(app).registerProviderForBundle(plugInfo);
			registered = current;
		}
		loadedAt = SystemClock.elapsedRealtime();
	}

	@Override
	public boolean isPlug() {
		return plugInfo != null;
	}

	@Override
	public boolean isDebug(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Plugins run in the host's main process, the one named after its package.
	 */
	@Override
	public boolean isPlugProcess() {
		return app.getPackageName().equals(Application.getProcessName());
	}

	@Override
	public Context getApplicatoin() {
		return app;
	}

	@Override
	public PackageInfo getHostPackageInfo() {
		return hostInfo;
	}

	@Override
	public int getDefault() {
		return prefs.getInt("default", 0);
	}

	@Override
	public int getCurrent() {
		return prefs.getInt("current", getDefault());
	}

	@Override
	public String proxyActivity() {
		return PROXY_ACTIVITY;
	}

	@Override
	public String proxyService() {
		return PProxyService.class.getName();
	}

	@Override
	public ProxyProvider getProviderManager() {
		return ProviderRegistry.getInstance().onInit(app);
	}

	@Override
	public ProxyService getServiceManager() {
		return services;
	}

	@Override
	public PlugInfo getPlugInfo() {
		return plugInfo != null ? plugInfo : hostPlugInfo;
	}

	@Override
	public PlugInfo getHostPlugInfo() {
		return hostPlugInfo;
	}

	@Override
	public List<Integer> getRevisions() {
		List<Integer> revisions = new ArrayList<Integer>();
		String[] names = revisionDir(0).getParentFile().list();
		if (names != null) {
			for (String name : names) {
				try {
					int revision = Integer.parseInt(name);
					if (new File(revisionDir(revision), PLUGIN_FILE).isFile()) {
						revisions.add(revision);
					}
				} catch (NumberFormatException e) {
					// not a revision
				}
			}
		}
		Collections.sort(revisions);
		return revisions;
	}

	/**
	 * Deletes every revision but the current and the default one.
	 */
	@Override
	public void purgeAll() {
		for (int revision : getRevisions()) {
			purge(revision);
		}
	}

	@Override
	public void purge(int revision) {
		if (revision == getCurrent() || revision == getDefault()) {
			return;
		}
		delete(revisionDir(revision));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	@Override
	public boolean setDefault(int revision) {
		if (revision != 0 && !getRevisions().contains(revision)) {
			return false;
		}
		return prefs.edit().putInt("default", revision).commit();
	}

	/**
	 * Once a time is set, an uncaught exception within that many seconds of a plugin revision being
	 * loaded makes current the default revision, or the host when the crashing revision is the
	 * default, so the next start runs without it. The handler installed before still runs.
	 */
	@Override
	public void setCrashMonitorTime(int time) {
		if (time > 0 && !crashMonitored) {
			crashMonitored = true;
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable e) {
					if (plugInfo != null && SystemClock.elapsedRealtime() - loadedAt < crashMonitorTime * 1000L) {
						int crashed = getCurrent();
						prefs.edit().putInt("current", crashed == getDefault() ? 0 : getDefault()).commit();
					}
					if (previous != null) {
						previous.uncaughtException(thread, e);
					}
				}
			});
		}
		crashMonitorTime = time;
	}

	/**
	 * Back to the host: default and current become revision 0.
	 */
	@Override
	public boolean reset() {
		boolean done = prefs.edit().putInt("default", 0).putInt("current", 0).commit();
		loadCurrent();
		return done;
	}

	@Override
	public void resetCurrent() {
		prefs.edit().putInt("current", getDefault()).commit();
		loadCurrent();
	}

	@Override
	public void update(String url, boolean autoRevision, UpdateCallback callback) {
		update(url, true, autoRevision, callback);
	}

	/**
	 * Installs the apk at url (a path, a file: or an http(s) url) as the revision numbered by its
	 * versionCode, replacing an installed one of that version, and makes it current, and default
	 * when asked. The version gives the number, so autoRevision changes nothing. The apk is fetched
	 * and read beside the revisions first: a failed install leaves every revision as it was.
	 */
	@Override
	public void update(String url, boolean setDefaultWright, boolean autoRevision, UpdateCallback callback) {
		File temp = null;
		int revision;
		try {
			revisionDir(0).getParentFile().mkdirs();
			// a new name each time, as an apk's manifest is read once per path
			temp = File.createTempFile(PLUGIN_FILE, ".tmp", revisionDir(0).getParentFile());
			InputStream in = url.contains("://") ? new URL(url).openStream() : new java.io.FileInputStream(url);
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			revision = Integer.parseInt(parsePlugin(temp).getVersionCode());
			if (revision < 1) {
				throw new BundleException("versionCode " + revision + " is not a plugin revision");
			}
			revisionDir(revision).mkdirs();
			if (!temp.renameTo(new File(revisionDir(revision), PLUGIN_FILE))) {
				throw new BundleException("can't move the plugin into revision " + revision);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (temp != null) {
				temp.delete();
			}
			callback.callback(UpdateCallback.FAIL, 0, "install failed: " + e);
			return;
		}
		SharedPreferences.Editor editor = prefs.edit().putInt("current", revision);
		if (setDefaultWright) {
			editor.putInt("default", revision);
		}
		editor.commit();
		loadCurrent();
		callback.callback(UpdateCallback.SUCCESS, revision, "installed revision " + revision);
	}

	/**
	 * Makes the plugin's class loader the one of the host's package, so the plugin's classes
	 * are found by the framework.
	 */
	@Override
	public boolean plugAttachBaseContext(Context app, Context baseContext) {
		if (plugClassLoader == null) {
			return false;
		}
		try {
			Object loadedApk = new FieldAccessor<Object>(baseContext, "mPackageInfo").get();
			new FieldAccessor<ClassLoader>(loadedApk, "mClassLoader").set(plugClassLoader);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Creates and starts the plugin's own Application class, when it has one.
	 */
	@Override
	public boolean loadPluginApplication(Context app) {
		if (plugInfo == null || plugInfo.getApplicationInfo().className == null) {
			return false;
		}
		try {
			ClassLoader loader = plugClassLoader != null ? plugClassLoader : app.getClassLoader();
			Application plugin = (Application) loader.loadClass(plugInfo.getApplicationInfo().className).newInstance();
			java.lang.reflect.Method attach = Application.class.getDeclaredMethod("attach", Context.class);
			attach.setAccessible(true);
			attach.invoke(plugin, app instanceof Application ? ((Application) app).getBaseContext() : app);
			plugin.onCreate();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
