/*
 * A bound service that applies binary patches through the native library. Clients get a Messenger
 * backed by MergeHandler. MergeHandler calls callMergeFiles, which forwards to PatchUtils.patch
 * and returns the native result.
 */
package com.zenlavia.libmerge.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.zenlavia.apkpacker.utils.PatchUtils;

import org.zenlavia.pack.MergeHandler;

public class MergeServeice extends Service {
	/**
	 * Created together with the service instance, so every onBind of this instance returns the
	 * same binder.
	 */
	private Messenger messenger = new Messenger(new MergeHandler(this, null));
	
    static {
    	try {
    		System.loadLibrary("ZenlaViaPatchLibrary");
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    }
    // 将新的二进制改动的文件patch到老的文件上
    private int mergeFiles(String oldfile, String newfile, String patch) {
    	Log.e("mergefile", "mergefile");
    	try{
    		return PatchUtils.patch(oldfile, newfile, patch);
		} catch(Throwable e){
			e.printStackTrace();
		}
    	// Reached only when the native call throws, for example when the library failed to load.
    	return -10;
    }
	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	// 供MergeHandler调用合并文件
	public static int callMergeFiles(MergeServeice service, String oldfile, String newfile, String patch) {
		return service.mergeFiles(oldfile, newfile, patch);
	}

}
