/*
 * Assigns each ActionType ordinal a switch case number (BUY 1, VIEW 2, DOWNLOAD 3, BOOK 4);
 * unlisted constants keep the array default 0.
 */
package com.zendevia.cta.internal;

import com.zendevia.common.cta.ActionType;

public abstract class ActionTypeSwitchMap {

    public static final int[] CASES_BY_ORDINAL;

    static {
        int[] cases = new int[ActionType.values().length];
        cases[ActionType.BUY.ordinal()] = 1;
        cases[ActionType.VIEW.ordinal()] = 2;
        cases[ActionType.DOWNLOAD.ordinal()] = 3;
        cases[ActionType.BOOK.ordinal()] = 4;
        CASES_BY_ORDINAL = cases;
    }
}
