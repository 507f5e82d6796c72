package com.zenlavia.packer.hook;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtil {

    private static final Class<?>[] PRIMITIVE_TYPES = {
        byte.class, short.class, char.class, int.class,
        long.class, float.class, double.class };
    
	private static final Map<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER;
    private static final Map<Class<?>, Class<?>> WRAPPER_TO_PRIMITIVE;
    
    // the reverse map is built from the primitive-to-wrapper map
    static {
    	PRIMITIVE_TO_WRAPPER = new HashMap<Class<?>, Class<?>>();
    	PRIMITIVE_TO_WRAPPER.put(Boolean.TYPE, Boolean.class);
    	PRIMITIVE_TO_WRAPPER.put(Byte.TYPE, Byte.class);
    	PRIMITIVE_TO_WRAPPER.put(Character.TYPE, Character.class);
    	PRIMITIVE_TO_WRAPPER.put(Short.TYPE, Short.class);
    	PRIMITIVE_TO_WRAPPER.put(Integer.TYPE, Integer.class);
    	PRIMITIVE_TO_WRAPPER.put(Long.TYPE, Long.class);
    	PRIMITIVE_TO_WRAPPER.put(Double.TYPE, Double.class);
    	PRIMITIVE_TO_WRAPPER.put(Float.TYPE, Float.class);
    	PRIMITIVE_TO_WRAPPER.put(Void.TYPE, Void.TYPE);
    
    	WRAPPER_TO_PRIMITIVE = new HashMap<Class<?>, Class<?>>();
    	for (Class<?> primitiveClass : PRIMITIVE_TO_WRAPPER.keySet()) {
    		Class<?> wrapperClass = PRIMITIVE_TO_WRAPPER.get(primitiveClass);
    		if (!primitiveClass.equals(wrapperClass)) {
    			WRAPPER_TO_PRIMITIVE.put(wrapperClass, primitiveClass);
    		}
    	}
    }
    /**
     * Is the specified member package-private?
     */
    private static boolean isPackagePrivate(final int modifiers) {
        return !(Modifier.isPublic(modifiers) || Modifier.isProtected(modifiers) || Modifier.isPrivate(modifiers));
    }

    static boolean makeAccessible(final AccessibleObject ao) {
        if (ao == null || ao.isAccessible()) {
            return false;
        }
        Member m = (Member) ao;
        // public member of a package-private class
        if (!ao.isAccessible() && Modifier.isPublic(m.getModifiers())
                && isPackagePrivate(m.getDeclaringClass().getModifiers())) {
            try {
                ao.setAccessible(true);
                return true;
            } catch (final SecurityException ignored) {
                return false;
            }
        }
        return false;
    } 
     
}
