/*
 * Requests a device uuid from the server and stores it locally. getUUId posts the GetUUIDRequest
 * parameters through HttpCommand.firePostCommand, and the callback parses the response result with
 * Gson into ResponseStructure. On a SUCCESS return code with a return_msg, the apuuid is written
 * to both UuidStore paths and reported to the listener. Otherwise err_detail or a generic message
 * goes to onFailure. The listener may be null, and every call on it is guarded.
 */
package com.zenlavia.libuuid.net;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.zenlavia.pack.CommandResponse;
import org.zenlavia.pack.BaseResponse;
import org.zenlavia.pack.HttpCommand;
import org.zenlavia.pack.PackerUtils;
import org.zenlavia.pack.HttpCallback;
import org.zenlavia.pack.UuidStore;

public class GetUUIDCmd extends HttpCommand {
    /**
     * Returns at once; the outcome arrives through the listener. An exception while starting the
     * request is only printed, and the listener then hears nothing.
     */
    public void getUUId(final Context context,GetUUIDRequest setting,final OnGetUUIDListener listener) {
        try {
            firePostCommand("https://api.packer-service.example/v1/device/apuuid.json",setting, new HttpCallback() {
                @Override
                public void onSuccess(int statusCode, CommandResponse response, final String data) {
                    // No naming policy is set, so the JSON keys must match the field names
                    // err_detail, return_code and return_msg exactly.
                    ResponseStructure setting = new GsonBuilder().disableHtmlEscaping().create().
                            fromJson(response.getResult(),ResponseStructure.class);
                    // Both checks are needed, because a success code without return_msg would
                    // otherwise dereference null below.
                    if (ResponseStructure.RETURN_CODE_SUCCESS.equals(setting.getReturn_code()) && setting.getReturn_msg()!=null){
                        String uuid = setting.getReturn_msg().getApuuid();
                        if (uuid == null && listener != null) {
                            listener.onFailure("uuid is null");
                            return;
                        }
                        try {
                            // The internal path is written before the external one; if the first
                            // write throws, the second is skipped.
                            PackerUtils.writeFile(context, UuidStore.internalUuidPath, uuid);
                            PackerUtils.writeFile(context, UuidStore.externalUuidPath, uuid);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The full stack trace is captured as text so that it can be passed to
                            // the listener as the failure message.
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            if (listener != null) {
                                listener.onFailure("write file fail:" + sw.toString());
                            }
                        }
                        if (listener != null) {
                            listener.onSuccess(uuid);
                        }
                    }else if (listener != null) {
                        if (setting.getErr_detail()!=null) {
                            listener.onFailure(setting.getErr_detail());
                        }else {
                            listener.onFailure("unknown error");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, CommandResponse response, String failureMessage) {
                    if (listener != null) listener.onFailure(failureMessage);
                }

            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Filled from the response JSON by Gson in GetUUIDCmd.
     */
    static class ResponseStructure extends BaseResponse
    {

        /**
         * Compared with equals against return_code, so the exact text and case must match.
         */
        static final String RETURN_CODE_SUCCESS = "SUCCESS";
        public String err_detail;
        public String return_code;
        public ReturnMsg return_msg;

        public String getErr_detail()
        {
            return err_detail;
        }

        public void setErr_detail(String s)
        {
            err_detail = s;
        }

        public String getReturn_code()
        {
            return return_code;
        }

        public void setReturn_code(String s)
        {
            return_code = s;
        }

        public ReturnMsg getReturn_msg()
        {
            return return_msg;
        }

        public void setReturn_msg(ReturnMsg returnmsg)
        {
            return_msg = returnmsg;
        }

        /**
         * return_msg of a uuid reply: the device's uuid as the server encrypted it, in hex.
         */
        static class ReturnMsg
        {
            public String apuuid;

            public String getApuuid()
            {
                return apuuid;
            }
        }
    }
}
