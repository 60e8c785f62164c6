package host;

import android.app.Activity;

import com.adobe.fre.FREObject;

import googlesignin.GoogleAccounts;
import googlesignin.TokenEndpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The extension in its host, as an AIR app uses it: each call's return value and each status event printed.
 * Run with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
	private Host host;

	private void call(String name, FREObject... args) throws Exception
	{
		System.out.println(name + "() -> " + host.call(name, args));
		printEvents();
	}

	private void printEvents() throws Exception
	{
		// Reads events until 300 ms pass with none, so the events a call sets off asynchronously
		// are printed under that call.
		for (String[] event; (event = host.nextEvent(300)) != null; )
		{
			System.out.println("  event " + event[0] + " " + event[1]);
		}
	}

	@Test
	public void run() throws Exception
	{
		GoogleAccounts.install(RuntimeEnvironment.getApplication());
		GoogleAccounts.add("ada@example.com", "Ada Lovelace", "Ada", "Lovelace", "https://example.com/ada.png");
		host = new Host(Robolectric.buildActivity(Activity.class).setup().get());
		System.out.println("functions: " + host.functions.keySet());

		call("isSupported");
		call("version");
		call("implementation");
		call("signIn");
		// A blank server client id is rejected with an error event, and the following setup then
		// succeeds.
		call("setup", Host.options(" ", true, "profile", "email"));
		call("setup", Host.options("server-client-id", true, "profile", "email"));
		call("isSignedIn");
		call("getUser");
		call("signIn");
		// The signin event comes only once the consent result is handed back, so the events are
		// printed again here.
		System.out.println("consent screen accepted: " + host.answerConsent(true));
		printEvents();
		call("isSignedIn");
		call("getUser");
		call("signIn");
		try (TokenEndpoint endpoint = new TokenEndpoint("server-client-id", "client-secret"))
		{
			System.setProperty("googleidentity.tokenEndpoint", endpoint.url());
			call("getToken", FREObject.newObject("wrong-secret"));
			call("getToken", FREObject.newObject("client-secret"));
		}
		// The endpoint is closed by now but the property still names it, so this request reports a
		// failure.
		call("getToken", FREObject.newObject("client-secret"));
		System.clearProperty("googleidentity.tokenEndpoint");
		call("signOut");
		call("signInSilently");
		call("disconnect");
		host.context.dispose();
	}
}
