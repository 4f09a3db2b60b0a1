/*
 * Defines integer issue status codes and gathers all seven into valueSet, which the static
 * initializer builds once when the class loads, so a status can be checked by set membership.
 */
package com.helpshift.support.constants;

import java.util.HashSet;

public class IssueStatuses {

    public static final int NEW                     =   0;
    public static final int IN_PROGRESS             =   1;
    public static final int RESOLUTION_REQUESTED    =   2;
    public static final int REJECTED                =   3;
    public static final int RESOLUTION_ACCEPTED     =   101;
    public static final int RESOLUTION_REJECTED     =   102;
    public static final int ARCHIVED                =   103;

    /**
     * A raw-typed set of boxed Integers; for example, valueSet.contains(2) is true, while
     * contains(4) is false because the codes jump from 3 to 101.
     */
    public static final HashSet valueSet;

    private static HashSet<Integer> getSupportedValueSet() {
        HashSet<Integer> valueSet = new HashSet<Integer>();
        valueSet.add( NEW );
        valueSet.add( IN_PROGRESS );
        valueSet.add( RESOLUTION_REQUESTED );
        valueSet.add( REJECTED );
        valueSet.add( RESOLUTION_ACCEPTED );
        valueSet.add( RESOLUTION_REJECTED );
        valueSet.add( ARCHIVED );
        return valueSet;
    }

    static {
        valueSet = getSupportedValueSet();
    }

}
