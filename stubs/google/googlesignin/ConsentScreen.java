// Stand-in for Play services' consent screen (not on these machines): the host, playing the user, accepts
// the consent intent that authorisation started and hands the returned data back as the activity result.
package googlesignin;

import android.content.Intent;

public class ConsentScreen
{
	static final String ACTION = "googlesignin.CONSENT";
	static final String ACCOUNT = "account", SCOPES = "scopes", SERVER_CLIENT_ID = "serverClientId", RESULT = "result";

	/** Grants the asked scopes to the account; the result data for RESULT_OK. */
	public static Intent accept(Intent consent)
	{
		GoogleAccounts.Account account = GoogleAccounts.accounts.get(consent.getStringExtra(ACCOUNT));
		account.granted.addAll(consent.getStringArrayListExtra(SCOPES));
		return new Intent().putExtra(RESULT, GoogleAccounts.authorised(account, consent.getStringExtra(SERVER_CLIENT_ID)));
	}
}
