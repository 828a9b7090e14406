// Stand-in of the game's server (a game's server is not rebuilt here): HTTPS on localhost with a
// certificate of its own, which the JVM is made to trust before the app's first request.
//   GET  /v1/site/domains      a pool listing its own address as API and game domain
//   POST /v1/auth/client/event decrypts eventValue with the app key, logs it, and answers code 200
//                              with that event, encrypted again, as the detail
//   GET  /check                "1"
package com.dormevik.cmosdadfffs;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class KJSDDNC_StubServer extends Dispatcher {
    private static final HeldCertificate CERTIFICATE = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();

    static {
        try {
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("stub", CERTIFICATE.certificate());
            File file = File.createTempFile("stub-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                trustStore.store(out, "stubpass".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "stubpass");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final String appKey;

    private String domain;

    public KJSDDNC_StubServer(String appKey) {
        this.appKey = appKey;
    }

    public MockWebServer start(int port) throws IOException {
        domain = "localhost:" + port;
        MockWebServer server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERTIFICATE).build().sslSocketFactory(), false);
        server.setDispatcher(this);
        server.start(port);
        return server;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.equals("/v1/site/domains")) {
            return new MockResponse().setBody(String.format("{\"code\":200,\"msg\":\"ok\",\"data\":{\"lists\":["
                    + "{\"domain\":\"%1$s\",\"domainType\":2,\"isFallback\":0},"
                    + "{\"domain\":\"%1$s\",\"domainType\":1,\"isFallback\":0}]}}", domain));
        } else if (path.equals("/v1/auth/client/event")) {
            JSONObject event = JSONObject.parseObject(request.getBody().readUtf8());
            String eventValue = new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(event.getString("eventValue"))), StandardCharsets.UTF_8);
            System.out.println("stub server: event " + event.getString("eventName") + " of app " + event.get("appId") + ": " + eventValue);
            JSONObject data = new JSONObject();
            data.put("detail", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, eventValue.getBytes(StandardCharsets.UTF_8))));
            JSONObject reply = new JSONObject();
            reply.put("code", 200);
            reply.put("msg", "ok");
            reply.put("data", data);
            return new MockResponse().setBody(reply.toJSONString());
        } else if (path.equals("/check")) {
            return new MockResponse().setBody("1");
        }
        return new MockResponse().setResponseCode(404);
    }

    private byte[] aes(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
