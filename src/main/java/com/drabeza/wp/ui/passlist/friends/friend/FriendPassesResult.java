/*
 * Immutable value handed from the friend-pass background task to the screen: whether the server
 * call succeeded, whether any passes came back, and the passes themselves.
 */
package com.drabeza.wp.ui.passlist.friends.friend;

import com.drabeza.wp.data.bean.ui.VisualPass;

import java.util.List;

public class FriendPassesResult {
    private final boolean success;
    private final boolean hasResults;
    /**
     * Null in each failure result that RetrieveFriendPasses builds.
     */
    private final List<VisualPass> passes;

    public FriendPassesResult(boolean success, boolean hasResults, List<VisualPass> passes) {
        this.success = success;
        this.hasResults = hasResults;
        this.passes = passes;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isHasResults() {
        return hasResults;
    }

    public List<VisualPass> getPasses() {
        return passes;
    }
}
