package com.zenlavia.packer.hook;

import java.lang.reflect.Field;

/**
 * A named field of an object, declared by its class or any superclass.
 */
public class FieldAccessor<T> {
	private final Object target;
	private final String name;

	public FieldAccessor(Object target, String name) {
		this.target = target;
		this.name = name;
	}

	private Field field() throws NoSuchFieldException {
		for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
			try {
				Field field = cls.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	@SuppressWarnings("unchecked")
	public T get() throws IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		return (T) field().get(target);
	}

	public void set(T value) throws IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		field().set(target, value);
	}
}
