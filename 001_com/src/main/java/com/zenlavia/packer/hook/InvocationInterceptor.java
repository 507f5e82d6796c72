package com.zenlavia.packer.hook;

import java.lang.reflect.Method;

public abstract class InvocationInterceptor {
    /**
     * Hook invocation and allow short-circuiting of invocation by returning
     * any non-null value.
     * @param target      the target instance
     * @param method      the method being invoked
     * @param args        the method arguments
     * @return null (default), if subclass wants to allow invocation to occur,
     *         non-null value if invocation is to be blocked
     */
    public Object intercept(Object target, Method method, Object[] args){
    	return null;
    }
    /**
     * Hook invocation result and allow substitution of result before returning
     * to caller.
     * @param target      the target instance
     * @param method      the method being invoked
     * @param args        the method arguments
     * @param holdResult  non-null if subclass had non-null return value in {@link #intercept(Object, Method, Object[])}, otherwise null
	 * @param invokeResult the target result of target invocation
     * @return holdResult  if holdResult non-null, holdResult returned, otherwise invokeResult
     */
	public Object interceptWithResult(Object target, Method method, Object[] args, Object holdResult, Object invokeResult)
    {
		return (holdResult != null) ? holdResult : invokeResult;
    }	
}
