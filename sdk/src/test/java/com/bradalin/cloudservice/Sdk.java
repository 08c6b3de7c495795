package com.bradalin.cloudservice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Cloud;

/** Starts the SDK as an app does, against the cloud stand-in on 127.0.0.1, and waits for replies. */
public class Sdk {
    /**
     * Static, so the cloud started by the first test is reused by every later test in the same
     * JVM.
     */
    static Cloud cloud;

    /**
     * Robolectric with the HTTP client's classes all from its own jar: android-all holds a few
     * older ones (among them the TLS socket factory) that do not fit it.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> test) throws InitializationError {
            super(test);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Keeping org.apache.http. out of Robolectric's class loader makes those classes load
            // from the test classpath instead of android-all.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
        }
    }
    /**
     * Collects everything the cloud prints; code() searches it for verify codes.
     */
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    static void start() throws Exception {
        AC.init(RuntimeEnvironment.getApplication(), "test-domain", 7);
        ACConfiguration.setMode(0);
        // The cloud, the trust store and the trust-store properties are set up only once, while
        // the router address below is set on every call.
        if (cloud == null) {
            cloud = new Cloud(new PrintStream(log, true));
            cloud.start(0, 9001, Sdk.class.getResource("/pm25.json").getPath());
            // the SDK's requests and the stand-in's own trust the router's certificate, as an app would
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("router", cloud.certificate());
            File store = File.createTempFile("trusted", ".p12");
            store.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(store)) {
                trusted.store(out, "trusted".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "trusted");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        ACConfiguration.setRouterAddr("127.0.0.1:" + cloud.port());
    }

    /**
     * Serves as both PayloadCallback and VoidCallback; done is set on success and on error alike,
     * so run() can tell whether a reply came.
     */
    static class Result<T> implements PayloadCallback<T>, VoidCallback {
        T value;
        ACException error;
        boolean done;

        public void success(T value) {
            this.value = value;
            done = true;
        }

        public void success() {
            done = true;
        }

        public void error(ACException error) {
            this.error = error;
            done = true;
        }
    }

    static void await(java.util.function.BooleanSupplier done) throws Exception {
        await(done, 10000);
    }

    static void await(java.util.function.BooleanSupplier done, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Runs the tasks queued on the main looper, then sleeps 5 ms so work on other threads
            // can move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One last idle after the loop, so tasks posted just before the deadline or the final
        // check still run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Result run(Consumer<Result> call) throws Exception {
        Result result = new Result<>();
        call.accept(result);
        await(() -> result.done);
        // Reached when no callback arrived within the default 10 seconds.
        if (!result.done) {
            throw new AssertionError("no reply");
        }
        return result;
    }

    static <T> T ok(Consumer<Result> call) throws Exception {
        Result result = run(call);
        if (result.error != null) {
            throw new AssertionError(result.error.getErrorCode() + " " + result.error.getMessage());
        }
        // Unchecked cast: the caller's type parameter decides how value is read.
        return (T) result.value;
    }

    static int fails(Consumer<Result> call) throws Exception {
        Result result = run(call);
        if (result.error == null) {
            throw new AssertionError("no error");
        }
        return result.error.getErrorCode();
    }

    /** The code that the stand-in printed for this account. */
    static String code(String account) {
        // If the account was sent several codes, the loop keeps the last match, so the newest code
        // is used; null means none was printed.
        Matcher m = Pattern.compile("verify code for " + Pattern.quote(account) + ": (\\d+)").matcher(log.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** A request of the stand-in's own, standing for what a device does. */
    static void standin(String name, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://127.0.0.1:" + cloud.port() + "/standin/" + name).openConnection();
        // Enabling output makes HttpURLConnection send a POST carrying the JSON body.
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // Reading the header sends the request and waits for the response; only the X-Zc-Ack
        // message name counts as accepted.
        if (!"X-Zc-Ack".equals(c.getHeaderField("X-Zc-Msg-Name"))) {
            throw new AssertionError("stand-in refused " + name);
        }
    }

    /** A new user, signed in. */
    static long signUp(String email, String password) throws Exception {
        // Type 1 is the verify-code type that register accepts below; the code comes back from the
        // cloud's log through code().
        ok(r -> AC.accountMgr().sendVerifyCode(email, 1, r));
        return Sdk.<com.bradalin.service.ACUserInfo>ok(r -> AC.accountMgr().register(email, null, password, "nick " + email, code(email), r)).userId;
    }
}
