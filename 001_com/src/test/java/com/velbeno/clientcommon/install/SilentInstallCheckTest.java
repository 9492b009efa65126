package com.velbeno.clientcommon.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.velbeno.store.R;
import com.velbeno.store.activity.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SilentInstallCheckTest {

    @Test
    public void startSavesTheCapabilityThatInfoShowsAndResets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a device signs every package; the host leaves this one unsigned
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        AppInstallService.init();
        AppInstallService.start(app);
        // the manifest asks for INSTALL_PACKAGES, which the host grants
        assertEquals(101, new SilentInstallHelper(app).getInstallAvailable());

        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        TextView info = activity.findViewById(R.id.view_info);
        assertTrue(waitFor(info, "SILENT_INSTALL_ENABLE"));

        activity.findViewById(R.id.btn_clear_install_flag).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        info.setText("");
        activity.findViewById(R.id.btn_refresh).performClick();
        assertTrue(waitFor(info, "SILENT_INSTALL_DISABLE"));
        assertEquals(-1, new SilentInstallHelper(app).getInstallAvailable());
    }

    private static boolean waitFor(TextView view, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !view.getText().toString().contains(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString().contains(text);
    }
}
