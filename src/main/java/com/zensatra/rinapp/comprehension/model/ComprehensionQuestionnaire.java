/*
 * Names an ordered list of ComprehensionQuestion objects and adds nothing to ArrayList.
 */
package com.zensatra.rinapp.comprehension.model;

import java.util.ArrayList;

public class ComprehensionQuestionnaire extends ArrayList<ComprehensionQuestion> {

}
