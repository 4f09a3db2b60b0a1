/*
 * Lets a view hand out the FaqFragmentListener that receives its question and section selections.
 */
package com.helpshift.support.contracts;

public interface FaqFlowViewParent {
    public FaqFragmentListener getFaqFlowListener();
}
