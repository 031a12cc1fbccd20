/*
 * VisualPass subtype that carries a friend's id, name and pass count, a seen flag and an optional
 * array of VisualPass objects, with no Pass of its own.
 */
package com.drabeza.wp.data.bean.ui;

import com.drabeza.wp.data.bean.common.Pass;

public class FriendInfoInList extends VisualPass {
    private static final long serialVersionUID = -689733117420975266L;

    private final String fbId;
    private final String fbName;
    private final long numberOfWifipasses;

    private boolean passesAlreadySeen;
    private VisualPass[] visualPasses;

    public FriendInfoInList(String fbId, String fbName, long numberOfWifipasses) {
        // The cast makes a one-element varargs array holding null, which passes VisualPass's
        // non-empty check; methods that read originalPasses[0] or loop over the passes must
        // therefore not be called on this object.
        super((Pass) null);
        this.fbId = fbId;
        this.fbName = fbName;
        this.numberOfWifipasses = numberOfWifipasses;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public VisualPass[] getVisualPasses() {
        return visualPasses;
    }

    public void setVisualPasses(VisualPass[] visualPasses) {
        this.visualPasses = visualPasses;
    }

    public String getFbId() {
        return fbId;
    }

    public String getFbName() {
        return fbName;
    }

    public long getNumberOfWifipasses() {
        return numberOfWifipasses;
    }

    public boolean isPassesAlreadySeen() {
        return passesAlreadySeen;
    }

    public void setPassesAlreadySeen(boolean passesAlreadySeen) {
        this.passesAlreadySeen = passesAlreadySeen;
    }
}
