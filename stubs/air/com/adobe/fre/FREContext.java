// Stand-in for the AIR runtime's com.adobe.fre API (the host program, not served). Beside the members the
// extension calls, the host's side: setActivity gives the context the app's Activity, onActivityResult hands
// it an activity result, and pollStatusEvent reads the status events dispatched, from any thread.
package com.adobe.fre;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class FREContext
{
	private Activity activity;
	private final BlockingQueue<String[]> statusEvents = new LinkedBlockingQueue<>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level)
	{
		statusEvents.add(new String[] { code, level });
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	/** The next status event as { code, level }, or null when none comes within the time. */
	public String[] pollStatusEvent(long timeoutMillis) throws InterruptedException
	{
		return statusEvents.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}
}
