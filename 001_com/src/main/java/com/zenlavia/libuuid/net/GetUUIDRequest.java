/*
 * Collects device identifiers for the uuid request and turns them into signed POST parameters. The
 * constructor reads the android id, device id and time through PackerUtils, and mac is read at
 * field initialisation. getParams gathers every non-static field except publicKey by reflection
 * through its getter, then sing adds the sign entry. Unlike BaseRequest, failures are printed
 * instead of thrown, so a partial map can still be signed and returned.
 */
package com.zenlavia.libuuid.net;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zenlavia.pack.PackerUtils;
import org.zenlavia.pack.PostParams;

public class GetUUIDRequest implements PostParams {
    /**
     * Field initialisers run before this body, so mac is already set here; sign and publicKey stay
     * null until their setters are called.
     */
    public GetUUIDRequest(Context context){
        android_id= PackerUtils.getAndroidId(context);
        device_id=PackerUtils.getDeviceId(context);
        _time=PackerUtils.formatTime(null);
    }

    private String android_id;
    private String device_id;
    private String mac= PackerUtils.getMac();
    private String _time;
    /**
     * sign is itself a field, so once it is set, getParams collects it and it becomes one of the
     * signed values.
     */
    private String sign;
    /**
     * Signing key; getParams skips it by name, so it is never sent.
     */
    private String publicKey;
    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
    public String get_time() {
        return _time;
    }

    public void set_time(String _time) {
        this._time = _time;
    }
    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
    @Override
    public Map<String, String> getParams() {
        Class<?> cls = this.getClass();
        List<Field> fields = new ArrayList<>();
        while (cls != Object.class) {
            try{
                fields.addAll(Arrays.asList(cls.getDeclaredFields()));
            }catch (Exception e){
                e.printStackTrace();
            }
            cls = cls.getSuperclass();
        }

        Map<String, String> params = new HashMap<String, String>();
        try {
            // One try covers the whole loop, so the first field whose getter is missing or throws
            // ends collection, and the fields after it are dropped.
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
                // For _time the first character is _, which toUpperCase leaves unchanged, so the
                // getter is get_time; android_id gives getAndroid_id.
                getter += name.replaceFirst(name.substring(0, 1), name.substring(0, 1).toUpperCase());
                Method method = this.getClass().getMethod(getter);
                // Null values are skipped, so if the android id is null, only the remaining fields
                // are sent and signed.
                if (field.getClass() instanceof Object && null == method.invoke(this)) {
                    continue;
                }
                if (field.getType().equals(Map.class)) {
                    params.putAll((Map<String, String>) method.invoke(this));
                } else {
                    params.put(name, method.invoke(this).toString());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs even after a collection error, so the signature covers whatever was gathered.
        sing(params, getPublicKey());
        return params;
    }
    /**
     * Joins the sorted non-null values, each followed by "&", and stores
     * PackerUtils.encryptString of that string under "sign". Errors are printed, not thrown.
     * Example: values 12 and ab give "12&ab&".
     */
    public String sing(Map<String, String> params, String publicKey) {
        // The values are copied into a new list so they can be sorted without touching the map;
        // removeAll drops every null.
        List<String> keys = new ArrayList<String>(params.values());
        keys.removeAll(Collections.singleton(null));
        try{

            Collections.sort(keys);
            StringBuffer buffer = new StringBuffer();
            for (String key : keys) {
                buffer.append(key).append("&");
            }
            buffer.substring(0, buffer.length());
            String sign = PackerUtils.encryptString(buffer.toString(), publicKey);
            // If encryption throws, no sign entry is put, and the map stays as it was collected.
            params.put("sign", sign);
        }catch (Exception e){
            e.printStackTrace();
        }

        return sign;
    }



}
