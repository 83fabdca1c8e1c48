/*
 * Checks how RemoteFragment.TV reads stored text, cuts a long uuid and keeps its fields and hash
 * through a serialize and create round trip.
 */
package ir.tv.remote.control.samcontrol.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The rules of a stored TV that the drawer and the remote screen rest on. */
public class TvTest {
    @Test
    public void storedTvRules() {
        assertNull(RemoteFragment.TV.create(null).getUuid());
        // Both null and malformed JSON give a TV with no uuid instead of throwing.
        assertNull(RemoteFragment.TV.create("{not json").getUuid());
        assertEquals("1", RemoteFragment.TV.create(null).getHash());

        RemoteFragment.TV tv = new RemoteFragment.TV();
        // An 81-character uuid comes back as its first 80 characters, so setUuid keeps at most 80.
        String uuid = "u".repeat(80);
        tv.setUuid(uuid + "x");
        assertEquals(uuid, tv.getUuid());
        tv.setFriendlyName("Den TV");
        tv.setMode(3);
        RemoteFragment.TV back = RemoteFragment.TV.create(tv.serialize());
        assertEquals(uuid, back.getUuid());
        assertEquals("Den TV", back.getFriendlyName());
        assertEquals(3, back.getMode());
        assertEquals(tv.getHash(), back.getHash());
    }
}
