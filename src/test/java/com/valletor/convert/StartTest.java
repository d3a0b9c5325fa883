/*
 * Follows the first launch: SplashActivity shows exactly one consent dialog, and agreeing starts
 * MainActivity with "isShowIndex" set to "0". It then checks that the splash never starts main
 * twice, whether the same splash is restarted or a new one is built. Finally, main built from the
 * splash's own intent must open on the transformation tab with its fragment visible.
 */
package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.valletor.convert.view.activity.MainActivity;
import com.valletor.convert.view.activity.SplashActivity;
import com.valletor.convert.view.fragment.TransformationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void agreeingToTheConsentOpensMainWithItsFirstTabShown() {
        TestSupport.server();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Exactly one dialog is shown, so the consent alert is the only dialog at startup.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals("格式全能王App用户协议与隐私政策", shadowOf(consent).getTitle().toString());

        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("isShowIndex"));
        // A full stop and restart of the same splash must not start main a second time.
        controller.pause().stop().restart().start().resume();
        TestSupport.settle(100);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // A new splash starts an activity without any click, so the agreement outlives the first
        // splash instance; the second get returning null shows it starts only one.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.settle(100);
        assertNotNull(shadowOf(again).getNextStartedActivity());
        assertNull(shadowOf(again).getNextStartedActivity());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RadioGroup tabs = main.findViewById(R.id.rdg_main);
        // Three tabs, with the transformation button checked and a visible TransformationFragment
        // tagged "0".
        assertEquals(3, tabs.getChildCount());
        assertEquals(R.id.rdb_main_transformation, tabs.getCheckedRadioButtonId());
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag("0");
        assertNotNull(shown);
        assertTrue(shown instanceof TransformationFragment);
        assertTrue(shown.isVisible());
    }
}
