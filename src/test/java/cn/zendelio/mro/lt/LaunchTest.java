/*
 * Checks the launcher entry: the package's launch intent must name AuthActivity, and starting that
 * activity from it must, once queued main-thread work has run, show a dialog whose machine text
 * begins with the expected prefix.
 */
package cn.zendelio.mro.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.zendelio.mro.lt.ui.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensCheckInThroughApp() {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AuthActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(AuthActivity.class, launch).setup().get();
        // Runs posted main-thread work before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        TextView machine = pop.findViewById(R.id.tv_machine);
        assertTrue(machine.getText().toString().startsWith("设备编号："));
    }
}
