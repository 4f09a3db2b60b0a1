/*
 * Receives whether a question list loaded successfully and the Bundle of the question that was
 * selected.
 */
package com.helpshift.support.contracts;

import android.os.Bundle;

public interface QuestionListFragmentListener {

    public void onQuestionsLoaded(boolean success);

    public void onQuestionSelected(Bundle extras);

}
