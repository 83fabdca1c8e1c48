package ir.tv.remote.control.samcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;


import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ConfigServer;

/** The remote config, fetched on create from the stand-in config server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        ConfigServer.stop();
    }

    /** Starts MainActivity past its first run with a TV active and the config due; waits for the answer. */
    private static long startAndWaitForConfig(SharedPreferences prefs) throws InterruptedException {
        prefs.edit().putBoolean("version_1", true).putBoolean("ver_30", true)
                .putLong("nxt_conf", System.currentTimeMillis() - 1000)
                .putString("active_device_uuid", "tv").commit();
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The answer arrives off the main looper, so this waits up to 300 rounds of 50 ms, about
        // 15 s, until nxt_conf moves past the start.
        for (int i = 0; i < 300 && prefs.getLong("nxt_conf", 0) < start; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Returned as an offset from the start, so the next due time is checked as a delay.
        return prefs.getLong("nxt_conf", 0) - start;
    }

    @Test
    public void configFromTheServerIsSavedAndTheNextFetchIsDueIn170000000Ms() throws Exception {
        File config = tmp.newFile("config.xml");
        Files.write(config.toPath(), "<config><am>0</am><iend>1</iend></config>".getBytes("UTF-8"));
        ConfigServer.start(config.toPath());
        SharedPreferences prefs = Launch.prefs();
        prefs.edit().putBoolean("aend", true).commit();

        long due = startAndWaitForConfig(prefs);

        // A saved config sets the next fetch 170000000 ms on, about 47 hours.
        assertEquals(170000000L, due, 60000);
        assertFalse(prefs.getBoolean("am", true));
        assertTrue(prefs.getBoolean("iend", false));
        assertFalse(prefs.getBoolean("aend", true)); // missing tag: off
    }

    @Test
    public void withNoServerTheNextFetchIsDueIn10000000Ms() throws Exception {
        SharedPreferences prefs = Launch.prefs();

        long due = startAndWaitForConfig(prefs);

        // A failed fetch retries sooner, after 10000000 ms or about 2.8 hours, and writes no
        // config keys.
        assertEquals(10000000L, due, 60000);
        assertFalse(prefs.contains("am"));
    }

    @Test
    public void extractConfigValueGivesEmptyForAMissingTagAndReadsAcrossLines() {
        Pattern am = Pattern.compile("<am>(.*?)</am>", Pattern.DOTALL);
        assertEquals("", MainActivity.extractConfigValue("<iend>1</iend>", am));
        // The match is non-greedy, so only the first tag's body is taken, with DOTALL letting it
        // include the newline.
        assertEquals("1\n2", MainActivity.extractConfigValue("<am>1\n2</am><am>3</am>", am));
    }
}
