package com.helpshift.support.contracts;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Receives FAQ navigation events. A section selection arrives as a Bundle, and a question
 * selection arrives as a publish id plus tags.
 */
public interface FaqFragmentListener {
	/**
	 * Called when a question inside a section or one of its subsections has
	 * been selected.
     */
    public void onQuestionSelected(String publishId, ArrayList<String> newTagNames);

	/**
	 * Called when a section or subsection is selected.
	 */
    public void onSectionSelected(Bundle sectionQuestion);
}
