package com.talledor.plugins;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Umeng keeps the first context it is given for the whole process: this class runs in a JVM of its own. */
public class UmengTest extends GameTestBase {

    @Test
    public void umengCallStoresTheEventAndOtherNamesNone() throws Exception {
        UserInfoImpl.getInstance().commonCall("umengEvent", "level_start_7");
        UserInfoImpl.getInstance().commonCall("shareCall", "not_an_event_7");
        UserInfoImpl.getInstance().onPause();
        File db = new File(activity.getDataDir(), "databases/ua.db");
        String stored = "";
        for (int i = 0; i < 250 && !stored.contains("level_start_7"); i++) {
            Thread.sleep(20);
            stored = db.exists() ? new String(Files.readAllBytes(db.toPath()), StandardCharsets.ISO_8859_1) : "";
        }
        assertTrue(stored.contains("level_start_7"));
        assertFalse(stored.contains("not_an_event_7"));
    }
}
