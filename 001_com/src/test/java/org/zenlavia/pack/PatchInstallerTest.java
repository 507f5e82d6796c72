package org.zenlavia.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.zenlavia.libmerge.common.MergeServeice;
import com.zenlavia.libmerge.data.MergeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PatchInstallerTest {
    private Application app;
    private File dir;

    static class Outcome implements PatchCallback {
        final CountDownLatch done = new CountDownLatch(1);
        String path;
        String error;

        @Override
        public void onSuccess(String destPath) {
            path = destPath;
            done.countDown();
        }

        @Override
        public void onFail(String error) {
            this.error = error;
            done.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dir = app.getFilesDir();
        // the system binds MergeServeice for PatchInstaller; here Robolectric hands its binder on
        Intent intent = new Intent(app, MergeServeice.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MergeServeice.class),
                Robolectric.setupService(MergeServeice.class).onBind(intent));
    }

    private MergeInfo diff(byte[] old, byte[] neu) throws Exception {
        File oldFile = new File(dir, "old.apk");
        File newFile = new File(dir, "new.apk");
        File patch = new File(dir, "diff.patch");
        Files.write(oldFile.toPath(), old);
        Files.write(newFile.toPath(), neu);
        Process bsdiff = new ProcessBuilder("bsdiff", oldFile.getPath(), newFile.getPath(), patch.getPath()).inheritIO().start();
        assertEquals(0, bsdiff.waitFor());
        MergeInfo info = new MergeInfo();
        info.setOldFilePath(oldFile.getPath());
        info.setPatchFilePath(patch.getPath());
        info.setPatchFileVerifyMd5(FileVerifier.getFileMd5(patch));
        info.setNewFileVerifyMd5(FileVerifier.getFileMd5(newFile));
        info.setNewFilePath(new File(dir, "merged.apk").getPath());
        newFile.delete();
        return info;
    }

    private static byte[][] versions() {
        byte[] old = new byte[50000];
        new Random(7).nextBytes(old);
        byte[] neu = new byte[52000];
        System.arraycopy(old, 0, neu, 0, 30000);
        for (int i = 30000; i < 32000; i++) {
            neu[i] = (byte) i;
        }
        System.arraycopy(old, 30000, neu, 32000, 20000);
        neu[100] ^= 0x5a;
        return new byte[][] {old, neu};
    }

    private Outcome run(MergeInfo info) throws Exception {
        Outcome outcome = new Outcome();
        new PatchInstaller(app).startPatch(null, info, outcome);
        TestFrames.await(outcome.done);
        return outcome;
    }

    @Test
    public void diffIsMergedByTheMergeServiceIntoTheNewFile() throws Exception {
        assertTrue(PatchInstaller.nativeLoaded);
        byte[][] versions = versions();
        MergeInfo info = diff(versions[0], versions[1]);
        Outcome outcome = run(info);
        assertEquals(info.getNewFilePath(), outcome.path);
        assertArrayEquals(versions[1], Files.readAllBytes(new File(outcome.path).toPath()));
    }

    @Test
    public void serviceThatDiedOnConnectingLeavesTheMergeInProcess() throws Exception {
        Intent intent = new Intent(app, MergeServeice.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MergeServeice.class), (IBinder) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {IBinder.class}, (proxy, method, args) -> {
                            if (method.getName().equals("queryLocalInterface")) {
                                return null;
                            }
                            throw new DeadObjectException();
                        }));
        byte[][] versions = versions();
        Outcome outcome = run(diff(versions[0], versions[1]));
        assertArrayEquals(versions[1], Files.readAllBytes(new File(outcome.path).toPath()));
    }

    @Test
    public void missingFileWrongMd5AndBrokenPatchReachOnFail() throws Exception {
        byte[][] versions = versions();
        MergeInfo info = diff(versions[0], versions[1]);
        String md5 = info.getPatchFileVerifyMd5();

        info.setPatchFileVerifyMd5("00000000000000000000000000000000");
        assertEquals("can ont vpatch file md5", run(info).error);

        File patch = new File(info.getPatchFilePath());
        byte[] bytes = Files.readAllBytes(patch.toPath());
        bytes[40] ^= 0x01;
        Files.write(patch.toPath(), bytes);
        info.setPatchFileVerifyMd5(FileVerifier.getFileMd5(patch));
        assertEquals("patch fail", run(info).error);

        info.setPatchFileVerifyMd5(md5);
        info.setOldFilePath(new File(dir, "gone.apk").getPath());
        assertEquals("local packagesource is null or patch file is null", run(info).error);
    }
}
