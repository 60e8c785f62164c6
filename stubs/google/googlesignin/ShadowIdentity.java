// Stand-in for Play services' authorisation (not on these machines): Identity hands out an AuthorizationClient
// that answers from GoogleAccounts. Scopes not granted yet give a result that needs consent, a PendingIntent
// to ConsentScreen. Listed in robolectric.properties.
package googlesignin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.identity.AuthorizationClient;
import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(Identity.class)
public class ShadowIdentity
{
	@Implementation
	protected static AuthorizationClient getAuthorizationClient(Activity activity)
	{
		return new AuthorizationClient()
		{
			@Override
			public Task<AuthorizationResult> authorize(AuthorizationRequest request)
			{
				GoogleAccounts.Account account = GoogleAccounts.signedIn;
				if (account == null)
				{
					return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
				}
				String serverClientId = request.isOfflineAccessRequested() ? request.getServerClientId() : null;
				ArrayList<String> scopes = new ArrayList<>();
				for (Scope scope : request.getRequestedScopes())
				{
					scopes.add(scope.getScopeUri());
				}
				if (account.granted.containsAll(scopes))
				{
					return Tasks.forResult(GoogleAccounts.authorised(account, serverClientId));
				}
				Intent consent = new Intent(ConsentScreen.ACTION)
						.putExtra(ConsentScreen.ACCOUNT, account.id)
						.putExtra(ConsentScreen.SCOPES, scopes)
						.putExtra(ConsentScreen.SERVER_CLIENT_ID, serverClientId)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, consent, PendingIntent.FLAG_IMMUTABLE);
				return Tasks.forResult(new AuthorizationResult(null, null, null, new ArrayList<>(), null, pendingIntent));
			}

			@Override
			public AuthorizationResult getAuthorizationResultFromIntent(Intent intent) throws ApiException
			{
				AuthorizationResult result = intent == null ? null : intent.getParcelableExtra(ConsentScreen.RESULT);
				if (result == null)
				{
					throw new ApiException(Status.RESULT_INTERNAL_ERROR);
				}
				return result;
			}

			@Override
			public ApiKey getApiKey()
			{
				// Gives null where Play services' client returns the key that identifies its API.
				return null;
			}
		};
	}
}
