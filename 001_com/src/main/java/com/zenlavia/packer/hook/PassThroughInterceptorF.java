package com.zenlavia.packer.hook;

import java.lang.reflect.Method;

public class PassThroughInterceptorF extends InvocationInterceptor {

	@Override
	public Object intercept(Object obj, Method method, Object[] args) {
        return super.intercept(obj, method, args);
    }
}
