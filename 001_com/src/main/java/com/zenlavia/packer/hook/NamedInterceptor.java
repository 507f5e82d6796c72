package com.zenlavia.packer.hook;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class NamedInterceptor extends InvocationInterceptor {

	protected static Map<String, InvocationInterceptor> interceptors = new HashMap<String, InvocationInterceptor>(5);

	protected InvocationInterceptor findInterceptor(String methodName, Object[] args)
	{
		return interceptors.get(methodName);
	}
	
	@Override
	public Object intercept(Object obj, Method method, Object[] args)
	{
		InvocationInterceptor interceptor = findInterceptor(method.getName(), args);
		if (interceptor != null)
		{
			return interceptor.intercept(obj, method, args);
		}
		else
		{
			return super.intercept(obj, method, args);
		}
	}

	@Override
	public Object interceptWithResult(Object obj, Method method, Object[] args, Object result, Object invokeResult)
	{
		InvocationInterceptor interceptor = findInterceptor(method.getName(), args);
		if (interceptor != null)
		{
			return interceptor.interceptWithResult(obj, method, args, result, invokeResult);
		}
		else
		{
			return super.interceptWithResult(obj, method, args, result, invokeResult);
		}
	}	
}
