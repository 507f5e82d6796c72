package org.zenlavia.pack;

import android.os.Looper;

import com.zenlavia.packer.app.PluginLoader;
import com.zenlavia.packer.hook.ProviderRegistry;
import com.zenlavia.packersdk.PackerManager;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: each test gets new singletons, as a new process would, and waits while the main
 * looper runs what background threads post to it.
 */
public final class TestFrames {
    private TestFrames() {
    }

    public static void reset() throws Exception {
        clear(PluginLoader.class, "_instance");
        clear(ProviderRegistry.class, "instance");
        clear(PackerManager.class, "instance");
        clear(DownloadStateManager.class, "instance");
        UuidStore.uuid = "test-device";
    }

    private static void clear(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static void await(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (latch.await(50, TimeUnit.MILLISECONDS)) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
