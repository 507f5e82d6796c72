package com.zenlavia.packer.hook;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;

public class ProxyHandler extends InvocationInterceptor implements InvocationHandler {

	protected Object target = null;
	protected InvocationInterceptor interceptor;

	public ProxyHandler(Object target,InvocationInterceptor interceptor){
		this.target = target;
		this.interceptor = interceptor;
	}
	
    /**
     * Hook invocation and allow short-circuiting of invocation by returning
     * any non-null value.
     * @param target      the target instance
     * @param method      the method being invoked
     * @param args        the method arguments
     * @return null (default), if subclass wants to allow invocation to occur,
     *         non-null value if invocation is to be blocked
     */
	@Override
	public Object intercept(Object target, Method method, Object[] args) {
		return interceptor.intercept(target, method, args);
	}

    /**
     * Hook invocation result and allow substitution of result before returning
     * to caller.
     * @param target      the target instance
     * @param method      the method being invoked
     * @param args        the method arguments
     * @param result      non-null if subclass has non-null return value in {@link #intercept(Object, Method, Object[])}, otherwise null
	 * @param invokeResult the target result of target invocation
     * @return result if result non-null, result returned, otherwise invokeResult
     */
	@Override
	public Object interceptWithResult(Object target, Method method, Object[] args, Object result, Object invokeResult) {
		return interceptor.interceptWithResult(target, method, args, result, invokeResult);
	}


	/**
	 * Invoke the interceptor's pre and post hooks around the target call.
	 * @param proxy   the proxy instance
     * @param method      the method being invoked
     * @param args        the method arguments
     * @return the result of the target invocation, or non-null hook return value
	 */
	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] args){
		Object intercepted = intercept(target, method, args), invokeResult = null;
	    if (intercepted == null) {
	    	try {
	            if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
	    		invokeResult = method.invoke(target, args);
	    	} catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (UndeclaredThrowableException e) {
                e.printStackTrace();
            }
	    }
		return interceptWithResult(target, method, args, intercepted, invokeResult);
    }
}
