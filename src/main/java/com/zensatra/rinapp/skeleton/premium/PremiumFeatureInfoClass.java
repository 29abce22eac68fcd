package com.zensatra.rinapp.skeleton.premium;

import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Premium features are sets of the content database whose activity is "schedule" (feature 1,
 * the mock interview) or an e-mail "upload" (feature 3, the e-mail course). A feature is open only
 * to a user who has paid for it.
 */
public class PremiumFeatureInfoClass {

    public static final int MOCK_INTERVIEW = 1;
    public static final int EMAIL_COURSE = 3;

    /**
     * How many sets of the feature are left to do; 0 for a feature the user has not paid for.
     */
    public static int getFeatureCount(int feature) {
        if (!isPaid(feature))
            return 0;
        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        int count = 0;
        for (String setID : getFeatureSetIDs(feature)) {
            if (!storeRetrieveDetails.getBooleanProgress(setID))
                count++;
        }
        return count;
    }

    /**
     * The first set of the feature not yet completed; the last one when all are done, "" when
     * the database has none.
     */
    public static String getPremiumSetID(int feature) {
        List<String> setIDs = getFeatureSetIDs(feature);
        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        for (String setID : setIDs) {
            if (!storeRetrieveDetails.getBooleanProgress(setID))
                return setID;
        }
        return setIDs.isEmpty() ? "" : setIDs.get(setIDs.size() - 1);
    }

    /**
     * The mock interview comes with its own purchase or with the Job Ready (interview) course;
     * the e-mail course is its own purchase.
     */
    private static boolean isPaid(int feature) {
        StoreRetrieveDetails storeRetrieveDetails = StoreRetrieveDetails.getInstance();
        switch (feature) {
            case MOCK_INTERVIEW:
                return storeRetrieveDetails.isItemBought("mock interview") || storeRetrieveDetails.isItemBought("job ready");
            case EMAIL_COURSE:
                return storeRetrieveDetails.isItemBought("email premium");
            default:
                return false;
        }
    }

    private static List<String> getFeatureSetIDs(int feature) {
        List<String> setIDs = new ArrayList<>();
        for (Map.Entry<String, String> entry : DatabaseHelper.getInstance().getPremiumFeatureSetIDs().entrySet()) {
            String activity = entry.getValue().toLowerCase(Locale.ENGLISH);
            boolean matches = feature == MOCK_INTERVIEW ? activity.contains("schedule")
                    : feature == EMAIL_COURSE && activity.contains("email") && activity.contains("upload");
            if (matches)
                setIDs.add(entry.getKey());
        }
        return setIDs;
    }
}
