package com.zenlavia.packer.hook;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class ProxyFactory {

	public static Object createProxy(Object object, InvocationInterceptor interceptor){
		List list = getAllInterfaces(object.getClass());
		Class[] classes;
        if (list != null && list.size() > 0) {
            classes = (Class[]) list.toArray(new Class[list.size()]);
        } else {
            classes = new Class[0];
        }
        return Proxy.newProxyInstance(object.getClass().getClassLoader(),
				classes, new ProxyHandler(object,interceptor));
     }

    public static Object createProxyWithInterfaces(Object target,
                                 Class<?>[] interfaces,
    							 InvocationInterceptor interceptor){
		return Proxy.newProxyInstance(target.getClass().getClassLoader(),
                interfaces, new ProxyHandler(target,interceptor));
     }	

	private static List<Class<?>> getAllInterfaces(Class<?> target) {
		if (target == null) {
			return null;
		}
		LinkedHashSet<Class<?>> set = new LinkedHashSet<Class<?>>();
		collectInterfaces(target, set);
		return new ArrayList<Class<?>>(set);
	}

	private static void collectInterfaces(Class<?> target, HashSet<Class<?>> set) {
		while (target != null) {
			Class<?>[] interfaces = target.getInterfaces();
			for (Class<?> intf : interfaces) {
				if (set.add(intf)) {
					// 递归到 superinterfaces
					collectInterfaces(intf, set);
				}
			}
			target = target.getSuperclass();
		}
	}
}
