package com.zenlavia.packer.hook;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class InterfaceCollector {
    static final Object[] EMPTY_ARGS = new Object[0];
    static final Class<?>[] EMPTY_CLASSES = new Class[0];

	/**
	 * This method gets a list of interfaces implemented by the target class
	 * including all interfaces implemented by superclasses.
	 * 
	 * @param target
	 *            The target class.
	 * @return A list of interfaces.
	 */
	public static List<Class<?>> getAllInterfaces(Class<?> target) {
		if (target == null) {
			return null;
		}
		LinkedHashSet<Class<?>> set = new LinkedHashSet<Class<?>>();
		collectInterfaces(target, set);
		return new ArrayList<Class<?>>(set);
	}

	/**
	 * This method recursively collects all of the interfaces for the superclass
	 * hierarchy of the target class.
	 * 
	 * @param target
	 *            The target class.
	 * @param set
	 *            The set in which to collect the interfaces.
	 */
	private static void collectInterfaces(Class<?> target, HashSet<Class<?>> set) {
		while (target != null) {
			Class<?>[] interfaces = target.getInterfaces();
			for (Class<?> intf : interfaces) {
				if (set.add(intf)) {
					// Recurse into superinterfaces.
					collectInterfaces(intf, set);
				}
			}
			target = target.getSuperclass();
		}
	}
}
