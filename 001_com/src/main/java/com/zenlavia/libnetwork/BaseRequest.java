/*
 * Base for request objects whose parameters are gathered by reflection. getParams walks the
 * declared fields of the runtime class and each superclass up to Object, and reads each value
 * through its public getter. It then signs the resulting map with the publicKey field. Subclasses
 * only declare fields with matching public getters. publicKey itself and static fields are never
 * sent.
 */
package com.zenlavia.libnetwork;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zenlavia.pack.PostParams;
import org.zenlavia.pack.StreamUtils;

/**
 * <p/>
 * 请求参数
 */
public abstract class BaseRequest implements PostParams {

    /**
     * Signing key; getParams skips it by name, so it never ends up in the parameters.
     */
    protected String publicKey;

    /**
     * Sorts the non-null parameter values (not the keys) and joins each one followed by "&". The
     * string is passed to StreamUtils.encryptString with the key, and the result is stored under
     * "sign". Example: {b=2, a=1} gives "1&2&".
     */
    public String sing(Map<String, String> params, String publicKey) throws Exception {
        List<String> keys = new ArrayList<String>(params.values());
        keys.removeAll(Collections.singleton(null));
            Collections.sort(keys);
        StringBuffer buffer = new StringBuffer();
        for (String key : keys) {
            buffer.append(key).append("&");
        }
        buffer.substring(0, buffer.length());
        String sign = StreamUtils.encryptString(buffer.toString(), publicKey);
        params.put("sign", sign);
        return sign;
    }


    @Override
    public Map<String, String> getParams() throws Exception {
        Class<?> cls = this.getClass();
        List<Field> fields = new ArrayList<>();
        // getDeclaredFields returns the fields of one class only, so the loop climbs the hierarchy
        // to include inherited fields.
        while (cls != Object.class) {
            fields.addAll(Arrays.asList(cls.getDeclaredFields()));
            cls = cls.getSuperclass();
        }
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            int mod = field.getModifiers();
            String name = field.getName();
            if ("publicKey".equals(name)) {
                continue;
            }
            if ((mod & Modifier.STATIC) == Modifier.STATIC) {
                continue;
            }
            String getter = "get";
            if (field.getType().equals(boolean.class)) {
                getter = "is";
            }
            // Capitalises the first letter to form the getter name, e.g. device_id gives
            // getDevice_id and a boolean active gives isActive.
            getter += name.replaceFirst(name.substring(0, 1), name.substring(0, 1).toUpperCase());
            // getMethod finds only public methods, so a field without a public getter makes
            // getParams throw NoSuchMethodException.
            Method method = this.getClass().getMethod(getter);
            // A field whose getter returns null is left out of both the map and the signature.
            if (field.getClass() instanceof Object && null == method.invoke(this)) {
                continue;
            }
            // A Map-typed field is flattened: its entries are merged into the top level under
            // their own keys, not stored under the field name.
            if (field.getType().equals(Map.class)) {
                params.putAll((Map<String, String>) method.invoke(this));
            } else {
                params.put(name, method.invoke(this).toString());
            }
        }
        // Signing runs last, so the sign entry covers every collected value; the same map is
        // changed in place and returned.
        sing(params, getPublicKey());
        return params;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
