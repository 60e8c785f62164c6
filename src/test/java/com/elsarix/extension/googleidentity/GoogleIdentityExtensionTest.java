package com.elsarix.extension.googleidentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adobe.fre.FREObject;

import googlesignin.GoogleAccounts;
import googlesignin.TokenEndpoint;

import host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GoogleIdentityExtensionTest
{
	private Host host;

	@Before
	public void start()
	{
		GoogleAccounts.install(RuntimeEnvironment.getApplication());
		host = new Host(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@After
	public void clearTokenEndpoint()
	{
		System.clearProperty("googleidentity.tokenEndpoint");
	}

	/**
	 * Waits up to five seconds for the next event, checks its code and parses its level as the
	 * event's JSON.
	 */
	private JSONObject expect(String code) throws Exception
	{
		String[] event = host.nextEvent(5000);
		assertNotNull("no " + code, event);
		assertEquals(code, event[0]);
		return new JSONObject(event[1]);
	}

	private void setup(boolean requestServerAuthCode, String... scopes) throws Exception
	{
		// setup both returns true and reports completion by event, and the event is used up here
		// so that later expects see only later events.
		assertTrue(host.call("setup", Host.options("server-client-id", requestServerAuthCode, scopes)).getAsBool());
		expect("googleidentity:setupcomplete");
	}

	/** Signs Ada in for the first time, through the consent screen: the signin event. */
	private JSONObject signIn(boolean requestServerAuthCode, String... scopes) throws Exception
	{
		// The account must exist before signIn, because the credential provider answers with the
		// first account on the device.
		GoogleAccounts.add("ada@example.com", "Ada Lovelace", "Ada", "Lovelace", "https://example.com/ada.png");
		setup(requestServerAuthCode, scopes);
		assertTrue(host.call("signIn").getAsBool());
		assertTrue(host.answerConsent(true));
		return expect("googleidentity:signin");
	}

	@Test
	public void startGivesAllFunctions()
	{
		assertEquals(Set.of("isSupported", "version", "implementation", "setup", "signIn", "signInSilently",
				"isSignedIn", "getUser", "getToken", "signOut", "disconnect"), host.functions.keySet());
	}

	@Test
	public void answersWhatItIs()
	{
		assertTrue(host.call("isSupported").getAsBool());
		assertEquals("1.0.0", host.call("version").getAsString());
		assertEquals("Android", host.call("implementation").getAsString());
		// Before any setup or sign-in, disconnect returns false.
		assertFalse(host.call("disconnect").getAsBool());
	}

	@Test
	public void setupRejectsBlankServerClientIdAndKeepsEarlierOptions() throws Exception
	{
		setup(false);
		// " " counts as blank. The call returns false and sends errorCode 0, and the signIn that
		// follows still succeeds, which shows the options of the first setup are kept.
		assertFalse(host.call("setup", Host.options(" ", false)).getAsBool());
		assertEquals(0, expect("googleidentity:error").getInt("errorCode"));
		assertTrue(host.call("signIn").getAsBool());
	}

	@Test
	public void beforeSignIn() throws Exception
	{
		// Before setup, signIn returns false at once and sends no event, so the next expect sees
		// only setupcomplete.
		assertFalse(host.call("signIn").getAsBool());
		setup(true);
		assertFalse(host.call("isSignedIn").getAsBool());
		// With no signed-in user, getUser returns an empty JSON object rather than null.
		assertEquals("{}", host.call("getUser").getAsString());
		// With no user there is no server auth code, so getToken is refused at once.
		assertFalse(host.call("getToken", FREObject.newObject("client-secret")).getAsBool());
	}

	@Test
	public void signInWithNoAccountFails() throws Exception
	{
		setup(false);
		// signIn accepts the call and returns true even with no account; the failure arrives
		// afterwards as an event with errorCode 1.
		assertTrue(host.call("signIn").getAsBool());
		assertEquals(1, expect("googleidentity:error").getInt("errorCode"));
	}

	@Test
	public void signInGoesThroughConsent() throws Exception
	{
		JSONObject user = signIn(true, "profile", "email");
		assertEquals("ada@example.com", user.getString("userID"));
		JSONObject profile = user.getJSONObject("profile");
		assertEquals("Ada Lovelace", profile.getString("name"));
		assertEquals("Ada", profile.getString("givenName"));
		assertEquals("Lovelace", profile.getString("familyName"));
		assertEquals("ada@example.com", profile.getString("email"));
		assertEquals("ada@example.com", profile.getString("id"));
		assertEquals("https://example.com/ada.png", profile.getString("photoUrl"));
		assertTrue(user.getJSONObject("authentication").has("idToken"));
		assertTrue(user.getJSONObject("authentication").has("accessToken"));
		// serverAuthCode is present because setup asked for it; the granted scopes keep the order
		// in which they were asked.
		assertTrue(user.has("serverAuthCode"));
		assertEquals("[\"profile\",\"email\"]", user.getJSONArray("grantedScopes").toString());
		assertTrue(host.call("isSignedIn").getAsBool());
		// getUser returns exactly the JSON that the signin event carried.
		assertEquals(user.toString(), host.call("getUser").getAsString());
	}

	@Test
	public void signInWithNoScopesAsksForProfile() throws Exception
	{
		// With no scopes given, sign-in asks for profile only.
		assertEquals("[\"profile\"]", signIn(false).getJSONArray("grantedScopes").toString());
	}

	@Test
	public void decliningConsentGivesNoSignIn() throws Exception
	{
		GoogleAccounts.add("ada@example.com", "Ada Lovelace", "Ada", "Lovelace", null);
		setup(false, "email");
		host.call("signIn");
		assertTrue(host.answerConsent(false));
		// Declining sends no event at all, neither an error nor a signin, within half a second.
		assertNull(host.nextEvent(500));
	}

	@Test
	public void signInAgainMakesNoNewRequest() throws Exception
	{
		JSONObject user = signIn(false, "email");
		// With no accounts left, a new credential request would fail, so getting the same signin
		// event shows that the signed-in user is reused.
		GoogleAccounts.accounts.clear();
		assertTrue(host.call("signIn").getAsBool());
		assertEquals(user.toString(), expect("googleidentity:signin").toString());
	}

	@Test
	public void signInSilentlyTakesOnlyAnAuthorisedAccount() throws Exception
	{
		// Bob has granted this app no scopes, so a silent sign-in, which takes only authorised
		// accounts, finds nobody and gives errorCode 1.
		GoogleAccounts.add("bob@example.com", "Bob", "Bob", null, null);
		setup(false);
		assertTrue(host.call("signInSilently").getAsBool());
		assertEquals(1, expect("googleidentity:error").getInt("errorCode"));

		GoogleAccounts.accounts.clear();
		signIn(false, "email");
		host.call("signOut");
		expect("googleidentity:signout");
		// Ada's granted scopes outlast signOut, so the silent sign-in now finds her without a
		// consent screen.
		assertTrue(host.call("signInSilently").getAsBool());
		assertEquals("ada@example.com", expect("googleidentity:signin").getString("userID"));
	}

	@Test
	public void signOutClearsTheUser() throws Exception
	{
		signIn(false, "email");
		assertTrue(host.call("signOut").getAsBool());
		expect("googleidentity:signout");
		assertFalse(host.call("isSignedIn").getAsBool());
		assertEquals("{}", host.call("getUser").getAsString());
	}

	@Test
	public void disposedContextTakesNoConsentResult() throws Exception
	{
		GoogleAccounts.add("ada@example.com", "Ada Lovelace", "Ada", "Lovelace", null);
		setup(false, "email");
		host.call("signIn");
		// Disposed while the consent screen is open. The screen was already started, so
		// answerConsent is still true, but no signin event follows.
		host.context.dispose();
		assertTrue(host.answerConsent(true));
		assertNull(host.nextEvent(500));
	}

	@Test
	public void getTokenNeedsAServerAuthCode() throws Exception
	{
		signIn(false, "email");
		// A user signed in without a server auth code makes getToken return false at once.
		assertFalse(host.call("getToken", FREObject.newObject("client-secret")).getAsBool());
	}

	@Test
	public void getTokenRedeemsTheServerAuthCode() throws Exception
	{
		JSONObject user = signIn(true, "email");
		try (TokenEndpoint endpoint = new TokenEndpoint("server-client-id", "client-secret"))
		{
			System.setProperty("googleidentity.tokenEndpoint", endpoint.url());
			// The call returns true even with the wrong secret, because the endpoint's refusal
			// comes back as a token:failed event carrying its error and description.
			assertTrue(host.call("getToken", FREObject.newObject("wrong-secret")).getAsBool());
			JSONObject failed = expect("googleidentity:token:failed");
			assertEquals(0, failed.getInt("errorCode"));
			assertEquals("invalid_client", failed.getString("error"));
			assertEquals("Unauthorized", failed.getString("errorDescription"));

			assertTrue(host.call("getToken", FREObject.newObject("client-secret")).getAsBool());
			JSONObject tokens = expect("googleidentity:token:updated").getJSONObject("authentication");
			JSONObject signedIn = user.getJSONObject("authentication");
			// Redeeming the code gives a new ID token and a new access token, different from those
			// issued at sign-in.
			assertNotEquals(signedIn.getString("idToken"), tokens.getString("idToken"));
			assertNotEquals(signedIn.getString("accessToken"), tokens.getString("accessToken"));
			assertTrue(tokens.getString("refreshToken").startsWith("1//"));

			// The controller is reached directly because the getToken function takes only the
			// secret, and this renews through the refresh token instead.
			assertTrue(((GoogleIdentityContext) host.context).controller().getToken("client-secret", tokens.getString("refreshToken")));
			JSONObject renewed = expect("googleidentity:token:updated").getJSONObject("authentication");
			assertNotEquals(tokens.getString("accessToken"), renewed.getString("accessToken"));
		}
	}

	@Test
	public void getTokenReportsAnUnreachableEndpoint() throws Exception
	{
		signIn(true, "email");
		TokenEndpoint endpoint = new TokenEndpoint("server-client-id", "client-secret");
		// The endpoint is closed before its URL is set, so the connection fails and the event
		// gives errorCode 1000 rather than an endpoint error.
		endpoint.close();
		System.setProperty("googleidentity.tokenEndpoint", endpoint.url());
		assertTrue(host.call("getToken", FREObject.newObject("client-secret")).getAsBool());
		assertEquals(1000, expect("googleidentity:token:failed").getInt("errorCode"));
	}
}
