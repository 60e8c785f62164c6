package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.googleidentity.GoogleIdentityExtension;

import googlesignin.ConsentScreen;

import java.util.Map;

/**
 * The AIR runtime's part: loads the extension, makes its context, and calls its functions by name with
 * ActionScript values; status events are read as they come, the main looper running meanwhile.
 */
public class Host
{
	public final FREContext context;
	public final Map<String, FREFunction> functions;

	private final Activity activity;

	public Host(Activity activity)
	{
		this.activity = activity;
		FREExtension extension = new GoogleIdentityExtension();
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(activity);
		functions = context.getFunctions();
	}

	public FREObject call(String name, FREObject... args)
	{
		return functions.get(name).call(context, args);
	}

	/** The next status event as { code, level }, or null when none comes within the time. */
	public String[] nextEvent(long timeoutMillis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		String[] event;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			event = context.pollStatusEvent(10);
		}
		while (event == null && System.currentTimeMillis() < end);
		return event;
	}

	/**
	 * Plays the user on the consent screen that the extension starts, and hands the activity result to the
	 * context as the runtime does. False when no consent screen is started within five seconds.
	 */
	public boolean answerConsent(boolean accept) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;
		Intent consent;
		while ((consent = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (consent == null) return false;
		context.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
				accept ? Activity.RESULT_OK : Activity.RESULT_CANCELED, accept ? ConsentScreen.accept(consent) : null);
		return true;
	}

	/** The setup options object as an AIR app builds it. */
	public static FREObject options(String serverClientID, boolean requestServerAuthCode, String... scopes) throws Exception
	{
		FREObject options = FREObject.newObject("Object", null);
		options.setProperty("defaultOptions", FREObject.newObject("sign_in"));
		options.setProperty("clientID", FREObject.newObject("android-client-id"));
		options.setProperty("serverClientID", FREObject.newObject(serverClientID));
		options.setProperty("nonce", FREObject.newObject("nonce-1"));
		options.setProperty("requestProfile", FREObject.newObject(true));
		options.setProperty("requestIdToken", FREObject.newObject(true));
		options.setProperty("requestEmail", FREObject.newObject(true));
		options.setProperty("requestServerAuthCode", FREObject.newObject(requestServerAuthCode));
		FREArray array = FREArray.newArray(scopes.length);
		for (int i = 0; i < scopes.length; i++)
		{
			array.setObjectAt(i, FREObject.newObject(scopes[i]));
		}
		options.setProperty("scopes", array);
		return options;
	}
}
