// Stand-in for Google's sign-in services on a phone (Play services, not on these machines): the Google
// accounts on the device, the scopes each has granted this app, and the codes and tokens issued to it.
// install() lists CredentialProviderStandIn on the device in place of the framework's credential service.
package googlesignin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.gms.auth.api.identity.AuthorizationResult;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowServiceManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleAccounts
{
	public static class Account
	{
		public final String id, displayName, givenName, familyName, photoUrl;
		final Set<String> granted = new LinkedHashSet<>();

		Account(String id, String displayName, String givenName, String familyName, String photoUrl)
		{
			this.id = id;
			this.displayName = displayName;
			this.givenName = givenName;
			this.familyName = familyName;
			this.photoUrl = photoUrl;
		}
	}

	/** The device's accounts by id (the email). */
	public static final Map<String, Account> accounts = new LinkedHashMap<>();

	/** Server auth codes and refresh tokens issued: { account id, the server client id they were issued for }. */
	static final Map<String, String[]> issued = new ConcurrentHashMap<>();

	/** The account that the last credential request yielded: the one that authorisation asks for. */
	static volatile Account signedIn;

	/** A device with Google's credential provider and no accounts yet. */
	public static void install(Context context)
	{
		accounts.clear();
		issued.clear();
		signedIn = null;
		ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
		ServiceInfo service = new ServiceInfo();
		service.packageName = context.getPackageName();
		service.name = CredentialProviderStandIn.class.getName();
		service.metaData = new Bundle();
		service.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", CredentialProviderStandIn.class.getName());
		shadowOf(context.getPackageManager()).addOrUpdateService(service);
	}

	public static Account add(String id, String displayName, String givenName, String familyName, String photoUrl)
	{
		Account account = new Account(id, displayName, givenName, familyName, photoUrl);
		accounts.put(id, account);
		return account;
	}

	/** An unsigned JWT naming the account, for the given audience (the server client id) and nonce. */
	static String idToken(Account account, String audience, String nonce)
	{
		JSONObject claims = new JSONObject();
		try
		{
			claims.put("iss", "https://accounts.google.com").put("aud", audience).put("sub", account.id)
					.put("email", account.id).put("name", account.displayName).putOpt("nonce", nonce);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
		return base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
	}

	static String issue(String prefix, Account account, String serverClientId)
	{
		String token = prefix + UUID.randomUUID();
		issued.put(token, new String[] { account.id, serverClientId });
		return token;
	}

	/** What authorisation gives once the account has granted the scopes: a server auth code when asked for. */
	static AuthorizationResult authorised(Account account, String serverClientId)
	{
		return new AuthorizationResult(serverClientId == null ? null : issue("4/", account, serverClientId),
				"ya29." + UUID.randomUUID(), null, new ArrayList<>(account.granted), null, null);
	}
}
