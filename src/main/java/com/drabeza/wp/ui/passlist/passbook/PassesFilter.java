/*
 * Passbook filter choices; buildScreenState compares the stored preference with these names and
 * defaults to ALL.
 */
package com.drabeza.wp.ui.passlist.passbook;

public enum PassesFilter {
    ALL, MY_PASSES;

}
