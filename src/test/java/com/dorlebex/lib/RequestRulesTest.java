/*
 * Plain unit tests of two helpers: the request hash from DeviceUtils.generateRequestHash and the
 * email check in StringUtils. They run with a bare Application instead of the app's own
 * application class.
 */
package com.dorlebex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.EncoderUtils;
import com.dorlebex.lib.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules the server requests and the sign-up form rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestRulesTest {

    @Test
    public void requestHashSignsValuesInKeyOrderThenTsAndSecret() {
        ContentValues values = new ContentValues();
        values.put("search_term", "cats");
        values.put("device_hash", "D1");
        values.put("ts", 5L);
        // Values are joined in sorted key order: device_hash, search_term, ts gives D1, cats, 5.
        // The ts argument 5 and the secret are then appended, giving D1cats55secret before SHA1.
        assertEquals(EncoderUtils.SHA1("D1cats55secret"), DeviceUtils.generateRequestHash(values, 5L, "secret"));
    }

    @Test
    public void emailCheckNeedsNameAtAndDomain() {
        assertTrue(StringUtils.getIsEmaiAddresslValid("parent@example.com"));
        assertFalse(StringUtils.getIsEmaiAddresslValid("parent@"));
        // A null address yields false rather than an exception.
        assertFalse(StringUtils.getIsEmaiAddresslValid(null));
    }
}
