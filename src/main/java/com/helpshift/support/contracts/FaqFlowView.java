/*
 * Extends FaqFlowViewParent, so an implementer supplies both the FAQ listener and its
 * SupportFragment.
 */
package com.helpshift.support.contracts;

import com.helpshift.support.fragments.SupportFragment;

public interface FaqFlowView extends FaqFlowViewParent {
    public SupportFragment getSupportFragment();
}
