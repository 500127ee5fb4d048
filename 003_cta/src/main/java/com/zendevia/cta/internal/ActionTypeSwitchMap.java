package com.zendevia.cta.internal;

import com.zendevia.common.cta.ActionType;

public abstract class ActionTypeSwitchMap {

    public static final int[] $SwitchMap$com$firework$common$cta$ActionType;

    static {
        // Cases are numbered 1 to 4 by ordinal. Any other ActionType stays 0 and matches no case.
        int[] iArr = new int[ActionType.values().length];
        iArr[ActionType.BUY.ordinal()] = 1;
        iArr[ActionType.VIEW.ordinal()] = 2;
        iArr[ActionType.DOWNLOAD.ordinal()] = 3;
        iArr[ActionType.BOOK.ordinal()] = 4;
        $SwitchMap$com$firework$common$cta$ActionType = iArr;
    }
}
