package com.zenlavia.packer.hook;

import android.app.Activity;
import android.app.Instrumentation;

import com.zenlavia.packer.app.LoaderInstance;

/**
 * Puts PluginInstrumentation in place, for the process and for each activity.
 */
public class Bootstrap {

	/**
	 * Makes the activity report to the given instrumentation, unless it already does.
	 */
	public static void installInstrumentation(Activity activity, Instrumentation instrumentation) {
		try {
			FieldAccessor<Instrumentation> field = new FieldAccessor<Instrumentation>(activity, "mInstrumentation");
			if (field.get() != instrumentation) {
				field.set(instrumentation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts a PluginInstrumentation in the ActivityThread's place, so activity launches pass
	 * through it.
	 */
	public static PluginInstrumentation installInstrumentation(LoaderInstance loader) {
		try {
			Class<?> threadClass = Class.forName("android.app.ActivityThread");
			Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
			if (thread == null) {
				return null;
			}
			FieldAccessor<Instrumentation> field = new FieldAccessor<Instrumentation>(thread, "mInstrumentation");
			Instrumentation current = field.get();
			if (current instanceof PluginInstrumentation) {
				return (PluginInstrumentation) current;
			}
			PluginInstrumentation instrumentation = new PluginInstrumentation(loader, current);
			// the new instrumentation takes over the thread, context and component of the old one
			for (java.lang.reflect.Field state : Instrumentation.class.getDeclaredFields()) {
				if (!java.lang.reflect.Modifier.isStatic(state.getModifiers())) {
					state.setAccessible(true);
					state.set(instrumentation, state.get(current));
				}
			}
			field.set(instrumentation);
			return instrumentation;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
