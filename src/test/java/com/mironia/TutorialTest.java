/*
 * Opens the tutorial dialog from the editor fixture's activity and pages it with the next frame,
 * checking that the pager goes from item 0 to 4, that the forwardFrame view is hidden on the first
 * page and the next frame on page 4, and that the cancel button closes the dialog.
 */
package com.mironia;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TutorialTest extends EditorFixture {
	@Test
	public void theButtonsPageThroughTheTutorial() {
		click(R.id.tutorialButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.tutorialPager);
		View previous = dialog.findViewById(R.id.forwardFrame), next = dialog.findViewById(R.id.nextFrame);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, previous.getVisibility());

		next.performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, previous.getVisibility());
		String page2 = activity.getResources().getStringArray(R.array.tutorial_pages)[1];
		boolean shown = false;
		// A child's position need not match its page index, so every child is checked for page
		// two's text.
		for (int i = 0; i < pager.getChildCount(); i++)
			shown |= page2.equals(((TextView) pager.getChildAt(i)).getText().toString());
		assertTrue(shown);

		// Three clicks from item 1 give 1 + 3 = 4.
		for (int i = 0; i < 3; i++)
			next.performClick();
		idle();
		assertEquals(4, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, next.getVisibility());

		dialog.findViewById(R.id.cancelButton).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}
}
