/*
 * Calls the static helpers in Constants directly with fixed inputs: answer matching, phone and
 * email checks, time text read in the device's default zone, and the OTP reply signature. Each
 * result is compared with a value worked out by hand.
 */
package com.zensatra.rinapp.commonClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Test
    public void matchingGivesThePercentOfAnswerWordsSaidAndThoseWords() {
        // The answer has six words (i, would, like, a, coffee, please) and three of them are said,
        // so the key is 3 of 6 = 50 and the value lists the matched words in order.
        SparseArray<ArrayList> half = Constants.matching("i would like a coffee, please", "i like coffee");
        assertEquals(50, half.keyAt(0));
        assertEquals(Arrays.asList("i", "like", "coffee"), half.valueAt(0));

        // a word said once matches once; punctuation does not count
        SparseArray<ArrayList> once = Constants.matching("no, no", "no");
        // Worked: the answer "no, no" counts as two words, and the one said word covers only one
        // of them, so 1 of 2 = 50.
        assertEquals(50, once.keyAt(0));
        assertEquals(100, Constants.matching("hello, world!", "hello world").keyAt(0));

        SparseArray<ArrayList> nothing = Constants.matching("good morning", "");
        assertEquals(0, nothing.keyAt(0));
        assertTrue(nothing.valueAt(0).isEmpty());
    }

    @Test
    public void phoneNumbersMustBeTenDigitIndianMobiles() {
        assertTrue(Constants.isValidPhone("9876543210"));
        // Spaces, a dash and a leading +91 or 91 are accepted around the ten digits. A first digit
        // of 1 is refused, and so are nine digits and eleven digits without the prefix.
        assertTrue(Constants.isValidPhone("+91 98765-43210"));
        assertTrue(Constants.isValidPhone(new SpannableStringBuilder("919876543210")));
        assertFalse(Constants.isValidPhone("1876543210"));
        assertFalse(Constants.isValidPhone("987654321"));
        assertFalse(Constants.isValidPhone("98765432101"));
    }

    @Test
    public void emailsNeedANameAndADomain() {
        assertTrue(Constants.isValidEmail("asha.k@example.co.in"));
        assertFalse(Constants.isValidEmail("asha.k@"));
        assertFalse(Constants.isValidEmail("asha.k example.com"));
        assertFalse(Constants.isValidEmail(""));
    }

    @Test
    public void timesAreStoredAsTextAndReadBackAsEpochSeconds() {
        String now = Constants.getCurrentTime();
        assertTrue(now, now.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // Round trip: the text just produced parses back to the current epoch second, with two
        // seconds of slack in case the clock ticks between the calls.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Constants.getTimeInEPOC(now)) <= 2);

        // The expected value is built in the system default zone, the zone getTimeInEPOC must read
        // the text in. Empty text gives 0 rather than an exception.
        long expected = LocalDateTime.of(2019, 3, 7, 17, 5).atZone(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(expected, Constants.getTimeInEPOC("2019-03-07 17:05:00"));
        assertEquals(0, Constants.getTimeInEPOC(""));
        assertEquals("07.03.2019", Constants.convertDate("2019-03-07 17:05:00"));
        assertEquals("05:05 PM", Constants.getLocaleTime("2019-03-07 17:05:00"));
    }

    @Test
    public void anOtpReplyPassesOnlyWithItsSignature() throws Exception {
        StringBuilder signature = new StringBuilder();
        // The signature is the lowercase hex SHA-256 of the OTP followed directly by the status
        // text, two hex digits per byte.
        for (byte b : MessageDigest.getInstance("SHA-256").digest("4821success".getBytes(StandardCharsets.UTF_8))) {
            signature.append(String.format("%02x", b));
        }
        assertTrue(Constants.OTPCheckSuccess(signature.toString(), "4821", "success"));
        assertFalse(Constants.OTPCheckSuccess(signature.toString(), "4822", "success"));
        assertFalse(Constants.OTPCheckSuccess(null, "4821", "success"));
    }
}
