/*
 * Callback contract for a dialog's positive, negative and dismiss events, identified by a tag.
 */
package com.drabeza.wp.listeners;

public interface DialogQuestionListener {

	public abstract void onClickPositiveButton(String tag);

	public abstract void onClickNegativeButton(String tag);

	public abstract void onDismiss();

}
