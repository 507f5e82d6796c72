package com.zenlavia.packer.hook;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.zenlavia.packer.app.LoaderInstance;

import java.util.Set;

/**
 * <p>
 * Instrumentation that maps launches of the proxy activity to the real plugin
 * activity, re-installs itself on each lifecycle callback and sets the
 * activity's theme before onCreate.
 * </p>
 * 
 */
public class PluginInstrumentation extends Instrumentation {
	private final Instrumentation delegate;
	private LoaderInstance loaderInstance = null;

	public PluginInstrumentation(LoaderInstance loaderInstance,Instrumentation delegate) {
		this.delegate = delegate;
		this.loaderInstance = loaderInstance;
	}
@Override
	public boolean onException(Object obj, Throwable t) {
		if (obj instanceof Activity) {
			((Activity) obj).finish();
		} else if (obj instanceof Service) {
			((Service) obj).stopSelf();
		}
		return super.onException(obj, t);
	}
	
	@Override
	public void finish(int resultCode, Bundle results) {
		delegate.finish(resultCode, results);
	}

	@Override
	public Application newApplication(ClassLoader cl, String className, Context context)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		return super.newApplication(cl, className, context);
	}
	
	@Override
	public Activity newActivity(ClassLoader cl, String className, Intent intent)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		if (className.equals(loaderInstance.proxyActivity())) {
			String realActivity = null;
			String action = intent.getAction();
			Bundle b = intent.getExtras();
			String activityName = b == null ? null : b.getString("_RECEIVER_AND_ACTIVITY_");
			if (activityName == null && action != null) {
				if (action.contains("_RECEIVER_AND_ACTIVITY_")) {
					String[] rawStr = action.split("_RECEIVER_AND_ACTIVITY_");
					activityName = rawStr[0];
					if (rawStr.length > 1) {
						intent.setAction(rawStr[1]);
					} else {
						intent.setAction(null);
					}
				}
			}
			if (activityName != null) {
				realActivity = activityName;
				intent.setAction(null);
				intent.addCategory("relaunch.category." + realActivity);
				className = realActivity;
			} else {
				Set<String> categorysSet = intent.getCategories();
				if (categorysSet != null) {
					for (String category : categorysSet) {
						if (category.startsWith("relaunch.category.")) {
							String relClassName = category.replace("relaunch.category.", "");
							className = relClassName;
							break;
						}
					}
				}
			}
		}
		return super.newActivity(cl, className, intent);
	}

	@Override
	public void callActivityOnCreate(Activity activity, Bundle icicle) {
		Bootstrap.installInstrumentation(activity, this);
		Intent intent = activity.getIntent();
		if (intent != null) {
			intent.setExtrasClassLoader(activity.getClassLoader());
		}
		try {
			ActivityInfo activityinfo = getActivityInfo(activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES), activity.getClass()
					.getCanonicalName());
			if (activityinfo != null) {
				activity.setTheme(activityinfo.getThemeResource());
				FieldWriter.write(activity, Activity.class, "mActivityInfo", activityinfo);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		super.callActivityOnCreate(activity, icicle);
	}

	public ActivityInfo getActivityInfo(PackageInfo pi, String comp) {
		if (pi == null)
			return null;
		ActivityInfo[] ais = pi.activities;
		if (ais != null) {
			for (int i = 0; i < ais.length; i++) {
				if (ais[i].name.equals(comp)) {
					return ais[i];
				}
			}
		}
		return null;
	}

	@Override
	public void callActivityOnDestroy(Activity activity) {
		Bootstrap.installInstrumentation(activity, this);
		super.callActivityOnDestroy(activity);
	}

	@Override
	public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
		Bootstrap.installInstrumentation(activity, this);
		if (savedInstanceState != null) {
			savedInstanceState.setClassLoader(activity.getClassLoader());
		}
		super.callActivityOnRestoreInstanceState(activity, savedInstanceState);
	}

	@Override
	public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
		Bootstrap.installInstrumentation(activity, this);
		if (icicle != null) {
			icicle.setClassLoader(activity.getClassLoader());
		}
		super.callActivityOnPostCreate(activity, icicle);
	}

	@Override
	public void callActivityOnNewIntent(Activity activity, Intent intent) {
		Bootstrap.installInstrumentation(activity, this);
		if (intent != null) {
			intent.setExtrasClassLoader(activity.getClassLoader());
		}
		super.callActivityOnNewIntent(activity, intent);
	}

	@Override
	public void callActivityOnStart(Activity activity) {
		Bootstrap.installInstrumentation(activity, this);
		super.callActivityOnStart(activity);
	}

	@Override
	public void callActivityOnRestart(Activity activity) {
		Bootstrap.installInstrumentation(activity, this);
		super.callActivityOnRestart(activity);
	}

	@Override
	public void callActivityOnResume(Activity activity) {
		Bootstrap.installInstrumentation(activity, this);
		super.callActivityOnResume(activity);
	}

	@Override
	public void callActivityOnStop(Activity activity) {
		Bootstrap.installInstrumentation(activity, this);
		super.callActivityOnStop(activity);
	}

	@Override
	public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
		Bootstrap.installInstrumentation(activity, this);
		if (outState != null) {
			outState.setClassLoader(activity.getClassLoader());
		}
		super.callActivityOnSaveInstanceState(activity, outState);
	}

	@Override
	public void callActivityOnPause(Activity activity) {
		Bootstrap.installInstrumentation(activity, this);
		super.callActivityOnPause(activity);
	}

	@Override
	public void callActivityOnUserLeaving(Activity activity) {
		Bootstrap.installInstrumentation(activity, this);
		super.callActivityOnUserLeaving(activity);
	}
}
