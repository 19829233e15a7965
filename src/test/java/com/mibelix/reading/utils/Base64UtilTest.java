/*
 * Checks that Base64Util returns null rather than throwing, both for an image path with no file
 * behind it and for text that is not valid Base64.
 */
package com.mibelix.reading.utils;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class Base64UtilTest {

    @Test
    public void missingImageOrTextThatIsNotBase64GivesNull() {
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as a device: no image is made of no file
        assertNull(Base64Util.convertImageFileToString("no/such.jpg"));
        assertNull(Base64Util.decode("not base64!", "UTF-8"));
    }
}
