/*
 * Runs a looping pulse on a badge that shows a count. The caller must first store the badge views
 * in the shared AnimationHolder from getViewHolder, since PCI_Run and PCI_Hide use them without
 * null checks. All state is static: PCI_Increment raises the count, and PCI_Run shows the badge
 * and plays seven animators together as one set that restarts itself each time it ends. PCI_Hide
 * zeroes the count, ends the loop and fades the badge out. Each cycle pauses, then scales up to
 * 1.25, down to 0.75 and back to 1.
 */
package com.drabeza.wp.ui.tools;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorListenerAdapter;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;

public class WPAnimation {

	/**
	 * Count shown on the badge; PCI_Run does nothing while it is 0.
	 */
	private static int PCI_NumberOfPassesCollected;
	/**
	 * The set looping now, or null when none is. PCI_Run uses it to decide whether to wait for the
	 * current cycle before starting a new set.
	 */
	private static AnimatorSet PCI_ScaleAnimatorSet;
	private static AnimationHolder viewHolder;
	
	public static class AnimationHolder {
		private FrameLayout passbookCircleIconLayout;
		private TextView passbookCircleIconText;

		public FrameLayout getPassbookCircleIconLayout() {
			return passbookCircleIconLayout;
		}

		public void setPassbookCircleIconLayout(FrameLayout passbookCircleIconLayout) {
			this.passbookCircleIconLayout = passbookCircleIconLayout;
		}

		public TextView getPassbookCircleIconText() {
			return passbookCircleIconText;
		}

		public void setPassbookCircleIconText(TextView passbookCircleIconText) {
			this.passbookCircleIconText = passbookCircleIconText;
		}
	}

	static {
		viewHolder = new AnimationHolder();
	}
	
	public static void PCI_Run() {
		
		if (PCI_NumberOfPassesCollected != 0) {
			
			viewHolder.getPassbookCircleIconLayout().setVisibility(View.VISIBLE);
			
			// A zero-length animator sets alpha back to 1, undoing the fade that PCI_Hide leaves
			// behind.
			final ObjectAnimator restoreAlpha = ObjectAnimator.ofFloat(
					viewHolder.getPassbookCircleIconLayout(), "alpha", new float[] { (float) 1.00, (float) 1.00 });
			restoreAlpha.setDuration(0);
			restoreAlpha.start();
			
			// Counts above 99 are shown as 99, so a count of 150 displays as 99.
			if (PCI_NumberOfPassesCollected <= 99) {
				viewHolder.getPassbookCircleIconText().setText(String.format("%d", PCI_NumberOfPassesCollected));
			} else {
				viewHolder.getPassbookCircleIconText().setText("99");
			}
			
			// Holds scaleX at 1 for 1200 ms. The pulse steps then follow back to back through
			// their delays: up at 1200 ms, down at 1300 ms and back at 1400 ms, so one cycle lasts
			// 1500 ms.
			final ObjectAnimator holdPosition = ObjectAnimator.ofFloat(
					viewHolder.getPassbookCircleIconLayout(), "scaleX", new float[] { (float) 1.00, (float) 1.00 });
			holdPosition.setDuration(1200);
			
			final ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(
					viewHolder.getPassbookCircleIconLayout(), "scaleX", new float[] { (float) 1.00, (float) 1.25 });
			scaleUpX.setDuration(100);
			scaleUpX.setStartDelay(1200);
			
			final ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(
					viewHolder.getPassbookCircleIconLayout(), "scaleY", new float[] { (float) 1.00, (float) 1.25 });
			scaleUpY.setDuration(100);
			scaleUpY.setStartDelay(1200);
			
			final ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(
					viewHolder.getPassbookCircleIconLayout(), "scaleX", new float[] { (float) 1.25, (float) 0.75 });
			scaleDownX.setDuration(100);
			scaleDownX.setStartDelay(1300);
			
			final ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(
					viewHolder.getPassbookCircleIconLayout(), "scaleY", new float[] { (float) 1.25, (float) 0.75 });
			scaleDownY.setDuration(100);
			scaleDownY.setStartDelay(1300);
			
			final ObjectAnimator scaleNormalX = ObjectAnimator.ofFloat(
					viewHolder.getPassbookCircleIconLayout(), "scaleX", new float[] { (float) 0.75, (float) 1.00 });
			scaleNormalX.setDuration(100);
			scaleNormalX.setStartDelay(1400);
			
			final ObjectAnimator scaleNormalY = ObjectAnimator.ofFloat(
					viewHolder.getPassbookCircleIconLayout(), "scaleY", new float[] { (float) 0.75, (float) 1.00 });
			scaleNormalY.setDuration(100);
			scaleNormalY.setStartDelay(1400);
			
			// If a set is already running, its self-restart listener is replaced, so that set
			// stops after its current cycle and the new set starts then. Repeated calls before
			// that cycle ends keep only the latest animators.
			if (PCI_ScaleAnimatorSet != null) {
				PCI_ScaleAnimatorSet.removeAllListeners();
				PCI_ScaleAnimatorSet.addListener(new AnimatorListenerAdapter() {
	
					@Override
					public void onAnimationEnd(final Animator animation) {
						super.onAnimationEnd(animation);
						
						PCI_CreateScaleAnimatorSet(holdPosition, scaleUpX, scaleUpY, scaleDownX, scaleDownY, scaleNormalX, scaleNormalY);
					}
				});
			} else {
				PCI_CreateScaleAnimatorSet(holdPosition, scaleUpX, scaleUpY, scaleDownX, scaleDownY, scaleNormalX, scaleNormalY);
			}
		}
	}

