/*
 * Holds what is known about one plugin package: its name, version, application info and the
 * activities, services, receivers and providers it declares. A loader fills it through setters and
 * the add methods. The find methods then map an action or an Intent onto one of the plugin's
 * component classes. The activity list exists from construction, while the other three lists are
 * created on the first add or get. The first activity added that declares both MAIN and LAUNCHER
 * becomes the main activity.
 */
package com.zenlavia.packer.app;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个插件的信息
 * 
 */
public class PlugInfo {
	/**
	 * findClassNameByIntent reads only ACTIVITY, SERVICE and BROADCAST to choose a list to search;
	 * any other value makes it return null.
	 */
	public static final int UNKOWN = 0;// 0
	public static final int BROADCAST = 1;// 1
	public static final int ACTIVITY = 2;// 2
	public static final int SERVICE = 4;// 4
	public static final int PROVIDER = 6;// 6
	public static final int FRAGMENT = 8;// 8
	public static final int FUNCTION = 9;// 9

	// plug 参数
	private String packageName = null;
	private String versionName = null;
	private String versionCode = null;
	/**
	 * The activity list below starts empty, but services, receivers and providers start null, so
	 * code inside this class checks for null before reading them.
	 */
	private ApplicationInfo applicationInfo = null;
	/**
	 * 插件中的activity 列表
	 */
	private List<ResolveInfo> activities = new ArrayList<ResolveInfo>();
	/**
	 * 主入口Activity
	 */
	private ResolveInfo mainActivity;
	/**
	 * 插件中的Service 列表
	 */
	private List<ResolveInfo> services;
	/**
	 * 插件中的Receiver 列表
	 */
	private List<ResolveInfo> receivers;
	/**
	 * 插件中的 Provider 列表
	 */
	private List<ProviderInfo> providers;
	/**
	 * 按返回键时结束activity的标志
	 */
	private static final int FLAG_FinishActivityOnbackPressed = 1;
	/**
	 * 调用super的OnBackPressed()
	 */
	private static final int FLAG_INVOKE_SUPER_ONBACKPRESSED = 2;

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Linear search in insertion order; the first activity whose filter declares the action wins,
	 * and null means no activity matched.
	 */
	public ActivityInfo findActivityByAction(String action) {
		if (activities == null || activities.isEmpty())
			return null;

		for (ResolveInfo res : activities) {
			// Entries added without an IntentFilter can never match by action and are skipped.
			if (res.filter != null && res.filter.hasAction(action)) {
				return res.activityInfo;
			}
		}

		return null;
	}

	/**
	 * services stays null until addService, getServices or setServices runs, so the guard returns
	 * null for a plugin that has no services.
	 */
	public ServiceInfo findServiceByAction(String action) {
		if (services == null || services.isEmpty())
			return null;

		for (ResolveInfo res : services) {
			if (res.filter != null && res.filter.hasAction(action)) {
				return res.serviceInfo;
			}
		}

		return null;
	}

	public void addActivity(ResolveInfo res) {
		activities.add(res);
		// The main activity is set only once: the first added entry whose filter has both
		// ACTION_MAIN and CATEGORY_LAUNCHER is kept, and later launcher activities do not replace
		// it.
		if (mainActivity == null && res.filter != null) {
			if (res.filter.hasAction(Intent.ACTION_MAIN)
					&& res.filter.hasCategory(Intent.CATEGORY_LAUNCHER)) {
				mainActivity = res;
			}
		}
	}

	public void addReceiver(ResolveInfo res) {
		if (receivers == null) {
			receivers = new ArrayList<ResolveInfo>();
		}
		receivers.add(res);
	}

	public void addService(ResolveInfo res) {
		if (services == null) {
			services = new ArrayList<ResolveInfo>();
		}
		services.add(res);
	}

	public void addProvider(ProviderInfo pro) {
		if (providers == null) {
			providers = new ArrayList<ProviderInfo>();
		}
		providers.add(pro);
	}

	/**
	 * Each getter returns the stored list itself, so callers that add to or clear it change this
	 * plugin's state.
	 */
	public List<ResolveInfo> getActivities() {
		if (activities == null) {
			activities = new ArrayList<ResolveInfo>();
		}
		return activities;
	}

	public List<ResolveInfo> getServices() {
		if (services == null) {
			services = new ArrayList<ResolveInfo>();
		}
		return services;
	}

	/**
	 * Passing null is allowed; the next getServices call replaces it with a new empty list.
	 */
	public void setServices(List<ResolveInfo> services) {
		this.services = services;
	}

	public List<ProviderInfo> getProviders() {
		if (providers == null) {
			providers = new ArrayList<ProviderInfo>();
		}
		return providers;
	}

	public void setProviders(List<ProviderInfo> providers) {
		this.providers = providers;
	}

