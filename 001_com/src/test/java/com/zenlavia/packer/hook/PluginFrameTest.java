package com.zenlavia.packer.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.zenlavia.packer.app.LoadAssetsActivity;
import com.zenlavia.packer.app.LoaderInstance;
import com.zenlavia.packer.app.PProxyProvider;
import com.zenlavia.packer.app.PProxyService;
import com.zenlavia.packer.app.PluginLoader;
import com.zenlavia.packer.app.UpdateCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.zenlavia.pack.TestFrames;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginFrameTest {
    static final String PLUGIN = new File("target/test-assets/plugin.apk").getAbsolutePath();
    static final String PLUGIN_V4 = new File("target/plugin-v4.apk").getAbsolutePath();

    @After
    public void newProcess() throws Exception {
        TestFrames.reset();
        PluginComponents.events.clear();
    }

    private static LoaderInstance frame() {
        return PluginLoader.getInstance().OnInit(RuntimeEnvironment.getApplication());
    }

    private static int install(LoaderInstance loader, String apk) {
        final int[] revision = new int[1];
        loader.update(apk, true, new UpdateCallback() {
            @Override
            public void callback(int type, int rev, String info) {
                revision[0] = type == SUCCESS ? rev : -1;
            }
        });
        return revision[0];
    }

    @Test
    public void loadAssetsActivityInstallsThePluginAndLaunchesIt() throws Exception {
        LoadAssetsActivity activity = Robolectric.buildActivity(LoadAssetsActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(PluginComponents.Main.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(activity.loader.isPlug());
        assertEquals("com.demo.plugin", activity.loader.getPlugInfo().getPackageName());
        assertEquals(Collections.singletonList(3), activity.loader.getRevisions());
    }

    @Test
    public void proxyActivityLaunchIsMappedToThePluginActivity() throws Exception {
        LoaderInstance loader = frame();
        Instrumentation instrumentation = (Instrumentation) Class.forName("android.app.ActivityThread")
                .getMethod("getInstrumentation").invoke(RuntimeEnvironment.getActivityThread());
        assertTrue(instrumentation instanceof PluginInstrumentation);
        ClassLoader cl = getClass().getClassLoader();
        String target = PluginComponents.Main.class.getName();

        Intent byExtra = new Intent().putExtra("_RECEIVER_AND_ACTIVITY_", target);
        Activity first = instrumentation.newActivity(cl, loader.proxyActivity(), byExtra);
        assertTrue(first instanceof PluginComponents.Main);
        assertTrue(byExtra.getCategories().contains("relaunch.category." + target));

        Intent byAction = new Intent(target + "_RECEIVER_AND_ACTIVITY_" + "com.demo.OPEN");
        assertTrue(instrumentation.newActivity(cl, loader.proxyActivity(), byAction) instanceof PluginComponents.Main);
        assertNull(byAction.getAction());
        assertTrue(byAction.getCategories().contains("relaunch.category." + target));

        Intent relaunch = new Intent().putExtra("k", 1).addCategory("relaunch.category." + target);
        assertTrue(instrumentation.newActivity(cl, loader.proxyActivity(), relaunch) instanceof PluginComponents.Main);
        assertTrue(instrumentation.newActivity(cl, LoadAssetsActivity.class.getName(), byExtra) instanceof LoadAssetsActivity);
    }

    @Test
    public void proxyProviderRoutesQueriesByAuthority() throws Exception {
        assertEquals(3, install(frame(), PLUGIN));
        ContentProvider proxy = Robolectric.setupContentProvider(PProxyProvider.class);
        Cursor cursor = proxy.query(Uri.parse("content://com.demo.plugin.data/items/7"), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("/items/7", cursor.getString(0));
        assertNull(proxy.query(Uri.parse("content://nobody/items"), null, null, null, null));
        assertEquals(-1, proxy.delete(Uri.parse("content://nobody/items"), null, null));
    }

    @Test
    public void proxyServiceRunsThePluginServiceLifecycle() throws Exception {
        frame();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PProxyService.class)
                .putExtra(ServiceBridge.EXTRA_SERVICE, PluginComponents.Worker.class.getName());
        ServiceController<PProxyService> controller = Robolectric.buildService(PProxyService.class, intent).create();
        controller.get().onStartCommand(intent, 0, 1);
        IBinder binder = controller.get().onBind(intent);
        assertNotNull(binder);
        controller.get().onUnbind(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("create true true", "start 1", "bind", "unbind", "destroy"), PluginComponents.events);
        assertNull(controller.get().onBind(new Intent()));
    }

    private static void pingAndQuery() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.demo.plugin.PING"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.demo.other"));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.setupContentProvider(PProxyProvider.class).query(Uri.parse("content://com.demo.plugin.data/x"), null, null, null, null);
    }

    @Test
    public void pluginReceiversAndProvidersAreRegisteredOncePerRevision() throws Exception {
        LoaderInstance loader = frame();
        // the first launch installs, then resets current, as InstallUpdateCallback does
        assertEquals(3, install(loader, PLUGIN));
        loader.resetCurrent();
        pingAndQuery();
        loader.resetCurrent();
        pingAndQuery();
        assertEquals(Arrays.asList("receive com.demo.plugin.PING", "provider", "receive com.demo.plugin.PING"),
                PluginComponents.events);
        PluginComponents.events.clear();
        // the new revision's provider answers, made anew
        assertEquals(4, install(loader, PLUGIN_V4));
        pingAndQuery();
        assertEquals(Arrays.asList("receive com.demo.plugin.PING", "provider"), PluginComponents.events);
    }

    @Test
    public void crashSoonAfterLoadingDropsTheRevisionForTheNextStart() throws Exception {
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> passedOn = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                passedOn.add(e);
            }
        });
        try {
            LoaderInstance loader = frame();
            assertEquals(3, install(loader, PLUGIN));
            loader.setCrashMonitorTime(5);
            SystemClock.sleep(6000);
            crash();
            assertEquals(3, loader.getCurrent());
            assertEquals(4, install(loader, PLUGIN_V4));
            assertTrue(loader.setDefault(3));
            crash();
            assertEquals(3, loader.getCurrent());
            loader.resetCurrent();
            crash();
            assertEquals(0, loader.getCurrent());
            assertEquals(3, passedOn.size());
            TestFrames.reset();
            assertFalse(frame().isPlug());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }

    private static void crash() {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
    }

    @Test
    public void revisionsAreListedSetDefaultResetAndPurged() throws Exception {
        LoaderInstance loader = frame();
        assertEquals(3, install(loader, PLUGIN));
        assertEquals(4, install(loader, PLUGIN_V4));
        assertEquals(Arrays.asList(3, 4), loader.getRevisions());
        assertEquals(4, loader.getCurrent());
        // a file that isn't a plugin, or isn't there, leaves every revision as it was
        assertEquals(-1, install(loader, new File("pom.xml").getAbsolutePath()));
        assertEquals(-1, install(loader, new File("target/none.apk").getAbsolutePath()));
        assertEquals(Arrays.asList(3, 4), loader.getRevisions());
        assertEquals("4", loader.getPlugInfo().getVersionCode());
        assertTrue(loader.setDefault(3));
        assertFalse(loader.setDefault(9));
        loader.resetCurrent();
        assertEquals(3, loader.getCurrent());
        loader.purgeAll();
        assertEquals(Collections.singletonList(3), loader.getRevisions());
        assertTrue(loader.reset());
        assertFalse(loader.isPlug());
        loader.purge(3);
        assertTrue(loader.getRevisions().isEmpty());
    }
}
