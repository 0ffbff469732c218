package com.lordanor.kulinglite.activity;

//This interface defines the method declarations which need to be implemented by the Hosted Activity
public interface ActivityCommunicator {
	//This method will be declared in the hosted activity which will be called from fragment
	public void passDataToActivity(String message);
}