	private static void PCI_CreateScaleAnimatorSet(final ObjectAnimator holdPosition, 
			final ObjectAnimator scaleUpX, final ObjectAnimator scaleUpY, final ObjectAnimator scaleDownX, 
			final ObjectAnimator scaleDownY, final ObjectAnimator scaleNormalX, final ObjectAnimator scaleNormalY) {
		PCI_ScaleAnimatorSet = new AnimatorSet();
		PCI_ScaleAnimatorSet.playTogether(holdPosition, scaleUpX, scaleUpY, 
				scaleDownX, scaleDownY, scaleNormalX, scaleNormalY);
		
		PCI_ScaleAnimatorSet.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(final Animator animation) {
				super.onAnimationEnd(animation);
				
				// Restarting the finished set from its own end callback makes an endless loop,
				// which breaks only when its listeners are removed.
				animation.start();
			}
		});
		
		PCI_ScaleAnimatorSet.start();
	}
	
	/**
	 * Resets the count and, if the badge is animating, breaks the loop by dropping the listeners
	 * before fading it out over 200 ms. Visibility is left unchanged, and alpha stays at 0 until
	 * the next PCI_Run restores it.
	 */
	public static void PCI_Hide() {
		PCI_NumberOfPassesCollected = 0;
		
		if (PCI_ScaleAnimatorSet != null) {
			
			PCI_ScaleAnimatorSet.removeAllListeners();
			// With the reference cleared, the next PCI_Run starts a set at once. The old set is
			// not cancelled, so its current cycle still plays while the badge fades.
			PCI_ScaleAnimatorSet = null;
			
			final ObjectAnimator fadeOutAnimation = ObjectAnimator.ofFloat(
					viewHolder.getPassbookCircleIconLayout(), "alpha", new float[] { (float) 1.00, (float) 0.00 });
			fadeOutAnimation.setDuration(200);
			
			fadeOutAnimation.start();
		}
	}
	
	public static void PCI_Increment() {
		PCI_NumberOfPassesCollected += 1;
	}
	
	///////////////////////////////////////////
	// Getters
	///////////////////////////////////////////
	
	public static AnimationHolder getViewHolder() {
		return viewHolder;
	}
}
