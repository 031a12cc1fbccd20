/*
 * VisualPass subtype that carries only a separator name; its constructor passes a single null
 * Pass, so methods backed by passes do not apply to it.
 */
package com.drabeza.wp.data.bean.ui;

import com.drabeza.wp.data.bean.common.Pass;

public class PassSeparator extends VisualPass {

    private static final long serialVersionUID = -1593729314031860270L;
    private final String separatorName;

    public PassSeparator(String separatorName) {
        super((Pass) null);
        this.separatorName = separatorName;
    }

    public String getSeparatorName() {
        return separatorName;
    }
}
