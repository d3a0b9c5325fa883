/*
 * Runs the app's two download paths against a local HTTP server.
 * ApplicationHelper.downloadAndInstall must save an update under the shared Download directory and
 * start an install for its FileProvider URI. Both it and DownLoadUtils.download must fail with an
 * IOException, leaving no file, when the server answers 404. A second test checks the install
 * permission request once its permissions are granted.
 */
package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.valletor.convert.lib.helper.ApplicationHelper;
import com.valletor.convert.lib.helper.PermissionHelper;
import com.valletor.convert.viewmodel.utils.DownLoadUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void anUpdateIsInstalledFromTheFileItWasSavedToAndAnErrorStatusFailsEitherDownload() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = ("body of " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // Any path starting with /missing gets 404. Other paths get 200 with a body naming the
            // path, so the saved contents show which URL was fetched.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        String base = "http://localhost:" + http.getAddress().getPort() + "/";
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        try {
            // The future completes with the saved file. The timeout keeps a stuck download from
            // hanging the run.
            File saved = ApplicationHelper.downloadAndInstall(base + "convert-1.0.2.apk").get(20, TimeUnit.SECONDS);
            assertEquals(new File(download, "convert-1.0.2.apk").getAbsolutePath(), saved.getAbsolutePath());
            assertEquals("body of /convert-1.0.2.apk", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
            Intent install = shadowOf(TestSupport.app()).getNextStartedActivity();
            // The install intent's data must be the URI for the saved file under the app's
            // fileProvider authority.
            assertEquals(FileProvider.getUriForFile(TestSupport.app(), "com.valletor.convert.fileProvider", saved), install.getData());

            ExecutionException failed = assertThrows(ExecutionException.class,
                    () -> ApplicationHelper.downloadAndInstall(base + "missing.apk").get(20, TimeUnit.SECONDS));
            // The 404 reaches the caller as an IOException wrapped by the future, and no partial
            // apk may be left behind.
            assertEquals(IOException.class, failed.getCause().getClass());
            assertFalse(new File(download, "missing.apk").exists());
            failed = assertThrows(ExecutionException.class,
                    () -> DownLoadUtils.get().download(base + "missing.mp4", download.getPath(), "clip").get(20, TimeUnit.SECONDS));
            assertEquals(IOException.class, failed.getCause().getClass());
            // The name this download would have written for base name clip must not exist.
            assertFalse(new File(download, "clip_0.mp4").exists());
        } finally {
            // Stops the server even when an assertion fails, so its port and thread do not outlive
            // the test.
            http.stop(0);
        }
    }

    @Test
    public void installingNeedsOnlyPermissionsAUserCanGrant() throws Exception {
        // With both permissions already granted, the request's future must complete with true.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(true, PermissionHelper.requestInstallPermission(activity).get(5, TimeUnit.SECONDS));
    }
}
