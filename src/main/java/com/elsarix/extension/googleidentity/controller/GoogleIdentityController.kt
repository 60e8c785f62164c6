/*
 * Runs Google sign-in for an activity-based extension and reports every outcome as an event
 * through the extension context. The flow is: setup stores the options, then signIn or
 * signInSilently asks Credential Manager for a Google ID token credential. handleSignIn parses
 * that credential, and requestAuthorisation then asks the Identity authorization client for the
 * configured scopes. When consent is needed, a pending intent is launched and its answer comes
 * back through onActivityResult. Three fields hold the shared state: _options, _credential and
 * _authorisation. SIGN_IN is dispatched only once an authorisation is stored. getToken redeems the
 * server auth code or a refresh token over HTTP, while signOut and dispose reset or release the
 * controller.
 */
package com.elsarix.extension.googleidentity.controller

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.text.TextUtils

import androidx.core.app.ActivityCompat
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException

import com.elsarix.core.ActivityStateListener
import com.elsarix.core.utils.IActivityResultExtensionContext
import com.elsarix.extension.googleidentity.events.GoogleIdentityEvent
import com.elsarix.extension.googleidentity.utils.Errors
import com.elsarix.extension.googleidentity.utils.Logger
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.util.Strings
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.squareup.okhttp.Callback
import com.squareup.okhttp.FormEncodingBuilder
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response

import java.io.IOException
import java.util.concurrent.Executors

import org.json.JSONObject

/**
 * Receives activity results as an ActivityStateListener so it can pick up the consent result, and
 * dispose unregisters it. The Boolean returns of the public methods only say whether a request was
 * started; results and failures arrive later as events.
 */