	/**
	 * Null when no added activity had a filter with both MAIN and LAUNCHER.
	 */
	public ResolveInfo getMainActivity() {
		return mainActivity;
	}

	public List<ResolveInfo> getReceivers() {
		if (receivers == null) {
			receivers = new ArrayList<ResolveInfo>();
		}
		return receivers;
	}

	/**
	 * 确定Intent对应的className PlugInfo.ACTIVITY/PlugInfo.SERVICE/
	 * PlugInfo.BROADCAST
	 */
	public ArrayList<String> findClassNameByIntent(Intent intent, int flag) {

		// The flag chooses the list: for example, SERVICE searches getServices(). Any other flag
		// leaves ris null and the method returns null.
		List<ResolveInfo> ris = null;
		if (flag == PlugInfo.ACTIVITY) {
			ris = getActivities();
		} else if (flag == PlugInfo.SERVICE) {
			ris = getServices();
		} else if (flag == PlugInfo.BROADCAST) {
			ris = getReceivers();
		}
		if (ris != null) {
			String className = null;
			// An explicit component switches the loop to exact class-name matching. Without one,
			// each entry's IntentFilter is tried instead.
			if (intent.getComponent() != null) {
				className = intent.getComponent().getClassName();
			}

			ArrayList<String> implicitRes = null;

			for (ResolveInfo ri : ris) {
				if (flag == PlugInfo.ACTIVITY) {
					// In explicit mode a name that does not match skips the entry, so an explicit
					// Intent never falls back to filter matching.
					if (className != null) {
						if (className.equals(ri.activityInfo.name)) {
							ArrayList<String> result = new ArrayList<String>(1);
							result.add(className);
							return result;
						}
						continue;
					} else if (ri.filter == null) {
						continue;
					}
					// IntentFilter.match checks action, type, scheme, data and categories and
					// returns a negative NO_MATCH_* code on failure; the last argument is only a
					// log tag.
					int match = ri.filter.match(intent.getAction(),
							intent.getType(), intent.getScheme(),
							intent.getData(), intent.getCategories(), "o");
					// Any result other than the four rejection codes counts as a match.
					if ((match != IntentFilter.NO_MATCH_ACTION)
							&& (match != IntentFilter.NO_MATCH_CATEGORY)
							&& (match != IntentFilter.NO_MATCH_DATA)
							&& (match != IntentFilter.NO_MATCH_TYPE)) {
						if (implicitRes == null) {
							implicitRes = new ArrayList<String>();
						}

						implicitRes.add(ri.activityInfo.name);
						// The loop stops at the first filter match, so the implicit result holds
						// at most one class name, the earliest matching entry in list order.
						break;
					}

					continue;
				} else if (flag == PlugInfo.SERVICE) {
					if (className != null) {
						if (className.equals(ri.serviceInfo.name)) {
							ArrayList<String> result = new ArrayList<String>(1);
							result.add(className);
							return result;
						}
						continue;
					} else if (ri.filter == null) {
						continue;
					}
					int match = ri.filter.match(intent.getAction(),
							intent.getType(), intent.getScheme(),
							intent.getData(), intent.getCategories(), "o");
					if ((match != IntentFilter.NO_MATCH_ACTION)
							&& (match != IntentFilter.NO_MATCH_CATEGORY)
							&& (match != IntentFilter.NO_MATCH_DATA)
							&& (match != IntentFilter.NO_MATCH_TYPE)) {
						if (implicitRes == null) {
							implicitRes = new ArrayList<String>();
						}

						implicitRes.add(ri.serviceInfo.name);
						break;
					}
					continue;
				} else if (flag == PlugInfo.BROADCAST) {
					if (className != null) {
						// Receiver entries carry their component in activityInfo, the same field
						// activities use, so the name comparison reads it here too.
						if (className.equals(ri.activityInfo.name)) {
							ArrayList<String> result = new ArrayList<String>(1);
							result.add(className);
							return result;
						}
						continue;
					} else if (ri.filter == null) {
						continue;
					}
					int match = ri.filter.match(intent.getAction(),
							intent.getType(), intent.getScheme(),
							intent.getData(), intent.getCategories(), "o");
					if ((match != IntentFilter.NO_MATCH_ACTION)
							&& (match != IntentFilter.NO_MATCH_CATEGORY)
							&& (match != IntentFilter.NO_MATCH_DATA)
							&& (match != IntentFilter.NO_MATCH_TYPE)) {
						if (implicitRes == null) {
							implicitRes = new ArrayList<String>();
						}
						implicitRes.add(ri.activityInfo.name);
						break;
					}

					continue;
				}
			}

			// Null when no entry matched, including when the chosen list is empty.
			return implicitRes;
		}
		return null;
	}
}
