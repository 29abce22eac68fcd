package com.zensatra.rinapp.lesson;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zensatra.rinapp.lesson.themes.CarPlane.IntroFragment;

public class ThemeSelector {

	private Fragment mFragment;
	public static final String THEME_SELECTOR = "themeSelector";


	/**
	 * Switches the block theme to the plane theme and always
	 * returns the plane intro fragment.
	 * @return the intro fragment with its theme argument set
	 */
	public Fragment setTheme(){
		Bundle args = new Bundle();
		// This changes the shared static theme name, so later readers of themeName see "plane"
		// instead of "block".
		if(ThemeActivity.themeName.equals("block")){
			ThemeActivity.themeName="plane";
		}
		mFragment = new IntroFragment();
		args.putInt(THEME_SELECTOR, 1);

		mFragment.setArguments(args);
		return mFragment;
	}

}
