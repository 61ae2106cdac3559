/*
 * Checks that a boot broadcast writes the power-on log file only when its switch is on, and that
 * init leaves only the power-on log open. It also checks that FileUtils.delLogInfo removes the
 * file.
 */
package com.xiaomi.mihomemanager.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.BackgroundRunner;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WriteLogManagerTest {

    @Test
    public void powerLogIsWrittenOnlyWhileItsSwitchIsOnAndIsDeletedOnRequest() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2007J3SG", "us");
        // The test starts with no log files, so the first existence check reflects this test
        // alone.
        FileUtils.delLogInfo();
        // This is today's power-on log, under a folder named by the current date in yyyy-MM-dd
        // form.
        File log = new File(Constant.PATH + "mishow/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/poweron.db");
        try {
            WriteLogManager.setSpLogPowerOn(false);
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // Idling the main looper runs the boot receiver before the file is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(log.exists());

            // switched on in the settings' log dialog; kept for the next start
            WriteLogManager.setSpLogPowerOn(true);
            // init is called after the switch is stored, so the open state follows the new value.
            WriteLogManager.init();
            assertTrue(WriteLogManager.isOpen(WriteLogManager.LOG_POWER_ON));
            assertFalse(WriteLogManager.isOpen(WriteLogManager.LOG_VOICE_ON));
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("OnBootReceiver") && text.contains("action = android.intent.action.BOOT_COMPLETED"));
            assertTrue(text, text.contains("setPowerOnOff"));

            FileUtils.delLogInfo();
            assertFalse(log.exists());
        } finally {
            // The switch is reset even when an assertion fails, because it is stored and would
            // otherwise stay on for later tests.
            WriteLogManager.setSpLogPowerOn(false);
        }
    }
}
