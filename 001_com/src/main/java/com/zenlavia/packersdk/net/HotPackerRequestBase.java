/*
 * Base for requests sent to the hot-update server. On construction it fills in the common device
 * and app fields: the manufacturer and model, the network type, a formatted time, the app id and
 * channel read from manifest metadata, the public key, the debug flag and a device id. Every field
 * can be replaced through its setter after construction.
 */
package com.zenlavia.packersdk.net;

import android.os.Build;

import com.zenlavia.libnetwork.BaseRequest;
import com.zenlavia.packersdk.PackerManager;

import org.zenlavia.pack.PackConfig;
import org.zenlavia.pack.PackLoadException;
import org.zenlavia.pack.PackStateException;
import org.zenlavia.pack.PackUtils;
import org.zenlavia.pack.UuidManager;
import org.zenlavia.pack.UuidStore;

public class HotPackerRequestBase extends BaseRequest {
    /**
     * The app id and channel are read from the manifest meta-data keys "zenlavia_appid" and
     * "zenlavia_channel".
     */
    private String app_id = null;
    protected String device_id = null;
    protected String model = null;
    protected String network = null;
    /**
     * The latitude and sign fields are not filled in here; they stay null unless a setter assigns
     * them.
     */
    protected String latitude = null;
    protected String _time = null;
    protected String sign = null;
    private String channel_id = null;
    private boolean debug;


    /**
     * Needs PackerManager to hold a Context, because the network type, the metadata and the UUID
     * lookup all read from it.
     */
    public HotPackerRequestBase() throws PackStateException, PackLoadException {
        super();
        // Joins the two build values with an underscore, so a manufacturer "M" and a model "X"
        // give "M_X".
        model = Build.MANUFACTURER + "_" + Build.MODEL;
        network = PackUtils.getNetworkType(PackerManager.getInstance().getContext());
        _time = PackUtils.formatTime(null);
        app_id = PackUtils.getMetaDataValue(PackerManager.getInstance().getContext(), "zenlavia_appid");
        channel_id = PackUtils.getMetaDataValue(PackerManager.getInstance().getContext(), "zenlavia_channel");
        // publicKey is inherited from BaseRequest and is set from the pack configuration.
        publicKey = PackConfig.PUBLIC_KEY;
        debug = PackConfig.DEBUG;
        // Reuses a device UUID already cached in UuidStore. Otherwise it calls initUuid first and
        // then reads UuidStore.uuid again.
        if (UuidStore.uuid != null)
            device_id = UuidStore.uuid;
        else {
            UuidManager.initUuid(PackerManager.getInstance().getContext(), PackConfig.PUBLIC_KEY);
            device_id = UuidStore.uuid;
        }
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String get_time() {
        return _time;
    }

    public void set_time(String _time) {
        this._time = _time;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

}
