/*
 * Base class for the screens hosted by ERSLoginActivity. It gives empty defaults for the fragment
 * hooks and for the navigation hints bottomText, previousPageId and isOpenAppUrlSelectionDialog,
 * which subclasses override as needed. reset calls the abstract resetViews only after the view
 * exists.
 */
package com.ralrotix.foundation.ui.fragment;

import android.view.View;

import com.ralrotix.foundation.ui.activity.ERSLoginActivity;
import com.ralrotix.foundation.ui.base.ERSFragment;

public abstract class ERSAuthFragment extends ERSFragment {
	
	private boolean enableSupportLogin;
	
	public boolean isEnableSupportLogin() {
	
		return enableSupportLogin;
	}
	
	public void setEnableSupportLogin(boolean enableSupportLogin) {
	
		this.enableSupportLogin = enableSupportLogin;
	}
		
	@Override
	protected int fragmentLayout() {

		return 0;
	}
	
	@Override
	protected void setAccessibility(){
		
	}
	
	@Override
	protected void loadView() {

	}

	@Override
	protected void dataToView() {

	}

	@Override
	protected void setClickListeners() {

	}
	
	@Override
	public void execute(View view) {
		
	}
	
	public int bottomText() {

		return 0;
	}
	
	public boolean isOpenAppUrlSelectionDialog() {
		
		return false;
	}
	
	public void reset(){
    	
		// mView is null until the layout is inflated, and resetViews touches views, so an early
		// reset does nothing.
		if (mView == null) return;
    	this.resetViews();
    }
    
	protected abstract void resetViews();
	
    public ERSLoginActivity getLoginAcitivty(){
    	
    	return (ERSLoginActivity) this.getHostActivity();
    }	
    
	public String previousPageId() {

		return null;
	}

}
