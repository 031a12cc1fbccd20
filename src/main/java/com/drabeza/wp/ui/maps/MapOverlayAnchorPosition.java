package com.drabeza.wp.ui.maps;

/**
 * Anchor position.
 *
 */
enum MapOverlayAnchorPosition {
    /**
     * Anchored at the center.
     */
    CENTER,

    /**
     * Center but bottom.
     */
    CENTER_BOTTOM;
}
