package org.zenlavia.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class HttpCommandTest {

    static class Recorder implements HttpCallback {
        final CountDownLatch done = new CountDownLatch(1);
        int status = -1;
        String data;
        String failure;

        @Override
        public void onSuccess(int statusCode, CommandResponse response, String data) {
            status = statusCode;
            this.data = response.getResult();
            done.countDown();
        }

        @Override
        public void onFailure(int statusCode, CommandResponse response, String failureMessage) {
            status = statusCode;
            failure = failureMessage;
            done.countDown();
        }
    }

    static PostParams params(final String... pairs) {
        return new PostParams() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < pairs.length; i += 2) {
                    map.put(pairs[i], pairs[i + 1]);
                }
                return map;
            }
        };
    }

    @BeforeClass
    public static void up() throws Exception {
        StubServers.awaitUp();
    }

    @Test
    public void postReachesTheServerAndItsReplyTheCallback() throws Exception {
        Recorder recorder = new Recorder();
        new HttpCommand().firePostCommand("https://api.packer-service.example/v1/device/apuuid.json",
                params("android_id", "a1", "sign", "s"), recorder);
        StubServers.await(recorder.done);
        assertEquals(200, recorder.status);
        assertTrue(recorder.data, recorder.data.contains("\"apuuid\""));
    }

    @Test
    public void serverDownAndBadParamsReachOnFailure() throws Exception {
        String saved = PackConfig.SERVER;
        PackConfig.SERVER = "http://127.0.0.1:1";
        try {
            Recorder down = new Recorder();
            new HttpCommand().firePostCommand("https://api.hotupdate.example/x.json", params(), down);
            StubServers.await(down.done);
            assertEquals(0, down.status);
            assertTrue(down.failure.contains("Connect"));
        } finally {
            PackConfig.SERVER = saved;
        }
        Recorder thrown = new Recorder();
        new HttpCommand().firePostCommand("https://api.hotupdate.example/x.json", new PostParams() {
            @Override
            public Map<String, String> getParams() throws Exception {
                throw new IllegalStateException("no key");
            }
        }, thrown);
        assertEquals(0, thrown.status);
        assertTrue(thrown.failure.contains("no key"));
    }

    @Test
    public void transformedTextDecryptsWithThePrivateKey() throws Exception {
        java.security.KeyPair pair = TestKeys.pair();
        String text = "a&b&" + new String(new char[300]).replace('\0', 'x');
        String hex = PackerUtils.encryptString(text, TestKeys.publicKey(pair));
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] data = PackerUtils.hexToBytes(hex);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 128) {
            out.write(cipher.doFinal(data, i, 128));
        }
        assertEquals(text, new String(out.toByteArray(), "UTF-8"));
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, pair.getPrivate());
        byte[] fromServer = cipher.doFinal("uuid-1".getBytes("UTF-8"));
        assertEquals("uuid-1", new String(PackerUtils.decryptBytes(fromServer, TestKeys.publicKey(pair)), "UTF-8"));
    }
}
