package com.zenlavia.packersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenlavia.packer.app.LoaderInstance;
import com.zenlavia.packer.app.PluginLoader;
import com.zenlavia.packersdk.app.ExApplication;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.zenlavia.pack.StubServers;
import org.zenlavia.pack.TestFrames;
import org.zenlavia.pack.TestKeys;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExApplication.class)
public class ExApplicationTest {
    private static final File PUBLISHED = new File(StubServers.DIR, "plugins/com.demo.plugin-4.apk");

    @BeforeClass
    public static void publishVersion4() throws Exception {
        StubServers.awaitUp();
        Files.copy(new File("target/plugin-v4.apk").toPath(), PUBLISHED.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @AfterClass
    public static void withdraw() {
        PUBLISHED.delete();
    }

    @After
    public void newProcess() throws Exception {
        TestFrames.reset();
    }

    @Test
    public void startInstallsThePublishedPluginThatTheNextStartRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app, PackerManager.getInstance().getContext());
        LoaderInstance loader = PluginLoader.getInstance().getFrame();
        for (int i = 0; i < 400 && loader.getCurrent() != 4; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, loader.getCurrent());

        TestFrames.reset();
        LoaderInstance next = PluginLoader.getInstance().OnInit(app);
        assertTrue(next.isPlug());
        assertEquals("4", next.getPlugInfo().getVersionCode());
        PackerManager.getInstance().init(app, TestKeys.publicKey(TestKeys.pair()));
        PackerManagerTest.Result result = new PackerManagerTest.Result();
        PackerManager.getInstance().updata(result);
        TestFrames.await(result.done);
        assertEquals("no plugin newer than 4", result.error);
    }
}
