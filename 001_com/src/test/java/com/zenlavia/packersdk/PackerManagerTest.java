package com.zenlavia.packersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenlavia.packer.app.PluginLoader;
import com.zenlavia.packersdk.data.DownloadInfo;
import com.zenlavia.packersdk.net.CheckVersionInfoCmd;
import com.zenlavia.packersdk.net.listeners.OnCheckVersionInfoListener;
import com.zenlavia.packersdk.net.listeners.OnUpdataListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenlavia.pack.DownloadStateManager;
import org.zenlavia.pack.FileVerifier;
import org.zenlavia.pack.PackConfig;
import org.zenlavia.pack.StubServers;
import org.zenlavia.pack.TestFrames;
import org.zenlavia.pack.TestKeys;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PackerManagerTest {
    private final File plugins = new File(StubServers.DIR, "plugins");
    private Application app;

    static class Result implements OnUpdataListener {
        final CountDownLatch done = new CountDownLatch(1);
        String url;
        String localPath;
        String error;
        final Set<Long> totals = new HashSet<Long>();

        @Override
        public void onSuccess(String url, String localPath) {
            this.url = url;
            this.localPath = localPath;
            done.countDown();
        }

        @Override
        public void onFailure(int errroCode, String errorString) {
            error = errorString;
            done.countDown();
        }

        @Override
        public synchronized void onProgress(String url, String localPath, long total, long completed) {
            totals.add(total);
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServers.awaitUp();
        TestFrames.reset();
        for (File file : plugins.listFiles()) {
            file.delete();
        }
        app = RuntimeEnvironment.getApplication();
        PluginLoader.getInstance().OnInit(app);
        PackerManager.getInstance().init(app, TestKeys.publicKey(TestKeys.pair()));
    }

    private File offer(String name, String content) throws Exception {
        File file = new File(plugins, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void updataDownloadsTheOfferedFileWithItsProgressAndFailsToInstallANonPlugin() throws Exception {
        char[] text = new char[100000];
        Arrays.fill(text, 'p');
        File offered = offer("com.demo.plugin-3.apk", new String(text));
        offer("com.demo.plugin-2.apk", "plugin version 2");
        Result result = new Result();
        PackerManager.getInstance().updata(result);
        TestFrames.await(result.done);
        assertTrue(result.error, result.error.startsWith("install failed"));
        String md5 = FileVerifier.getFileMd5(offered);
        String localPath = PackConfig.DOWNLOAD_DIR + md5;
        assertArrayEquals(Files.readAllBytes(offered.toPath()), Files.readAllBytes(new File(localPath).toPath()));
        assertEquals(Collections.singleton(offered.length()), result.totals);
        assertTrue(PluginLoader.getInstance().getFrame().getRevisions().isEmpty());
        // the state is set once the listener has returned
        String url = PackConfig.SERVER + "/files/" + offered.getName();
        for (int i = 0; i < 100 && !"success".equals(DownloadStateManager.getInstance().findByUrl(url).getState()); i++) {
            Thread.sleep(20);
        }
        assertEquals("success", DownloadStateManager.getInstance().findByUrl(url).getState());
    }

    @Test
    public void v1AnswerNamesThePlugin() throws Exception {
        offer("com.demo.plugin-5.apk", "plugin version 5");
        final CountDownLatch done = new CountDownLatch(1);
        final DownloadInfo[] info = new DownloadInfo[1];
        new CheckVersionInfoCmd().checkVersionInfo(new OnCheckVersionInfoListener() {
            @Override
            public void onSuccess(DownloadInfo downloadInfo, String policy) {
                info[0] = downloadInfo;
                done.countDown();
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                done.countDown();
            }
        });
        TestFrames.await(done);
        assertEquals("5", info[0].getVersion());
        assertEquals("com.demo.plugin", info[0].getPackage_name());
        assertTrue(info[0].getUri().endsWith("/files/com.demo.plugin-5.apk"));
    }

    @Test
    public void fileChangedAfterTheCheckFailsItsMd5AndIsReported() throws Exception {
        File offered = offer("com.demo.plugin-4.apk", "plugin version 4");
        String md5 = FileVerifier.getFileMd5(offered);
        Result result = new Result();
        PackerManager.getInstance().updata(result);
        // the answer waits on the main looper; the served file changes before it is taken
        for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25);
        }
        offer("com.demo.plugin-4.apk", "tampered");
        TestFrames.await(result.done);
        assertTrue(result.error, result.error.startsWith("plugin md5 verify fail"));
        for (int i = 0; i < 200 && !StubServers.log("reports.log").contains("FAIL md5_failed " + md5); i++) {
            Thread.sleep(50);
        }
        assertTrue(StubServers.log("reports.log").contains("FAIL md5_failed " + md5));
    }

    @Test
    public void wifiPolicyDoesNotHoldALaterDownloadUnderTheAllPolicy() throws Exception {
        offer("com.demo.plugin-3.apk", "plugin version 3");
        File policy = new File(StubServers.DIR, "policy");
        Files.write(policy.toPath(), "wifi-diff".getBytes(StandardCharsets.UTF_8));
        try {
            Result wifi = new Result();
            PackerManager.getInstance().updata(wifi);
            TestFrames.await(wifi.done);
            assertEquals("there is no diff to match your download policy wifi-diff", wifi.error);
        } finally {
            policy.delete();
        }
        // the network is a mobile one, Robolectric's default
        Result all = new Result();
        PackerManager.getInstance().updata(all);
        TestFrames.await(all.done);
        assertTrue(all.error, all.error.startsWith("install failed"));
    }

    @Test
    public void serverWithoutUpdateReachesOnFailure() throws Exception {
        Result result = new Result();
        PackerManager.getInstance().updata(result);
        TestFrames.await(result.done);
        assertEquals("no plugin newer than 0", result.error);
    }
}
