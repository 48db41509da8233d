/*
 * Sends form-encoded POST requests over HTTPS to a path built from AppUtils.serverHost, a cluster
 * name and an action, encrypting request payloads with PayloadCipher and decrypting replies. login
 * sets up the state that request relies on: it creates payloadCipher and responseCipher and may
 * replace clusterHost from the X-Cluster-Server header. request in turn calls login again once
 * eight minutes have elapsed according to Session, or when a reply cannot be decrypted. login,
 * register and request all connect through openConnection, which sends the body only if the
 * negotiated TLS suite contains "_AES_".
 */
package com.jalraria.mobiledetective.crypto;

import android.os.Build;

import com.jalraria.mobiledetective.util.AppUtils;
import com.jalraria.mobiledetective.util.Session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class SecureApiClient
{
	/**
	 * Single shared instance, created lazily by the synchronized getInstance so concurrent callers
	 * get the same object.
	 */
	private static SecureApiClient instance = null;

	/**
	 * These short strings are used as form field names in POST bodies, except keyDevice, which is
	 * read as a response header name.
	 */
	private final String keyPrimary = "a";
	private final String keySecret = "b";
	private final String keyDevice = "d";
	private final String keyCipher = "c";
	private final String keyPayload = "e";
	
	/**
	 * Sent as the keyPrimary field by login and by every request, but not by register.
	 */
	private String userId;
	private String userAgent;
	/**
	 * Second path segment of every URL; taken from the login reply header, or given a default in
	 * openConnection when empty.
	 */
	private String clusterHost;
	
	/**
	 * Both ciphers are created only by login; payloadCipher encrypts outgoing bodies and
	 * responseCipher, holding the session key from the login reply, decrypts later responses.
	 */
	private PayloadCipher payloadCipher = null;
	private PayloadCipher responseCipher = null;
	/**
	 * Parsed JSON of the latest login reply; cleared at the start of each login, so it stays null
	 * if that login fails before parsing.
	 */
	private JSONObject lastResponse = null;

	private SecureApiClient()
	{
	}

	public static synchronized SecureApiClient getInstance()
	{
		if (SecureApiClient.instance == null)
			SecureApiClient.instance = new SecureApiClient();
		return SecureApiClient.instance;
	}
	
	private static String readAll(InputStream input) throws IOException
	{
		// The bytes are read as UTF-8 text.
		return new String(SecureApiClient.readBytes(input), "UTF-8");
	}
	
	public final JSONObject getLastResponse()
	{
		return lastResponse;
	}
	
	public final void setUserId(String userId)
	{
		this.userId = userId;
	}
	
	public final void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}
	
	/**
	 * Encrypts a JSON object of Session credentials and Build device details, then posts it with
	 * the user id and the cipher's encoded key. Returns true only when the decrypted reply has
	 * success equal to 1; a reply that does not split into exactly four parts returns false.
	 */
	public final boolean login()
	{
		HttpsURLConnection con = null;
		this.lastResponse = null;
		JSONObject req = new JSONObject();
		String encodedKey;
		try
		{
			req.put("login", Session.userName);
			req.put("password", Session.password);
			req.put("client", "jalraria-mobile-detective");
			req.put("platform", "android");
			req.put("android_mobiledetective", AppUtils.getAppVersion());
			req.put("android_sdk_int", Build.VERSION.SDK_INT);
			req.put("android_release", Build.VERSION.RELEASE);
			req.put("android_manufacturer", Build.MANUFACTURER);
			req.put("android_model", Build.MODEL);
			req.put("android_fingerprint", Build.FINGERPRINT);
			req.put("android_build_id", Build.ID);
		}
		catch(JSONException e)
		{}
		
		// A fresh cipher per login, so encodedKey and loginBody come from the same key setup.
		this.payloadCipher = new PayloadCipher(AppUtils.getCipherConfig());
		this.payloadCipher.setKey(AppUtils.getCipherKey());
		encodedKey = this.payloadCipher.getEncodedKey();
		String loginBody = this.payloadCipher.encrypt(req.toString());
		
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair(this.keyPrimary, this.userId));
		postData.add(new BasicNameValuePair(this.keySecret, encodedKey));
		postData.add(new BasicNameValuePair(this.keyCipher, loginBody));
		
		try
		{
			con = this.openConnection("auth", new UrlEncodedFormEntity(postData));
			BufferedInputStream inStream = new BufferedInputStream(con.getInputStream());
			
			// Read before the body so later requests go to the cluster the server names.
			if (con.getHeaderField("X-Cluster-Server") != null)
				this.clusterHost = con.getHeaderField("X-Cluster-Server");
				
			String respIn = SecureApiClient.readAll(inStream);
			// Expected form is four comma-joined parts, e.g. "k1,k2,c1,c2" gives session key
			// "k1,k2" and ciphertext "c1,c2".
			String[] respSplit = respIn.split(",");
			if (respSplit.length == 4)
			{
				this.responseCipher = new PayloadCipher(AppUtils.getCipherConfig());
				this.responseCipher.setKey(AppUtils.getCipherKey());
				this.responseCipher.setSessionKey(respSplit[0] + "," + respSplit[1]);
				String respFull = this.responseCipher.decrypt(respSplit[2] + "," + respSplit[3]);
				
				try
				{
					this.lastResponse = new JSONObject(respFull);
					// getInt throws JSONException if "success" is missing, which becomes a
					// CryptoException.
					if (this.lastResponse.getInt("success") == 1)
					{
						Session.onLoginSucceeded();
						return true;
					}
					else
					{
						Session.onLoginFailed();
						return false;
					}
				} 
				catch (JSONException exc)
				{
					throw new CryptoException("Server response was not understood.");
				}
			}
		}
		catch (SSLHandshakeException exc)
		{
			throw new CryptoSessionException(exc.getLocalizedMessage());
		} 
		catch (NoSuchAlgorithmException exc)
		{
			throw new CryptoException("No Such Algorithm.");
		} 
		catch (KeyManagementException exc)
		{
			throw new CryptoException("Key Management Exception.");
		} 
		catch (UnsupportedEncodingException exc)
		{
			throw new CryptoException("Unsupported Encoding Exception.");
		}
		catch (IOException exc)
		{
			throw new CryptoException("Failed to connect to the server (possibly no Internet connectivity).");
		}
	    finally 
	    {
	        // Runs after the returns inside try as well, so the connection is closed on every
	        // path.
	        if (con != null) 
	        	con.disconnect();
	    }
		return false;
	}
	
	/**
	 * Posts the token unencrypted under keyPayload and returns the raw reply text; handshake
	 * failures become CryptoSessionException and other errors reach the caller.
	 */
	public final String register(String registrationToken) throws IOException, NoSuchAlgorithmException, KeyManagementException
	{
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair(this.keyPayload, registrationToken));
		HttpsURLConnection con = null;
		try
		{
			con = this.openConnection("register", new UrlEncodedFormEntity(postData));
			return SecureApiClient.readAll(con.getInputStream());
		} 
		catch (SSLHandshakeException exc)
		{
			throw new CryptoSessionException(exc.toString());
		}
		finally 
		{
	        if (con != null) 
	        	con.disconnect();
	    }
	}

	// Tries at most twice, logging in again when the response cannot be decrypted
	private String request(String requestUri, String payload)
	{
		// Two attempts: a continue after a successful login starts the second one, and when both
		// are used up the method returns an empty string.
		for (int i = 2; i > 0; i--)
		{
			HttpsURLConnection con = null;
			try
			{
				// 8 * 60 * 1000 is 480000 ms; the result of this login is not checked, the request
				// proceeds either way.
				if (Session.getElapsedMillis() >= 8 * 60 * 1000)
					this.login();
				
				List<NameValuePair> postData = new ArrayList<NameValuePair>();
				postData.add(new BasicNameValuePair(this.keyPrimary, this.userId));
				
				// An empty payload, as from fetchList, sends only the user id.
				if (payload.length() > 0)
				{
					String reqBody = this.payloadCipher.encrypt(payload);
					postData.add(new BasicNameValuePair(this.keyCipher, reqBody));
				}
				
				con = this.openConnection(requestUri, new UrlEncodedFormEntity(postData));
				byte[] respPlain = null;
				// The body is decrypted only when the keyDevice header is present; otherwise
				// respPlain stays null and is handled like a failed decryption, forcing a new
				// login.
				if (con.getHeaderField(this.keyDevice) != null)
				{
					String deviceHdr = con.getHeaderField(this.keyDevice);
					EncryptedResponse er = new EncryptedResponse(SecureApiClient.readBytes(con.getInputStream()), deviceHdr);
					respPlain = this.responseCipher.decryptResponse(er);
				}
				
				if (respPlain == null)
				{
					if (this.login())
						continue;
					else
						return "";
				}
				else
					return SecureApiClient.inflate(respPlain);
			} 
			catch (CryptoException exc)
			{
				// A CryptoException leads to a new login and retry, while the general catch below
				// retries without logging in.
				if (this.login())
					continue;
				else
					return "";
			}
			catch (Exception exc)
			{
				continue;
			}
		    finally 
		    {
		        if (con != null) 
		        	con.disconnect();
		    }
		}
		return "";
	}
		
	/**
	 * Posts qryData encrypted to the "q" action and returns the decompressed reply text, or an
	 * empty string after failed attempts.
	 */
	public final String sendQuery(String qryData)
	{
		return this.request("q", qryData);
	}
	
	public final String fetchList()
	{
		return this.request("list", "");
	}
	
	/**
	 * Data longer than two bytes starting with 0x1f 0x8b is unzipped; if that fails, or the header
	 * is absent, the raw bytes are decoded with the platform default charset.
	 */
	private static String inflate(byte[] data)
	{
		// GZIP magic header
		if (
			   data.length > 2
			&& data[0] == (byte)0x1f
			&& data[1] == (byte)0x8b
			)
		{
			try
			{
				ByteArrayInputStream inComp = new ByteArrayInputStream(data);
				GZIPInputStream inStream = new GZIPInputStream(inComp, 1024);
				return SecureApiClient.readAll(inStream);
			}
			catch (Exception exc)
			{ }
		}
		
		return new String(data);
	}
	
	private HttpsURLConnection openConnection(String action, HttpEntity postParameters) throws NoSuchAlgorithmException, KeyManagementException, IOException
	{
		// Passing null for key managers, trust managers and randomness makes the context use the
		// platform defaults.
		SSLContext ctxSsl = SSLContext.getInstance("TLS");
		ctxSsl.init(null, null, null);
		
		// The default is stored in the field, so it also applies to every later call until a
		// header replaces it.
		if (this.clusterHost == null || this.clusterHost.length() == 0)
			this.clusterHost = "nmdfips";
		
		String url = String.format(
				"https://%s/%s/seam/resource/1/nmd2/%s",
				AppUtils.serverHost,
				this.clusterHost,
				action);
		URL urlObj = new URL(url);
		HttpsURLConnection urlConnection = (HttpsURLConnection)urlObj.openConnection();
		urlConnection.setSSLSocketFactory(ctxSsl.getSocketFactory());
		urlConnection.setDoOutput(true);
		urlConnection.setRequestProperty("user-agent", this.userAgent);
		
		// The body is serialized into memory first so its exact length is known for fixed-length
		// streaming before connecting.
		ByteArrayOutputStream postMem = new ByteArrayOutputStream();
		postParameters.writeTo(postMem);
		urlConnection.setFixedLengthStreamingMode(postMem.size());
		
		OutputStream outStreamConn = urlConnection.getOutputStream();
		OutputStream outStreamBuf = new BufferedOutputStream(outStreamConn);
		
		String sslCipher = urlConnection.getCipherSuite();
		// The suite name is only available once getOutputStream has connected, so the check comes
		// after it. The body is written only when the negotiated suite contains "_AES_"; otherwise
		// nothing is sent and CryptoSessionException is thrown.
		if (sslCipher.contains("_AES_"))
		{
			postMem.writeTo(outStreamBuf);
			outStreamBuf.close();
		}
		else
		{
			throw new CryptoSessionException("Server requested non FIPS 140-2 compliant ciphers: " + sslCipher);
		}
		
		// The request body has already been sent; callers read the response and must disconnect
		// the connection themselves.
		return urlConnection;
	}

	/**
	 * Reads until read returns -1, copying at most 1024 bytes per call, e.g. 2500 bytes could
	 * arrive as 1024, 1024 and 452; the stream is not closed here.
	 */
	private static byte[] readBytes(InputStream inputStream) throws IOException
	{
		// this dynamically extends to take the bytes you read
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		// this is storage overwritten on each iteration with bytes
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		// we need to know how may bytes were read to write them to the byteBuffer
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1)
		{
			byteBuffer.write(buffer, 0, len);
		}

		// and then we can return your byte array.
		return byteBuffer.toByteArray();
	}
}
