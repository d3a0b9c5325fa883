package com.valletor.convert;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.valletor.convert.viewmodel.utils.Client;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/**
 * Shared by the tests: the app's stand-in server on the port the app's setting names, waiting on
 * the main looper, media made by Debian's ffmpeg, a login, and the storage permission.
 */
public final class TestSupport {
    private static AppServer server;

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server once per test JVM, where the app's server_url setting points. */
    public static synchronized AppServer server() {
        if (server == null) {
            server = AppServer.start(URI.create(app().getString(R.string.server_url)).getPort());
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for things that must not happen. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes a media file with Debian's ffmpeg, e.g. media(f, "-f", "lavfi", "-i", "sine=duration=2"). */
    public static File media(File file, String... args) throws Exception {
        file.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        command.add(file.getAbsolutePath());
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new AssertionError("ffmpeg failed: " + output);
        }
        return file;
    }

    /** Logs the mobile number in at the server, gives Client its token and returns the number. */
    public static String login(String mobile) throws Exception {
        server();
        Client.instance().request("/member/user/sendCode", Map.of("mobile", mobile)).get(20, TimeUnit.SECONDS);
        String token = Client.instance().request("/member/user/loginByCode", Map.of("mobile", mobile, "code", server.codeFor(mobile)))
                .get(20, TimeUnit.SECONDS).getData().getJSONObject("data").getString("access_token");
        Client.instance().setToken(token);
        return mobile;
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }
}
