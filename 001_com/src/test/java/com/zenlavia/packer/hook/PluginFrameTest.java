package com.zenlavia.packer.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.zenlavia.packer.app.LoadAssetsActivity;
import com.zenlavia.packer.app.LoaderInstance;
import com.zenlavia.packer.app.PProxyProvider;
import com.zenlavia.packer.app.PProxyService;
import com.zenlavia.packer.app.PluginLoader;
import com.zenlavia.packer.app.UpdateCallback;
import com.zenlavia.packersdk.PackerManager;
import com.zenlavia.packersdk.app.ExApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.zenlavia.pack.TestFrames;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PluginFrameTest {
    static final String PLUGIN = new File("target/test-assets/plugin.apk").getAbsolutePath();

    @After
    public void newProcess() throws Exception {
        TestFrames.reset();
        PluginComponents.events.clear();
    }

    private static LoaderInstance frame() {
        return PluginLoader.getInstance().OnInit(RuntimeEnvironment.getApplication());
    }

    private static int install(LoaderInstance loader) {
        final int[] revision = new int[1];
        loader.update(PLUGIN, true, new UpdateCallback() {
            @Override
            public void callback(int type, int rev, String info) {
                revision[0] = type == SUCCESS ? rev : -1;
            }
        });
        return revision[0];
    }

    @Test
    @Config(application = ExApplication.class)
    public void applicationStartsTheLoaderAndTheUpdateManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoaderInstance loader = PluginLoader.getInstance().getFrame();
        assertTrue(loader instanceof bx);
        assertEquals(app.getPackageName(), loader.getHostPackageInfo().packageName);
        assertFalse(loader.isPlug());
        assertEquals(LoadAssetsActivity.class.getName(), loader.getPlugInfo().getMainActivity().activityInfo.name);
        assertEquals(app, PackerManager.getInstance().getContext());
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
        assertEquals(Collections.singletonList(1), activity.loader.getRevisions());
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
        assertTrue(byExtra.getCategories().contains("relaunch.category." + loader.proxyActivity()));

        Intent byAction = new Intent(target + "_RECEIVER_AND_ACTIVITY_" + "com.demo.OPEN").putExtra("k", 1);
        assertTrue(instrumentation.newActivity(cl, loader.proxyActivity(), byAction) instanceof PluginComponents.Main);
        assertNull(byAction.getAction());

        Intent relaunch = new Intent().putExtra("k", 1).addCategory("relaunch.category." + target);
        assertTrue(instrumentation.newActivity(cl, loader.proxyActivity(), relaunch) instanceof PluginComponents.Main);
        assertTrue(instrumentation.newActivity(cl, LoadAssetsActivity.class.getName(), byExtra) instanceof LoadAssetsActivity);
    }

    @Test
    public void proxyProviderRoutesQueriesByAuthority() throws Exception {
        assertEquals(1, install(frame()));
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
        assertEquals(Arrays.asList("create true", "start 1", "bind", "unbind", "destroy"), PluginComponents.events);
        assertNull(controller.get().onBind(new Intent()));
    }

    @Test
    public void pluginReceiverGetsBroadcasts() throws Exception {
        assertEquals(1, install(frame()));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.demo.plugin.PING"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.demo.plugin.PING"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.demo.other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("receive com.demo.plugin.PING", "receive com.demo.plugin.PING"), PluginComponents.events);
    }

    @Test
    public void revisionsAreListedSetDefaultResetAndPurged() throws Exception {
        LoaderInstance loader = frame();
        assertEquals(1, install(loader));
        assertEquals(2, install(loader));
        assertEquals(Arrays.asList(1, 2), loader.getRevisions());
        assertEquals(2, loader.getCurrent());
        assertTrue(loader.setDefault(1));
        assertFalse(loader.setDefault(9));
        loader.resetCurrent();
        assertEquals(1, loader.getCurrent());
        loader.purgeAll();
        assertEquals(Collections.singletonList(1), loader.getRevisions());
        assertTrue(loader.reset());
        assertFalse(loader.isPlug());
        loader.purge(1);
        assertTrue(loader.getRevisions().isEmpty());
        final int[] type = new int[1];
        loader.update(new File("target/none.apk").getAbsolutePath(), true, new UpdateCallback() {
            @Override
            public void callback(int t, int rev, String info) {
                type[0] = t;
            }
        });
        assertEquals(UpdateCallback.FAIL, type[0]);
    }
}
