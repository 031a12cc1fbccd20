/*
 * Server result that carries an array of Pass objects on top of CommonBean's fields.
 */
package com.drabeza.wp.data.bean.server.from;

import com.drabeza.wp.data.bean.common.CommonBean;
import com.drabeza.wp.data.bean.common.Pass;

import java.util.Arrays;

public class Gifts extends CommonBean {

    protected Pass[] passes;

    public Gifts() {
    }

    public Pass[] getPasses() {
        return passes;
    }

    public void setPasses(Pass[] passes) {
        this.passes = passes;
    }

    @Override
    public String toString() {
        // Appends CommonBean's own string after the passes, which print as a list, or as null when
        // unset.
        return "Gifts{" +
                "passes=" + (passes == null ? null : Arrays.asList(passes)) +
                "} " + super.toString();
    }
}
