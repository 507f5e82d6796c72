/*
 * Loads the uuid from an external and an internal file into UuidStore.uuid, or asks the uuid
 * service when neither can be read; initUuid fills the two paths first. A readable external copy
 * wins, and the copy in use is then written to the other location.
 */
package org.zenlavia.pack;

import android.content.Context;
import android.os.Environment;

import com.zenlavia.libuuid.net.GetUUIDCmd;
import com.zenlavia.libuuid.net.GetUUIDRequest;

import java.io.File;
import java.io.IOException;

public class UuidManager {
    public static void fetchUuid(Context context, String publicKey) {
        String externalUuid = null;
        String internalUuid = null;
        String uuid = null;
        try {
            if (!"".equals(UuidStore.externalUuidPath) && UuidStore.externalUuidPath != null) {
                try {
                    externalUuid = PackerUtils.readFile(context, UuidStore.externalUuidPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // readFile also returns null when the storage permission is missing, and this method
            // treats that like a missing file.
            internalUuid = PackerUtils.readFile(context, UuidStore.internalUuidPath);
            if (externalUuid == null && internalUuid == null) {
                // nothing stored yet: request a new uuid from the server
                GetUUIDRequest getUUIDRequest = new GetUUIDRequest(context);
                getUUIDRequest.setPublicKey(publicKey);
                // The answer arrives later through UuidListener, so UuidStore.uuid is still unset
                // when this method returns.
                new GetUUIDCmd().getUUId(context, getUUIDRequest, new UuidListener());
                return;
            }
            if(externalUuid != null) {
                try {
                    uuid = new String(PackerUtils.decryptBytes(PackerUtils.hexToBytes(externalUuid), "MIGdMA0GCSqGSIb3DQEBAQUAA4GLADCBhwKBgQDFcQ1BJzt/FWv6liCqf+dcrVgrYxJG3gbSgaPeVzwiyoWhVzsniTQFxdlAnA3dOa599lKJma5Bcxvem87Z4Ex4hBZW6sJjlx0vSnUKN3hFVyfbAXj8aVR0C7yJi9jCU+AJG8F/pGaa9kgIBKUh3Sdw+XvsipBfEcwZitSMOhQNzQIBAw=="));

                } catch (Exception e) {
                    e.printStackTrace();
                    if(internalUuid != null) {
                        // This decryption runs inside the catch: if it also throws, the outer
                        // catch ends the method with UuidStore.uuid unchanged and no files
                        // written.
                        uuid = new String(PackerUtils.decryptBytes(PackerUtils.hexToBytes(internalUuid), "MIGdMA0GCSqGSIb3DQEBAQUAA4GLADCBhwKBgQDFcQ1BJzt/FWv6liCqf+dcrVgrYxJG3gbSgaPeVzwiyoWhVzsniTQFxdlAnA3dOa599lKJma5Bcxvem87Z4Ex4hBZW6sJjlx0vSnUKN3hFVyfbAXj8aVR0C7yJi9jCU+AJG8F/pGaa9kgIBKUh3Sdw+XvsipBfEcwZitSMOhQNzQIBAw=="));
                        UuidStore.uuid=uuid;
                        // the internal value is the one in use, so it replaces the external copy below
                        externalUuid = null;
                    }
                }
                // If the external copy failed and no internal copy exists, this stores null.
                UuidStore.uuid=uuid;
            }else{
                UuidStore.uuid = new String(PackerUtils.decryptBytes(PackerUtils.hexToBytes(internalUuid), "MIGdMA0GCSqGSIb3DQEBAQUAA4GLADCBhwKBgQDFcQ1BJzt/FWv6liCqf+dcrVgrYxJG3gbSgaPeVzwiyoWhVzsniTQFxdlAnA3dOa599lKJma5Bcxvem87Z4Ex4hBZW6sJjlx0vSnUKN3hFVyfbAXj8aVR0C7yJi9jCU+AJG8F/pGaa9kgIBKUh3Sdw+XvsipBfEcwZitSMOhQNzQIBAw=="));
            }
            // the external copy is the one in use: store it internally as well
            if (externalUuid != null && !externalUuid.equals(internalUuid)) {
                // Copies the stored hex text, not the decrypted uuid; equal texts are not
                // rewritten.
                PackerUtils.writeFile(context, UuidStore.internalUuidPath, externalUuid);
            }
            // only the internal copy is in use: store it externally as well
            if (internalUuid != null && externalUuid == null) {
                // Skipped when no external path was set, as happens when storage was not mounted
                // at init.
                if (!"".equals(UuidStore.externalUuidPath) && UuidStore.externalUuidPath != null) {
                    PackerUtils.writeFile(context, UuidStore.externalUuidPath, internalUuid);
                }
            }
        } catch (IOException e) {
            // Failures are only printed; the caller is not told whether a uuid was loaded.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initUuid(Context context, String publicKey){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            UuidStore.externalUuidPath = Environment.getExternalStorageDirectory() + File.separator + "ZenlaVia" + File.separator + "p.uuid";
        }
        UuidStore.internalUuidPath = context.getFilesDir() + File.separator + "n.uuid";

        // All file reads and writes run on the calling thread.
        fetchUuid(context, publicKey);
    }
}
