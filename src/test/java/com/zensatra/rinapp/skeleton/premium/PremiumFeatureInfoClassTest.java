/*
 * Checks that the premium set a course point reports depends on flags stored in the
 * StoreRetrieveDetails singleton. Point 1 reports nothing until the user's "jobready" flag is set,
 * then reports set "INIL03", and drops back to none once that set's progress flag is stored, while
 * point 3 stays at zero throughout.
 */
package com.zensatra.rinapp.skeleton.premium;

import static org.junit.Assert.assertEquals;

import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumFeatureInfoClassTest {

    @Test
    public void premiumSetsOpenOnlyToAPayingUserAndCountDownAsTheyAreDone() {
        assertEquals(0, PremiumFeatureInfoClass.getFeatureCount(1));
        assertEquals(0, PremiumFeatureInfoClass.getFeatureCount(3));

        // Paid courses come back from sync as userDetails flags; set here by the test alone.
        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        storeRetrieveDetails.storeBooleanUserDetails("jobready", true);
        assertEquals(1, PremiumFeatureInfoClass.getFeatureCount(1));
        assertEquals("INIL03", PremiumFeatureInfoClass.getPremiumSetID(1));
        assertEquals(0, PremiumFeatureInfoClass.getFeatureCount(3));

        // Storing progress for "INIL03" as done removes it from point 1's count, so finished sets
        // no longer count as open.
        storeRetrieveDetails.storeBooleanProgress("INIL03", true);
        assertEquals(0, PremiumFeatureInfoClass.getFeatureCount(1));
    }
}
