/*
 * Chain of thirty activity classes. Each one starts the next in a new task and finishes itself, so
 * one launch of the first step opens many separate tasks in quick succession. The shared static
 * _lastLaunched holds the number of the step that ran most recently. launchNext compares it with
 * the caller's number and, if the sequence was broken, starts over from RecentsBlockerActivity1.
 * Every step forwards the START_DESKTOP boolean extra. The last step starts AppsMonitorService
 * with a "flood" extra and then opens the home screen.
 */
package com.dorlebex.ui.infrastructure.safety;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorlebex.logic.safety.AppsMonitorService;
import com.dorlebex.ui.infrastructure.DorlebexApplication;

public class RecentsBlockerActivity extends Activity
{
	/**
	 * Extra key for a boolean that is passed from step to step. When the extra is absent it counts
	 * as true.
	 */
	public static final String START_DESKTOP = "Start";
	/**
	 * Number of the step whose onCreate ran last, or 0 before the chain starts. It is static, so
	 * all thirty classes read and write the same value.
	 */
	protected static int _lastLaunched = 0;

	/**
	 * Starts className only when current comes right after _lastLaunched; otherwise the chain
	 * restarts at step 1. Example: step 5 moves on to step 6 only if _lastLaunched is 4. If it is
	 * 2 because a step was skipped or the chain was entered midway, step 1 is started instead.
	 */
	protected void launchNext(Class className, int current)
	{
		DorlebexApplication dorlebexApplication = ((DorlebexApplication)(RecentsBlockerActivity.this.getApplicationContext()));
		Intent myIntent;
		if (RecentsBlockerActivity._lastLaunched + 1 != current )
		{
			myIntent = new Intent(this,RecentsBlockerActivity1.class);
		}
		else
		{
			myIntent = new Intent(this,className);
		}
		// Defaults to true, so a first launch without the extra still passes true down the chain.
		boolean startDesktop = getIntent().getBooleanExtra(RecentsBlockerActivity.START_DESKTOP, true);
		myIntent.putExtra(RecentsBlockerActivity.START_DESKTOP, startDesktop);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntent);
		// Finishing each step after starting the next leaves only the newest step alive, not a
		// growing back stack.
		finish();
	}

	public static class RecentsBlockerActivity1 extends RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Step 1 resets the counter before calling launchNext, so its check 0 + 1 == 1 always
			// passes. A restart therefore always moves on to step 2 and never sends step 1 back to
			// itself.
			_lastLaunched = 0;
			launchNext(RecentsBlockerActivity2.class, 1);
			// Set after launchNext returns. startActivity only schedules the next activity, so
			// step 2's onCreate runs later and sees 1 here.
			_lastLaunched = 1;
		}
	}

	/**
	 * Like every middle step, this one passes its own number, 10, to launchNext and then stores
	 * it, so step 11 in turn expects _lastLaunched to be 10.
	 */
	public static class RecentsBlockerActivity10 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity11.class, 10);
			_lastLaunched = 10;

		}
	}

	public static class RecentsBlockerActivity11 extends 	RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity12.class, 11);
			_lastLaunched = 11;

		}
	}

	/**
	 * Step 12 moves on to 13 only if step 11 ran last; otherwise the chain goes back to step 1.
	 */
	public static class RecentsBlockerActivity12 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity13.class, 12);
			_lastLaunched = 12;

		}
	}

	public static class RecentsBlockerActivity13 extends 	RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity14.class, 13);
			_lastLaunched = 13;

		}
	}

	public static class RecentsBlockerActivity14 extends RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity15.class, 14);
			_lastLaunched = 14;

		}
	}

	public static class RecentsBlockerActivity15 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity16.class, 15);
			_lastLaunched = 15;
		}
	}

	public static class RecentsBlockerActivity16 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity17.class, 16);
			_lastLaunched = 16;

		}
	}

	public static class RecentsBlockerActivity17 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity18.class, 17);
			_lastLaunched = 17;

		}
	}

	public static class RecentsBlockerActivity18 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity19.class, 18);
			_lastLaunched = 18;

		}
	}

	public static class RecentsBlockerActivity19 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity20.class, 19);
			_lastLaunched = 19;

		}
	}

	/**
	 * Step 2 is declared here, out of numeric order, but it links to step 3 as usual.
	 */
	public static class RecentsBlockerActivity2 extends RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity3.class, 2);
			_lastLaunched = 2;

		}
	}

	public static class RecentsBlockerActivity20 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity21.class, 20);
			_lastLaunched = 20;

		}
	}

	public static class RecentsBlockerActivity21 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity22.class, 21);
			_lastLaunched = 21;

		}
	}

	public static class RecentsBlockerActivity22 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity23.class, 22);
			_lastLaunched = 22;

		}
	}

	public static class RecentsBlockerActivity23 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity24.class, 23);
			_lastLaunched = 23;

		}
	}

	public static class RecentsBlockerActivity24 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity25.class, 24);
			_lastLaunched = 24;

		}
	}

	public static class RecentsBlockerActivity25 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity26.class, 25);
			_lastLaunched = 25;

		}
	}

	public static class RecentsBlockerActivity26 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity27.class, 26);
			_lastLaunched = 26;

		}
	}

	public static class RecentsBlockerActivity27 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity28.class, 27);
			_lastLaunched = 27;

		}
	}

	public static class RecentsBlockerActivity28 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity29.class, 28);
			_lastLaunched = 28;

		}
	}

	public static class RecentsBlockerActivity29 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity30.class, 29);
			_lastLaunched = 29;

		}
	}

	/**
	 * Step 3 expects _lastLaunched to be 2, which step 2 sets after starting this step.
	 */
	public static class RecentsBlockerActivity3 extends RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity4.class, 3);
			_lastLaunched = 3;

		}
	}

	public static class RecentsBlockerActivity30 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The final step does not call launchNext. It neither checks _lastLaunched nor
			// forwards START_DESKTOP.
			Intent myIntent = new Intent(RecentsBlockerActivity30.this,	AppsMonitorService.class);
			// The service receives only this boolean extra from the chain.
			myIntent.putExtra("flood", true);
			startService(myIntent);
			// Recording 30 means any later step launched other than through step 1 fails the
			// check. For example, step 2 sees 30 + 1 != 2 and restarts at step 1.
			RecentsBlockerActivity._lastLaunched = 30;
			// The MAIN action with the HOME category resolves to the device's home screen
			// activity.
			Intent startup = new Intent("android.intent.action.MAIN");
			startup.addCategory("android.intent.category.HOME");
			startup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startup);
			// Finishing here ends the chain, so no step activity remains open once the home screen
			// appears.
			finish();
		}
	}

	public static class RecentsBlockerActivity4 extends RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity5.class, 4);
			_lastLaunched = 4;

		}
	}

	public static class RecentsBlockerActivity5 extends RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity6.class, 5);
			_lastLaunched = 5;

		}
	}

	public static class RecentsBlockerActivity6 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity7.class, 6);
			_lastLaunched = 6;

		}
	}

	public static class RecentsBlockerActivity7 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity8.class, 7);
			_lastLaunched = 7;

		}
	}

	public static class RecentsBlockerActivity8 extends  RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity9.class, 8);
			_lastLaunched = 8;

		}
	}

	/**
	 * Step 9 hands off to step 10, declared near the top of the class, which continues the count
	 * from 9.
	 */
	public static class RecentsBlockerActivity9 extends RecentsBlockerActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			launchNext(RecentsBlockerActivity10.class, 9);
			_lastLaunched = 9;

		}
	}
}
