/*
 * Shows a cancelable dialog that pages through tutorial screens in a ViewPager, with next,
 * previous and cancel buttons. The buttons move the pager one page at a time, clamped to the first
 * and last page, and onPageSelected hides previous on page 0 and next on the last page.
 */
package com.mironia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

public class TutorialDialog extends Dialog implements ViewPager.OnPageChangeListener
{
	private final ViewPager myPager;
	private final ImageButton nextButton, previousButton, cancelButton;

	public TutorialDialog(Context context)
	{
		super(context);
		// On met le background gris semi-transparent
		getWindow().setBackgroundDrawable(new ColorDrawable(0xA0000000));
		setContentView(R.layout.dialog_tutorial);
		setTitle(context.getString(R.string.tutorial));

		TutorialPagerAdapter mPagerAdapter = new TutorialPagerAdapter();
		myPager = (ViewPager) findViewById(R.id.tutorialPager);

		nextButton = (ImageButton) findViewById(R.id.nextFrame);
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clamps to the last page; with 5 pages, pressing next on page 4 stays on page 4.
				myPager.setCurrentItem(Math.min(myPager.getAdapter().getCount()-1, myPager.getCurrentItem()+1), true);
			}
		});

		previousButton = (ImageButton) findViewById(R.id.forwardFrame);
		previousButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Moves back one page, clamped at 0.
				myPager.setCurrentItem(Math.max(0,myPager.getCurrentItem()-1), true);
			}
		});

		cancelButton = (ImageButton) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TutorialDialog.this.cancel();
			}
		});

		myPager.setAdapter(mPagerAdapter);
		// Registered so that every later page change keeps the buttons' visibility in step with
		// the current position.
		myPager.setOnPageChangeListener(this);
		myPager.setCurrentItem(0);

		// désactive le bouton précédent
		previousButton.setVisibility(View.INVISIBLE);
		// The dialog can be canceled
		this.setCancelable(true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageSelected(int position)
	{
		// Both buttons are shown first and then hidden where needed; with a single page, position
		// 0 is also the last, so both end up hidden.
		previousButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);

		// si on est à la première position, on désactive le bouton "précédent"
		if (position == 0)
		{
			previousButton.setVisibility(View.INVISIBLE);
		}
		// si on est à la fin, on désactive le bouton "suivant"
		if (position == myPager.getAdapter().getCount()-1)
		{
			nextButton.setVisibility(View.INVISIBLE);
		}
	}
}
