/*
 * Receives the uuid from the uuid service, logs it, turns the hex text back into bytes, decrypts
 * them with the fixed key string and stores the result in UuidStore.uuid.
 */
package org.zenlavia.pack;

import android.util.Log;

import com.zenlavia.libuuid.net.OnGetUUIDListener;

final class UuidListener implements OnGetUUIDListener
{
    @Override
    public void onSuccess(String uuid) {
        try {
            Log.e("uuid",uuid);
            uuid = new String(PackerUtils.decryptBytes(PackerUtils.hexToBytes(uuid), "MIGdMA0GCSqGSIb3DQEBAQUAA4GLADCBhwKBgQDFcQ1BJzt/FWv6liCqf+dcrVgrYxJG3gbSgaPeVzwiyoWhVzsniTQFxdlAnA3dOa599lKJma5Bcxvem87Z4Ex4hBZW6sJjlx0vSnUKN3hFVyfbAXj8aVR0C7yJi9jCU+AJG8F/pGaa9kgIBKUh3Sdw+XvsipBfEcwZitSMOhQNzQIBAw=="));
        } catch (Exception e) {
            // If decoding or decryption throws, the received text is stored exactly as it came.
            e.printStackTrace();
        }

        UuidStore.uuid = uuid;
    }

    @Override
    public void onFailure(String errorMsg) {
        Log.e("uuidonfail",errorMsg);
    }
}
