/*
 * Carries an operation's outcome: a success flag and an error message, both fixed at construction.
 */
package com.dorlebex.logic;

public class Result
{
	private boolean _success;
	private String _errorMessage;
	
	// Constructor:
	public Result(boolean success, String errorMessage)
	{
		_success = success;
		_errorMessage = errorMessage;
	}
	
	// getters:
	public boolean isSuccess()
	{
		return _success;
	}
	public String getErrorMessage()
	{
		return _errorMessage;
	}	
}
