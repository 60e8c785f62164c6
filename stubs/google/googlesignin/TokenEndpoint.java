// Stand-in for Google's OAuth token endpoint (a sign-in service, not reachable here): an HTTP server on
// 127.0.0.1 for one OAuth client that redeems the server auth codes and refresh tokens GoogleAccounts issued.
package googlesignin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Serves a loopback token endpoint, at url() until close(), that checks each form post for this
 * client's credentials, grant type and a code or refresh token GoogleAccounts.issued holds for
 * this client.
 */
public class TokenEndpoint implements AutoCloseable
{
	private final HttpServer server;
	private final String clientId, clientSecret;

	public TokenEndpoint(String clientId, String clientSecret) throws IOException
	{
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/token", this::answer);
		server.start();
	}

	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/token";
	}

	private void answer(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&"))
		{
			String[] field = pair.split("=", 2);
			form.put(URLDecoder.decode(field[0], UTF_8), field.length > 1 ? URLDecoder.decode(field[1], UTF_8) : "");
		}
		// A server auth code is redeemed under the authorization_code grant, a refresh token under refresh_token.
		boolean refresh = "refresh_token".equals(form.get("grant_type"));
		String presented = form.getOrDefault(refresh ? "refresh_token" : "code", "");
		String[] grant = presented.startsWith(refresh ? "1//" : "4/") ? GoogleAccounts.issued.get(presented) : null;
		JSONObject body = new JSONObject();
		int status = 400;
		try
		{
			if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret")))
			{
				status = 401;
				body.put("error", "invalid_client").put("error_description", "Unauthorized");
			}
			else if (!refresh && !"authorization_code".equals(form.get("grant_type")))
			{
				body.put("error", "unsupported_grant_type").put("error_description", "Invalid grant_type");
			}
			else if (grant == null || !clientId.equals(grant[1]))
			{
				body.put("error", "invalid_grant").put("error_description", "Bad Request");
			}
			else
			{
				GoogleAccounts.Account account = GoogleAccounts.accounts.get(grant[0]);
				status = 200;
				body.put("access_token", "ya29." + UUID.randomUUID()).put("expires_in", 3599).put("token_type", "Bearer")
						.put("id_token", GoogleAccounts.idToken(account, clientId, null));
				// Every code redemption issues a refresh token here, unlike Google, which returns
				// one only for offline access.
				if (!refresh)
					body.put("refresh_token", GoogleAccounts.issue("1//", account, clientId));
			}
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
		byte[] bytes = body.toString().getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@Override
	public void close()
	{
		server.stop(0);
	}
}
