package org.zenlavia.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UuidManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServers.awaitUp();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-42");
        UuidStore.uuid = null;
    }

    private static String waitForUuid() throws InterruptedException {
        for (int i = 0; i < 200 && UuidStore.uuid == null; i++) {
            Thread.sleep(50);
        }
        return UuidStore.uuid;
    }

    private static int uuidRequests() throws Exception {
        int count = 0;
        for (String line : StubServers.log("requests.log")) {
            count += line.endsWith("apuuid.json") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void freshAppGetsUuidFromServerAndLaterRunsReadTheFiles() throws Exception {
        String key = TestKeys.publicKey(TestKeys.pair());
        UuidManager.initUuid(app, key);
        String uuid = waitForUuid();
        assertNotNull(uuid);
        File internal = new File(UuidStore.internalUuidPath);
        File external = new File(UuidStore.externalUuidPath);
        assertEquals(uuid, new String(Files.readAllBytes(internal.toPath()), StandardCharsets.UTF_8));
        assertEquals(uuid, new String(Files.readAllBytes(external.toPath()), StandardCharsets.UTF_8));

        // a second run finds the external copy, asks nobody and restores the internal copy
        int requests = uuidRequests();
        assertTrue(internal.delete());
        UuidManager.initUuid(app, key);
        assertEquals(requests, uuidRequests());
        assertEquals(uuid, new String(Files.readAllBytes(internal.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void refusedRequestReachesOnFailure() throws Exception {
        new File(app.getFilesDir(), "n.uuid").delete();
        new File(Environment.getExternalStorageDirectory(), "ZenlaVia/p.uuid").delete();
        // a key that can't sign leaves the request unsigned, which the server refuses
        UuidManager.initUuid(app, "not-a-key");
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("uuidonfail").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("no device identity or sign", ShadowLog.getLogsForTag("uuidonfail").get(0).msg);
        assertFalse(new File(UuidStore.internalUuidPath).exists());
    }
}
