/*
 * Stores values through the TinyDB singleton and reads them back. Objects come back as the
 * requested class and keep their fields. Lists of strings, ints and objects keep their order.
 * Unknown keys give null for a single object and an empty list for a list. removeFromPaidList
 * changes only the paid list.
 */
package com.zensatra.rinapp.supportClasses.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdador.model.model.InterviewGameRequest;
import com.ixdador.model.model.LeaderboardData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TinyDBTest {

    @Test
    public void objectsComeBackAsTheirClassAndMissingOnesAsNull() {
        TinyDB tinyDB = TinyDB.getInstance();
        LeaderboardData leaderboard = new LeaderboardData();
        leaderboard.setRank(7);
        tinyDB.putObjectLeaderboard(leaderboard);
        // The leaderboard is stored without a key and read through its own getter; the rank comes
        // back as an Integer.
        assertEquals(Integer.valueOf(7), tinyDB.getLeaderboardDataObject().getRank());

        InterviewGameRequest request = new InterviewGameRequest();
        request.setLevel("INIL03");
        tinyDB.putObject("lastRequest", request);
        assertEquals("INIL03", tinyDB.getObject("lastRequest", InterviewGameRequest.class).getLevel());
        assertNull(tinyDB.getObject("neverStored", InterviewGameRequest.class));
    }

    @Test
    public void listsKeepTheirOrderAndElementTypes() {
        TinyDB tinyDB = TinyDB.getInstance();
        // The list holds a repeated value and an element with a comma in it. Both come back intact
        // and in order.
        tinyDB.putListString("reviewKeywords", new ArrayList<>(Arrays.asList("apple", "a, b", "apple")));
        assertEquals(Arrays.asList("apple", "a, b", "apple"), tinyDB.getListString("reviewKeywords"));
        tinyDB.putListInt("flip", new ArrayList<>(Arrays.asList(40, 0, 100)));
        assertEquals(Arrays.asList(40, 0, 100), tinyDB.getListInt("flip"));

        InterviewGameRequest request = new InterviewGameRequest();
        request.setLevel("INIL05");
        tinyDB.putListObject("interview_speaking_data", new ArrayList<>(Arrays.asList(request)));
        // Elements come back typed as Object, so each one is cast to the class passed in before
        // use.
        ArrayList<Object> stored = tinyDB.getListObject("interview_speaking_data", InterviewGameRequest.class);
        assertEquals("INIL05", ((InterviewGameRequest) stored.get(0)).getLevel());

        assertTrue(tinyDB.getListString("neverStored").isEmpty());
        // An unknown key gives an empty list, not null, so callers can iterate the result without
        // a check.
        assertTrue(tinyDB.getListObject("neverStored", InterviewGameRequest.class).isEmpty());
    }

    @Test
    public void aSettledTestIdLeavesOnlyItsOwnList() {
        TinyDB tinyDB = TinyDB.getInstance();
        tinyDB.putListString("paidList", new ArrayList<>(Arrays.asList("t1", "t2")));
        tinyDB.putListString("certificateList", new ArrayList<>(Arrays.asList("t1")));
        // "t1" is in both lists, but only paidList loses it; certificateList still holds its own
        // copy.
        tinyDB.removeFromPaidList("t1");
        assertEquals(Arrays.asList("t2"), tinyDB.getListString("paidList"));
        assertEquals(Arrays.asList("t1"), tinyDB.getListString("certificateList"));
    }
}
