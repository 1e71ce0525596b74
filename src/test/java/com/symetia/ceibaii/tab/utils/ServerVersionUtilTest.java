/*
 * Unit tests of how ServerVersionUtil's version string selects the path table that ApiUtils hands
 * out. keyPathFor sets the version on the shared INSTANCE, then reads the key path from whatever
 * table is current. Because INSTANCE is shared, each assertion depends on the version set just
 * before it.
 */
package com.symetia.ceibaii.tab.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symetia.ceibaii.network.api.ApiUtils;

import org.junit.Test;

/** The balance reply's version string picks the server generation and so the platform paths. */
public class ServerVersionUtilTest {

    private String keyPathFor(String version) {
        ServerVersionUtil.INSTANCE.setVersionType(version);
        return ApiUtils.INSTANCE.getApiUtils().getKeyUrl();
    }

    @Test
    public void versionSelectsThePathTable() {
        assertEquals("/key?", keyPathFor("2.4.1.100"));
        assertFalse(ServerVersionUtil.INSTANCE.isLater241());
        assertEquals("/api/v1/basic/key?", keyPathFor("2.5.2.100"));
        assertTrue(ServerVersionUtil.INSTANCE.isVersion251());
        // 2.5.2 has no media file path, while 2.6.2 gives one under basic.
        assertEquals("", ApiUtils.INSTANCE.getApiUtils().getMediaFileAccessPathUrl());
        assertEquals("/api/v1/basic/key?", keyPathFor("2.6.2.100"));
        assertEquals("/api/v1/basic/mediafile/view?", ApiUtils.INSTANCE.getApiUtils().getMediaFileAccessPathUrl());
        assertEquals("/api/v1/inner/key?", keyPathFor("2.6.8.100"));
        assertTrue(ServerVersionUtil.INSTANCE.isVersion268());
        // 2.6.7 already gets the inner key path, like 2.6.8.
        assertEquals("/api/v1/inner/key?", keyPathFor("2.6.7.100"));
        assertEquals("/api/v1/basic/key?", keyPathFor("3.1.0.100"));
        assertTrue(ServerVersionUtil.INSTANCE.isCb3Server());
        assertFalse(ServerVersionUtil.INSTANCE.isVersion321());
        keyPathFor("3.2.1.100");
        assertTrue(ServerVersionUtil.INSTANCE.isVersion321());
        keyPathFor("3.3.0.100");
        // Newer versions, 3.3 and 4.0 included, also count as isVersion321.
        assertTrue(ServerVersionUtil.INSTANCE.isVersion321());
        keyPathFor("4.0.0.100");
        assertTrue(ServerVersionUtil.INSTANCE.isVersion321());
    }

    @Test
    public void shortOrMalformedVersionKeepsThePreviousType() {
        keyPathFor("2.6.4.100");
        assertTrue(ServerVersionUtil.INSTANCE.isVersion264());
        // A three-part version does not give 2.4.1's "/key?": the 2.6.4 table and type stay, as
        // they do for an empty string.
        assertEquals("/api/v1/basic/key?", keyPathFor("2.4.1"));
        assertTrue(ServerVersionUtil.INSTANCE.isVersion264());
        keyPathFor("");
        assertTrue(ServerVersionUtil.INSTANCE.isVersion264());
    }
}
