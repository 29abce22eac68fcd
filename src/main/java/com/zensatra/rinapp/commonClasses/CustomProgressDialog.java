package com.zensatra.rinapp.commonClasses;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.zensatra.rinapp.R;

/**
 * A progress dialog that cannot be cancelled by the user, with optional title and description.
 */
public class CustomProgressDialog extends AlertDialog {
	private String title;
	private String description;
	/**
	 * Instantiates a new CustomProgress Dialog.
	 * @param context The context object.
	 */
	public CustomProgressDialog (Context context) {
		super (context);
	}
	

	/**
	 * Instantiates a new CustomProgress Dialog.
	 * @param context The fragmentActivity object.
	 */
	public CustomProgressDialog (FragmentActivity context) {
		super (context);
	}

	/**
	 * Inorder to change the progress dialog UI
	 * edit the custom_progress_dialog.xml
	 * The views inside these xmls can changed according the requirements.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Must come before super.onCreate and setContentView, because requesting a window feature
		// after content is set throws.
		this.requestWindowFeature (Window.FEATURE_NO_TITLE);
		super.onCreate (savedInstanceState);
		this.setContentView (R.layout.custom_progress_dialog);
		// Back and outside touches do nothing. Close it with dismissProgress or cancelProgress.
		this.setCancelable (false);
		TextView title = this.findViewById(R.id.progress_title);
		// Set title and description before the first show, because they are read only here. A view
		// missing from the layout is skipped.
		if(title != null) {
			title.setText (this.getProgressTitle ());
		}
		TextView description = this.findViewById(R.id.progress_description);
		if(description != null) {
			description.setText (this.getProgressDescription ());
		}
	}
	
	public void setProgressTitle(String title) {
		this.title = title;
	}
	
	public void setProgressDescription(String description) {
		this.description = description;
	}
	
	private String getProgressTitle () {
		return title;
	}
	
	private String getProgressDescription () {
		return description;
	}
	
	public void showProgress() {
		this.show ();
	}
	
	public void dismissProgress () {
		this.dismiss ();
	}
	
	public void cancelProgress () {
		this.cancel ();
	}
}