class GoogleIdentityController( private val _extContext: IActivityResultExtensionContext )
    : ActivityStateListener()
{

    companion object
    {
        private val TAG = "GoogleIdentityController"

        // Request code for launching the consent intent, and the value onActivityResult matches to
        // find its answer; results with any other request code are ignored.
        private val REQUEST_AUTHORIZE : Int = 5432346
    }


    /**
     *  Credential Manager for SignIn
     */
    private var _credentialManager : CredentialManager

    /**
     *  GoogleIdTokenCredential from the SignIn request
     */
    private var _credential : GoogleIdTokenCredential? = null

    /**
     * Authorisation result from the Identity API
     */
    private var _authorisation : AuthorizationResult? = null


    /**
     * Options set by the setup command
     */
    private var _options : GoogleIdentityOptions? = null

    /**
     * Executor for the credential manager callbacks, shut down by dispose
     */
    private val _executor = Executors.newSingleThreadExecutor()


    ///
    ///     INIT
    ///

    init
    {
        // Bound to the activity the context returns at construction, and used by both sign-in
        // paths and by signOut.
        _credentialManager = CredentialManager.create(_extContext.getActivity())

    }

    /**
     * shutdown lets queued callbacks finish but refuses new tasks, and the executor is never
     * recreated. Credential Manager calls made after dispose therefore have no executor to deliver
     * their callbacks.
     */
    fun dispose()
    {
        _extContext.unregisterActivityStateListener( this )
        _executor.shutdown()
    }





    ///
    ///     SETUP
    ///


    fun setup( options: GoogleIdentityOptions ) : Boolean
    {
        Logger.d( TAG, "setup( %s )", options.toString() )

        // A blank serverClientID dispatches ERROR with code 0 and returns false without touching
        // _options, so options from an earlier successful setup stay in force.
        if (Strings.isEmptyOrWhitespace(options.serverClientID))
        {
            this._extContext.dispatchEvent(
                GoogleIdentityEvent.ERROR,
                GoogleIdentityEvent.formatErrorForEvent("serverClientID is required", 0)
            )
            return false
        }

        // Both sign-in paths, isSignedIn and getToken depend on this value. Until it is set they
        // either return false or fail on _options!!.
        this._options = options

        this._extContext.dispatchEvent( GoogleIdentityEvent.SETUP_COMPLETE, "{}" )
        return true
    }






    ///
    ///     SIGN IN
    ///


    ///
    ///     Sign in allows the user to enter their account credentials
    ///
    ///     We would use signInSilently if we are using the one-tap implementation
    ///
    fun signIn() : Boolean
    {
        Logger.d( TAG, "signIn()" )
        try
        {
            // If a credential is already held, checkSignInState either re-dispatches SIGN_IN or
            // retries authorisation. Either way no new credential request is made.
            if (checkSignInState())
            {
                return true
            }

            // Before a successful setup this throws a NullPointerException, which the catch below
            // passes to Errors.handleException, and the method returns false.
            val serverClientID = _options!!.serverClientID

            // Optional nonce from the options
            val googleIdOption = GetSignInWithGoogleOption.Builder(serverClientID)
            // A nonce is attached only when it is non-blank, so an empty or whitespace nonce is
            // treated the same as none.
            if (!Strings.isEmptyOrWhitespace(_options?.nonce))
            {
                googleIdOption.setNonce(_options?.nonce)
            }

            val request : GetCredentialRequest = GetCredentialRequest.Builder()
                .addCredentialOption( googleIdOption.build() )
                .build()

            // The callbacks, and so handleSignIn and the events it dispatches, run on the
            // controller's single thread executor and not on the UI thread.
            _credentialManager.getCredentialAsync(
                _extContext.getActivity(),
                request,
                null,
                _executor,
                object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
                {
                    // Every Credential Manager failure, including the user dismissing the picker,
                    // becomes an ERROR event with code 1; the held state is left unchanged.
                    override fun onError(e: GetCredentialException)
                    {
                        Logger.d( TAG, "signIn::onError: %s ", e.errorMessage )
                        _extContext.dispatchEvent(
                            GoogleIdentityEvent.ERROR,
                            GoogleIdentityEvent.formatErrorForEvent( e.message, 1 )
                        )
                    }

                    override fun onResult(result: GetCredentialResponse)
                    {
                        Logger.d( TAG, "signIn::onResult: [%s]", result.credential.type )
                        // A successful result does not yet mean signed in: handleSignIn still has
                        // to parse the token and obtain authorisation.
                        handleSignIn( result )
                    }
                })

            // True means only that the request was queued; the outcome arrives later as SIGN_IN or
            // ERROR.
            return true
        }
        catch (e: Exception)
        {
            Errors.handleException(e)
        }
        return false
    }



    ///
    ///     Sign in silently (one-tap) works similar to regular sign in.  But we set the
    ///     setAutoSelectEnabled attribute to 'true'.  This checks whether the user has
    ///     only one credential that is authorized to sign in to the application and,
    ///     if so, will sign in with it automatically.
    ///
    fun signInSilently() : Boolean
    {
        Logger.d( TAG, "signInSilently()" )
        try
        {
            if (checkSignInState())
            {
                return true
            }

            val serverClientID = _options!!.serverClientID

            // Unlike signIn, this option offers only accounts that have already authorised the app
            // and picks one without UI. When none qualifies, the request ends in onError with the
            // same code 1 ERROR.
            val googleIdOption = GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts( true )
                .setServerClientId( serverClientID )
                .setAutoSelectEnabled( true )  // Sign in automatically

            if (!Strings.isEmptyOrWhitespace(_options?.nonce))
            {
                googleIdOption.setNonce(_options?.nonce)
            }


            val request : GetCredentialRequest = GetCredentialRequest.Builder()
                .addCredentialOption( googleIdOption.build() )
                .build()

            // Uses the same executor and callback handling as signIn, so both paths finish in
            // handleSignIn.
            this._credentialManager.getCredentialAsync(
                _extContext.getActivity(),
                request,
                null,
                _executor,
                object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
                {
                    override fun onError(e: GetCredentialException)
                    {
                        Logger.d( TAG, "signInSilently::onError: %s ", e.errorMessage )
                        _extContext.dispatchEvent(
                            GoogleIdentityEvent.ERROR,
                            GoogleIdentityEvent.formatErrorForEvent( e.message, 1 )
                        )
                    }

                    override fun onResult(result: GetCredentialResponse)
                    {
                        Logger.d( TAG, "signInSilently::onResult: [%s]", result.credential.type )
                        handleSignIn( result )
                    }
                }
            )
            return true
        }
        catch (e: Exception)
        {
            Errors.handleException(e)
        }
        return false
    }


    ///
    ///     Checks whether we are already signed in, requesting authorisation
    ///     or dispatching the sign in event if so
    ///
    private fun checkSignInState() : Boolean
    {
        Logger.d( TAG, "checkSignInState()" )
        // A credential with no stored authorisation, for example after consent was declined or
        // failed, triggers a fresh authorisation request. SIGN_IN then comes from
        // requestAuthorisation or onActivityResult instead of from here.
        if (isSignedIn())
        {
            // If we have all the details of the authorisation or we have enough to get the token
            //
            if (_authorisation == null)
            {
                requestAuthorisation();
            }
            else
            {
                Logger.d(TAG, "checkSignInState::Already signed in");
                this._extContext.dispatchEvent(
                    GoogleIdentityEvent.SIGN_IN,
                    GoogleIdentityEvent.formatForEvent(_credential, _authorisation)
                )
            }
            // Returns true in both branches so the calling sign-in method skips a new credential
            // request.
            return true
        }
        return false
    }


    /**
     * _options is kept, so a later sign-in works without calling setup again.
     */
    private fun clearSignInState()
    {
        this._credential = null
        this._authorisation = null
    }


    fun isSignedIn() : Boolean
    {
        // An authorisation is not required here, so a user can count as signed in while consent is
        // still pending. That is why getToken checks _authorisation separately.
        return _options != null && _credential != null
    }


    ///
    ///     Clears the credential state with the credential manager
    ///     and the stored sign in state, signing the user out
    ///
    fun signOut(): Boolean
    {
        Logger.d( TAG, "signOut()" )
        try
        {
            val request = ClearCredentialStateRequest()
            // The local state is cleared in both callbacks, so a failure to clear Credential
            // Manager state still signs the controller out locally; the failure is reported as
            // ERROR with code 3.
            this._credentialManager.clearCredentialStateAsync(
                request,
                null,
                _executor,
                object : CredentialManagerCallback<Void?, ClearCredentialException>
                {
                    override fun onError(e: ClearCredentialException)
                    {
                        Logger.d( TAG, "signOut::onError: %s", e.message )

                        clearSignInState()
                        _extContext.dispatchEvent(
                            GoogleIdentityEvent.ERROR,
                            GoogleIdentityEvent.formatErrorForEvent( e.message, 3 )
                        )
                    }

                    override fun onResult(result: Void?)
                    {
                        Logger.d( TAG, "signOut::onResult" )

                        clearSignInState()
                        _extContext.dispatchEvent(
                            GoogleIdentityEvent.SIGN_OUT,
                            "{}"
                        )
                    }

                })
            return true
        }
        catch (e: Exception)
        {
            Errors.handleException(e)
        }
        return false
    }




    ///
    ///     getUserData
    ///
    fun getUserJSONString() : String
    {
        Logger.d( TAG, "getUserJSONString()" )
        // Builds the same payload as the SIGN_IN event from whatever credential and authorisation
        // are held at the moment of the call.
        return GoogleIdentityEvent.formatForEvent( _credential, _authorisation )
    }



    ///
    ///     getToken( clientSecret, refreshToken )
    ///
    ///         Performs a network post request to the googleapis service to obtain a token
    ///         Requires the oauth2.0 client secret to be sent
    ///         Dispatches the token details in an event
    ///
    ///         If a refresh token is supplied, it is redeemed under the refresh_token grant
    ///         in place of the server auth code
    ///
    fun getToken( clientSecret : String?, refreshToken : String? ) : Boolean
    {
        Logger.d( TAG, "getToken()" )

        // Without both a credential and an authorisation, the method returns false and dispatches
        // no event.
        if (isSignedIn() && _authorisation != null)
        {
            val code = _authorisation!!.getServerAuthCode()
            // The refresh token wins when both are available. With a refresh token, the body
            // carries grant_type refresh_token and the token under refresh_token. With only a
            // server auth code, it carries grant_type authorization_code and the code under code.
            // With neither, the method returns false.
            if (code != null || refreshToken != null)
            {
                val client = OkHttpClient()
                val requestBody = FormEncodingBuilder()
                    .add( "grant_type", if (refreshToken != null) "refresh_token" else "authorization_code" )
                    .add( "client_id", _options!!.serverClientID )
                    .add( "client_secret", clientSecret )
                    .add( "redirect_uri", "" )
                    .add( if (refreshToken != null) "refresh_token" else "code", refreshToken ?: code )
                    .build()

                // The token endpoint can be overridden through the googleidentity.tokenEndpoint
                // system property; otherwise the default Google OAuth token endpoint is used.
                val request = Request.Builder()
                    .url( System.getProperty( "googleidentity.tokenEndpoint", "https://www.googleapis.com/oauth2/v4/token" ) )
                    .post( requestBody )
                    .build()

                // enqueue runs the callbacks on OkHttp's own threads, not on the controller
                // executor, so the token events come from a different thread than the sign-in
                // events.
                client.newCall( request )
                    .enqueue(object : Callback {
                        // A transport failure such as no connection dispatches TOKEN_FAILED with
                        // code 1000 and the exception's localized message as the description.
                        override fun onFailure(r: Request, e: IOException) {

                            _extContext.dispatchEvent(
                                GoogleIdentityEvent.TOKEN_FAILED,
                                GoogleIdentityEvent.formatErrorForEvent(
                                    e.message,
                                    1000,
                                    e.localizedMessage
                                )
                            )
                        }

                        @Throws(IOException::class)
                        override fun onResponse(response: Response) {
                            try {
                                // A body that is not a JSON object throws here and lands in the
                                // catch below, which dispatches no token event.
                                val json = JSONObject( response.body().string() )
                                // Failure is decided by an "error" key in the body, not by the
                                // HTTP status. The error and error_description values become
                                // TOKEN_FAILED with code 0.
                                if (json.has("error"))
                                {
                                    val err = if (json.has("error")) json.getString("error") else ""
                                    val desc = if (json.has("error_description")) json.getString("error_description") else ""

                                    _extContext.dispatchEvent(
                                        GoogleIdentityEvent.TOKEN_FAILED,
                                        GoogleIdentityEvent.formatErrorForEvent(err, 0, desc)
                                    )
                                }
                                else
                                {
                                    // The id_token from the response replaces the credential's
                                    // token only when present. A missing refresh_token or
                                    // access_token is passed as null, so a refresh-grant answer
                                    // without refresh_token leaves that field null.
                                    _extContext.dispatchEvent(
                                        GoogleIdentityEvent.TOKEN_UPDATED,
                                        GoogleIdentityEvent.formatForEvent(
                                            _credential,
                                            _authorisation,
                                            if (json.has("id_token"))    json.getString("id_token")    else _credential?.idToken,
                                            if (json.has("refresh_token")) json.getString("refresh_token") else null,
                                            if (json.has("access_token"))  json.getString("access_token")  else null
                                        )
                                    )
                                }

                            } catch (e: Exception) {
                                Errors.handleException(e)
                            }
                        }
                    })
                return true
            }
        }
        return false
    }



    ///
    ///     Not supported, always returns false
    ///
    fun disconnect() : Boolean
    {
        Logger.d( TAG, "disconnect()" )
        // No disconnect flow exists, and callers always get false.
        return false
    }






    ///
    ///     handleSignIn
    ///     The result of the sign in request
    ///
    fun handleSignIn(result: GetCredentialResponse)
    {
        // Only a CustomCredential of the Google ID token type is accepted. A parse failure and any
        // other custom type both dispatch ERROR with code 4, while a credential that is not custom
        // is only logged and produces no event.
        val credential = result.credential
        if (credential is CustomCredential)
        {
            if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)
            {
                try
                {
                    // The credential is stored before authorisation, so isSignedIn turns true now
                    // even if authorisation later fails.
                    this._credential = GoogleIdTokenCredential.createFrom(credential.data)

                    // SIGN_IN is not dispatched here; it follows only once authorisation is
                    // granted, either at once or through the consent result.
                    requestAuthorisation()
                }
                catch (e: GoogleIdTokenParsingException)
                {
                    Logger.d( TAG, "Received an invalid google id token response: %s", e.message )
                    this._extContext.dispatchEvent(
                        GoogleIdentityEvent.ERROR,
                        GoogleIdentityEvent.formatErrorForEvent(e.message, 4)
                    )
                }
            }
            else
            {
                Logger.d( TAG, "Unexpected type of credential: %s", credential.type )
                this._extContext.dispatchEvent(
                    GoogleIdentityEvent.ERROR,
                    GoogleIdentityEvent.formatErrorForEvent(
                        String.format("Unexpected type of credential: %s", credential.type),
                        4
                    )
                )

           }
        }
        else
        {
            // Catch any unrecognized credential type here.
            Logger.d( TAG, "Unexpected type of credential: %s", credential.type )
        }
    }





    ///
    ///     requestAuthorisation
    ///
    fun requestAuthorisation()
    {
        Logger.d( TAG, "requestAuthorisation( %s )", TextUtils.join(",",_options!!.scopes) )

        // Guards the authorisation request for when no options are stored.
        if (_options == null) return

        val requestBuilder = AuthorizationRequest.builder()

        val scopes = _options!!.getScopes()
        // getScopes falls back to the "profile" scope, so the request always names at least one.
        if (!scopes.isEmpty())
        {
            requestBuilder.setRequestedScopes(scopes)
        }

        // Offline access tied to the server client ID makes the authorisation result carry the
        // server auth code that getToken later redeems.
        if (_options!!.requestServerAuthCode)
        {
            Logger.d( TAG, "requestAuthorisation::requestServerAuthCode=true" )
            requestBuilder.requestOfflineAccess(_options!!.serverClientID);
        }


        //  Attach the options to the Identity client
        //
        val identityClient =
            Identity.getAuthorizationClient( _extContext.getActivity() )

        // These Play Services task listeners, registered without an executor, run on the main
        // thread.
        identityClient.authorize( requestBuilder.build() )
            .addOnSuccessListener { result: AuthorizationResult ->
                //  If resolution required, start resolution
                //
                Logger.d( TAG, "requestAuthorisation::onSuccess()" )
                // A resolution means the user must grant the scopes. The consent UI is launched,
                // and its answer returns through onActivityResult with REQUEST_AUTHORIZE.
                if ( result.hasResolution() )
                {
                    // Access needs to be granted by the user
                    Logger.d( TAG, "requestAuthorisation::onSuccess() -> Staring resolution" )
                    try
                    {
                        //  pendingIntent = Intent that will result in the UI that collects user consent
                        //
                        val pendingIntent = result.getPendingIntent()
                        // Started with no fill-in intent, no flags and no options bundle, so the
                        // consent UI is launched exactly as Play Services built it.
                        ActivityCompat.startIntentSenderForResult(
                            _extContext.getActivity(),
                            pendingIntent!!.getIntentSender(),
                            REQUEST_AUTHORIZE,
                            null, 0, 0, 0, null
                        )
                    }
                    catch (e: IntentSender.SendIntentException)
                    {
                        Errors.handleException(e)
                    }
                }
                else
                {
                    // Access already granted
                    Logger.d( TAG, "requestAuthorisation::onSuccess() -> Access granted" )
                    // The authorisation is stored before dispatching, so the SIGN_IN payload and
                    // later getToken calls see the granted result.
                    this._authorisation = result
                    this._extContext.dispatchEvent(
                        GoogleIdentityEvent.SIGN_IN,
                        GoogleIdentityEvent.formatForEvent( _credential, _authorisation )
                    )
                }
            }
            .addOnFailureListener { e: Exception ->
                Logger.d( TAG, "requestAuthorisation::onError: %s", e.message )
                // _authorisation stays null after a failure, so the next signIn goes through
                // checkSignInState and retries authorisation. The failure itself is reported as
                // ERROR with code 2.
                Errors.handleException(e)
                _extContext.dispatchEvent(
                    GoogleIdentityEvent.ERROR,
                    GoogleIdentityEvent.formatErrorForEvent(e.message, 2)
                )
            }
    }





    ///
    ///     onActivityResult from the authorisation resolution
    ///
    override fun onActivityResult( requestCode: Int, resultCode: Int, intent: Intent? )
    {
        // A cancelled or failed consent dispatches nothing and leaves _authorisation null, so the
        // caller receives no SIGN_IN.
        if (requestCode == REQUEST_AUTHORIZE && resultCode == Activity.RESULT_OK)
        {
            val result =
                Identity
                    .getAuthorizationClient( _extContext.getActivity() )
                    .getAuthorizationResultFromIntent( intent )

            // Replaces any earlier authorisation with the one granted through the consent UI.
            this._authorisation = result

            this._extContext.dispatchEvent(
                GoogleIdentityEvent.SIGN_IN,
                GoogleIdentityEvent.formatForEvent( _credential, result )
            )

        }
    }



    ///
    ///     isSupported, version
    ///
    fun isSupported() : Boolean
    {
        // Always reports support; no device or Play Services check is made.
        return true
    }


    fun version(): String
    {
        // A fixed version string, independent of any build setting.
        return "1.0.0"
    }


}
