/*
 * Asks an update service whether a newer plugin is available, using two request versions. Both
 * methods build a request from the installed APK's version code and upper-cased file MD5, add the
 * current plugin version when a plugin is active, send it with the inherited firePostCommand, and
 * parse the JSON reply with Gson into a response structure. Most outcomes reach the listener
 * through the inherited mHandler. The first version reads package info from the loader frame. The
 * second queries the package manager for the frame's application and also returns a download
 * policy taken from the reply's config.
 */
package com.zenlavia.packersdk.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlavia.packer.app.LoaderInstance;
import com.zenlavia.packer.app.PluginLoader;
import com.zenlavia.packersdk.data.DownloadConfig;
import com.zenlavia.packersdk.data.DownloadInfo;
import com.zenlavia.packersdk.net.listeners.OnCheckVersionInfoListener;
import com.zenlavia.packersdk.net.requests.CheckVersionInfoRequest;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.zenlavia.pack.BaseResponse;
import org.zenlavia.pack.FileVerifier;
import org.zenlavia.pack.HttpCommand;
import org.zenlavia.pack.CommandResponse;
import org.zenlavia.pack.PackLog;
import org.zenlavia.pack.HttpCallback;

public class CheckVersionInfoCmd extends HttpCommand {


    /**
     * Reports to listener either onSuccess with the parsed download info and the text "success",
     * or onFailure with a code and message; code 1 covers both server errors and replies with no
     * download info.
     */
    public void checkVersionInfo(final OnCheckVersionInfoListener listener) {
        try {
            // A null frame, or missing host package info, throws here or on the next lines; the
            // outer catch then reports it with code 0.
            LoaderInstance frame = PluginLoader.getInstance().getFrame();
            CheckVersionInfoRequest request = new CheckVersionInfoRequest();
            request.setInstall_version(frame.getHostPackageInfo().versionCode);
            // Hashes the whole APK file at sourceDir and upper-cases the digest string before
            // sending it.
            request.setInstall_apk_md5(FileVerifier.getFileMd5(new File(frame.getHostPackageInfo().applicationInfo.sourceDir)).toUpperCase());
            request.setNeed_info(true);
            // Plug version is set only while a plugin is active, so a host-only install sends the
            // request without it; for example, getCurrent() returning 3 sends plug_version 3.
            if (frame.isPlug()) {
                int current = frame.getCurrent();
                request.setPlug_version(current);
            }
            // Each outcome below is posted to mHandler, so the listener runs on that handler's
            // thread rather than on the thread that delivers the HTTP callback.
            firePostCommand("https://api.plugin-update.example/hotupdate/v1/inquire.json", request, new HttpCallback() {
                @Override
                public void onSuccess(int statusCode, CommandResponse response, String data) {
                    Gson convert = new GsonBuilder().disableHtmlEscaping().create();
                    try {
                        // Parses response.getResult(), not the data argument; a null body makes
                        // Gson return null, and the next line then throws into the catch below.
                        final ResponseStructure structure = convert.fromJson(response.getResult(), ResponseStructure.class);
                        // Putting the constant first keeps a missing return_code from throwing; it
                        // simply fails the comparison.
                        if (ResponseStructure.RETURN_CODE_SUCCESS.equals(structure.getReturn_code())) {
                            final DownloadInfo return_msg = structure.getReturn_msg();
                            if (return_msg != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess(return_msg, "success");
                                    }
                                });
                            } else {
                                // A SUCCESS reply without return_msg is still reported as a
                                // failure, with code 1.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailure(1, "json error! not http response.");
                                    }
                                });
                            }

                        } else {
                            // Non-success replies use the server's err_detail as the message when
                            // it is present, and otherwise a generic text, both with code 1.
                            if (structure.getErr_detail() != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailure(1, structure.getErr_detail());
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailure(1, "json error! not http response.");
                                    }
                                });
                            }
                        }
                    } catch (Exception exception) {
                        // Parse errors are reported with code 0 and the full stack trace as the
                        // message; unlike the other outcomes, this call is made directly on the
                        // callback's thread, not through mHandler.
                        exception.printStackTrace();
                        StringWriter writer = new StringWriter();
                        exception.printStackTrace(new PrintWriter(writer));
                        listener.onFailure(0, writer.toString());
                    }
                }

                // Transport-level failures pass the command's own code and message through
                // unchanged.
                @Override
                public void onFailure(final int code, CommandResponse response, final String message) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(code, message);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Errors while building or sending the request also arrive as code 0 with a stack
            // trace, on the caller's thread.
            e.printStackTrace();
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            listener.onFailure(0, writer.toString());
        }
    }

    /**
     * Follows the same flow as checkVersionInfo, with three differences: version and APK path come
     * from the package manager for the frame's application, success passes the reply's download
     * policy as the second argument, and failure codes split three ways (0 for missing download
     * info or any exception, 1 when the server gives err_detail, 2 otherwise).
     */
    public void checkVersionInfov2(final OnCheckVersionInfoListener listener) {
        try {
            final LoaderInstance frame = PluginLoader.getInstance().getFrame();
            CheckVersionInfoRequest request = new CheckVersionInfoRequest();
            // getAppPackageInfo returns null when the lookup throws; mp.versionCode then throws,
            // and the outer catch reports code 0.
            PackageInfo mp = getAppPackageInfo(frame.getApplicatoin());
            request.setInstall_version(mp.versionCode);
            request.setInstall_apk_md5(FileVerifier.getFileMd5(new File(mp.applicationInfo.sourceDir)).toUpperCase());
            request.setNeed_info(true);
            if (frame.isPlug()) {
                int current = frame.getCurrent();
                request.setPlug_version(current);
            }
            final String url="https://api.plugin-update.example/hotupdate/v2/inquire.json";
            firePostCommand(url, request, new HttpCallback() {
                @Override
                public void onSuccess(int statusCode, CommandResponse response, String data) {
                    Gson convert = new GsonBuilder().disableHtmlEscaping().create();
                    try {
                        PackLog.debug(response.getResult());
                        Log.e("checkinfov2",response.getResult());
                        Log.e("checkinfov2url",url);
                        final ResponseStructurev2 structure = convert.fromJson(response.getResult(), ResponseStructurev2.class);
                        if (ResponseStructurev2.RETURN_CODE_SUCCESS.equals(structure.getReturn_code())) {
                            // If the reply has no return_msg, getConfig() throws a
                            // NullPointerException and the catch below reports code 0 with the
                            // stack trace.
                            final DownloadConfig config = structure.getReturn_msg().getConfig();
                            final DownloadInfo return_msg = structure.getReturn_msg().getDownload();
                            if (return_msg != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A missing config falls back to the wifi policy; for
                                        // example, a reply carrying download info but no config
                                        // calls onSuccess(info, "wifi").
                                        listener.onSuccess(return_msg, config == null ? ResponseStructurev2.POLICY_WIFI : config.getPolicy_download());
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailure(0, "downloadinfo is null");
                                    }
                                });
                            }

                        } else {
                            if (structure.getErr_detail() != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailure(1, structure.getErr_detail());
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailure(2, "unknown error");
                                    }
                                });
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        StringWriter writer = new StringWriter();
                        exception.printStackTrace(new PrintWriter(writer));
                        listener.onFailure(0, writer.toString());
                    }
                }

                @Override
                public void onFailure(final int code, CommandResponse response, final String message) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The failure code is logged before being passed through with the
                            // transport's message.
                            PackLog.debug("getinfofail:"+code);

                            listener.onFailure(code, message);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            listener.onFailure(0, writer.toString());
        }
    }
    /**
     * Gson target for the first reply version: return_code equal to "SUCCESS" marks success,
     * return_msg holds the download info and err_detail holds the server's error text.
     */
    static class ResponseStructure extends BaseResponse {
        static final String RETURN_CODE_SUCCESS = "SUCCESS";
        public String err_detail;
        public String return_code;
        public DownloadInfo return_msg;

        public String getErr_detail() {
            return err_detail;
        }

        public void setErr_detail(String err_detail) {
            this.err_detail = err_detail;
        }

        public String getReturn_code() {
            return return_code;
        }

        public void setReturn_code(String return_code) {
            this.return_code = return_code;
        }

        public DownloadInfo getReturn_msg() {
            return return_msg;
        }

        public void setReturn_msg(DownloadInfo return_msg) {
            this.return_msg = return_msg;
        }
    }
    /**
     * Gson target for the second reply version: it has the same success and error fields, but
     * return_msg wraps both the download info and an optional config. POLICY_WIFI is the policy
     * passed on when config is absent.
     */
    static class ResponseStructurev2 extends BaseResponse {
        static final String RETURN_CODE_SUCCESS = "SUCCESS";
        static final String POLICY_ALL = "all";
        static final String POLICY_WIFI = "wifi";
        public String err_detail;
        public String return_code;
        public ReturnMsg return_msg;

        public String getErr_detail() {
            return err_detail;
        }

        public void setErr_detail(String err_detail) {
            this.err_detail = err_detail;
        }

        public String getReturn_code() {
            return return_code;
        }

        public void setReturn_code(String return_code) {
            this.return_code = return_code;
        }

        public ReturnMsg getReturn_msg() {
            return return_msg;
        }

        public void setReturn_msg(ReturnMsg return_msg) {
            this.return_msg = return_msg;
        }

        /**
         * Gson fills config and download by field name from the reply's return_msg object; either
         * may be left null when the reply omits it.
         */
        class ReturnMsg {
            DownloadConfig config;
            DownloadInfo download;

            public DownloadInfo getDownload() {
                return download;
            }

            public void setDownload(DownloadInfo download) {
                this.download = download;
            }
            public DownloadConfig getConfig() {
                return config;
            }

            public void setConfig(DownloadConfig con) {
                this.config = con;
            }
        }
    }
    /**
     * Looks up this package with many info flags combined, though callers in this class read only
     * versionCode and applicationInfo; it returns null instead of throwing when the lookup fails.
     */
    private static PackageInfo getAppPackageInfo(Context ctx) {
        PackageInfo pi = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS |
                            PackageManager.GET_SIGNATURES |
                            PackageManager.GET_PERMISSIONS |
                            PackageManager.GET_ACTIVITIES |
                            PackageManager.GET_PROVIDERS |
                            PackageManager.GET_RECEIVERS |
                            PackageManager.GET_SERVICES |
                            PackageManager.GET_META_DATA |
                            PackageManager.GET_GIDS |
                            PackageManager.GET_SHARED_LIBRARY_FILES);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
}
