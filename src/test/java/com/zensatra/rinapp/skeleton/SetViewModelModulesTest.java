/*
 * Checks that SetViewModel.getModules turns each activity of a set into a Module subclass named
 * from the database, first for career GE and set GEBL02, then for career IN and set INIL02.
 */
package com.zensatra.rinapp.skeleton;

import static org.junit.Assert.assertEquals;

import com.zensatra.rinapp.commonClasses.ActivityModule.Module;
import com.zensatra.rinapp.mainPackage.StoreRetrieveDetails;
import com.zensatra.rinapp.supportClasses.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetViewModelModulesTest {

    /**
     * Each module is rendered as its simple class name followed by its name, so a single list
     * comparison checks the module kinds, their titles and their order.
     */
    private static List<String> describe(List<Module> modules) {
        List<String> described = new ArrayList<>();
        for (Module module : modules) {
            described.add(module.getClass().getSimpleName() + ": " + module.getName());
        }
        return described;
    }

    @Test
    public void eachActivityOfASetBecomesAModuleNamedFromTheDatabase() {
        // DatabaseHelper is re-initialised, and the language and career are stored, before the
        // view model is built.
        DatabaseHelper.reInitialiseInstance();
        StoreRetrieveDetails store = StoreRetrieveDetails.getInstance();
        store.storeStringUserDetails("language", "en");
        store.setCareer("GE");
        SetViewModel sets = new SetViewModel(RuntimeEnvironment.getApplication());
        ArrayList<Module> cafe = sets.getModules("GEBL02");
        assertEquals(Arrays.asList("LessonModule: Ordering a drink", "ConversationModule: Ordering at a cafe",
                "ComprehensionModule: Tom's morning"), describe(cafe));
        // The third GEBL02 module, a ComprehensionModule, carries the type "reading".
        assertEquals("reading", cafe.get(2).getType());

        // The same SetViewModel instance is reused after the career is changed to IN.
        store.setCareer("IN");
        assertEquals(Arrays.asList("RecordModule: Record your answers", "FlipModule: Pick the best answer"),
                describe(sets.getModules("INIL02")));
    }
}
