// Stand-in for the Credential Manager provider that Play services supplies on a phone (not on these
// machines): Sign in with Google and Google ID requests answered from GoogleAccounts.
package googlesignin;

import android.content.Context;
import android.net.Uri;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

public class CredentialProviderStandIn implements CredentialProvider
{
	public CredentialProviderStandIn(Context context)
	{
	}

	@Override
	public boolean isAvailableOnDevice()
	{
		return true;
	}

	/** The first account on the device (the first that has authorised this app, when only those are asked for). */
	@Override
	public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
			Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback)
	{
		for (CredentialOption option : request.getCredentialOptions())
		{
			String audience, nonce;
			boolean authorisedOnly = false;
			if (option instanceof GetSignInWithGoogleOption)
			{
				audience = ((GetSignInWithGoogleOption) option).getServerClientId();
				nonce = ((GetSignInWithGoogleOption) option).getNonce();
			}
			else if (option instanceof GetGoogleIdOption)
			{
				audience = ((GetGoogleIdOption) option).getServerClientId();
				nonce = ((GetGoogleIdOption) option).getNonce();
				authorisedOnly = ((GetGoogleIdOption) option).getFilterByAuthorizedAccounts();
			}
			else continue;

			for (GoogleAccounts.Account account : GoogleAccounts.accounts.values())
			{
				if (authorisedOnly && account.granted.isEmpty()) continue;
				GoogleAccounts.signedIn = account;
				GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
						.setId(account.id)
						.setIdToken(GoogleAccounts.idToken(account, audience, nonce))
						.setDisplayName(account.displayName)
						.setGivenName(account.givenName)
						.setFamilyName(account.familyName)
						.setProfilePictureUri(account.photoUrl == null ? null : Uri.parse(account.photoUrl))
						.build();
				executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
				return;
			}
		}
		executor.execute(() -> callback.onError(new NoCredentialException("No credentials available")));
	}

	@Override
	public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
			Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback)
	{
		executor.execute(() -> callback.onResult(null));
	}

	@Override
	public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
			Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback)
	{
		// The public CredentialProvider contract delivers every outcome through the callback on
		// the executor; this stub instead throws from the call itself, so a create request fails
		// at once.
		throw new UnsupportedOperationException("not asked of this stand-in");
	}
}
