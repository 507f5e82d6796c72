package com.zenlavia.packer.hook;

import java.lang.reflect.Field;

public class FieldWriter {
	/**
	 * Sets the field that cls declares on target; false when it can't be written.
	 */
	public static boolean write(Object target, Class<?> cls, String name, Object value) {
		try {
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
