/*
 * Posts a download report to a fixed analytics URL using HttpCommand's POST support. The outcome
 * is only written to PackLog and is never returned to the caller.
 */
package com.zenlavia.packersdk.net;

import com.zenlavia.packersdk.net.requests.SendDownloadInfoRequest;

import org.zenlavia.pack.CommandResponse;
import org.zenlavia.pack.HttpCommand;
import org.zenlavia.pack.PackLog;
import org.zenlavia.pack.HttpCallback;

public class SendDownloadInfoCmd extends HttpCommand {
    /**
     * Fire-and-forget: the method returns once the POST has been handed to firePostCommand.
     */
    public void sendDownladInfo(SendDownloadInfoRequest mRequest) {
        PackLog.log("sendinfo");
        String url = "http://api.hotupdate.example/hotupdate/v1/analysis/download.json";
        // This check rejects any URL that does not begin with "http", a prefix that also covers
        // "https".
        if (!url
                .startsWith("http") && !url.startsWith("https")) {
            PackLog.log("url is null");
            return;
        }
        PackLog.log("filesize:"+mRequest.getFile_size());
        // Both callbacks only log the outcome. Failed reports are not retried.
        firePostCommand(url,
                mRequest, new HttpCallback() {

                    @Override
                    public void onSuccess(int statusCode, CommandResponse response,
                                          String data) {
                        PackLog.log("sendsuccess:"+data+"\nresponse:"+response.getResult());
                    }

                    @Override
                    public void onFailure(int statusCode, CommandResponse response,
                                          String errorResponse) {
                        PackLog.log("sendfailure:"+errorResponse+"\nresponse:"+response.getResult());

                    }

                });

    }
}
