/*
 * Registers the phone with a provisioning server from a link, or dials a number from a link.
 * onCreate handles VIEW intents: for any host but "call" it takes a register URL from the url
 * parameter and appends the URL-encoded MAC address. After the user confirms, HttpAsyncTask posts
 * it off the UI thread through registerToServer2. handleResult then writes the JSON reply into the
 * default shared preferences, and startIPDSP relaunches MainActivity. For the "call" host,
 * processCall opens MainActivity and polls until IPDSPManager reports a connection, then dials.
 */
package com.lorrero.proserv.ipdsp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.lorrero.proserv.ipdsp.Contacts.ContactDetailFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	/**
	 * Progress dialog shown by HttpAsyncTask while the request runs; it is created in onPreExecute
	 * and dismissed in onPostExecute.
	 */
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		Intent intent = getIntent();

		// Only VIEW intents that carry data do any work; when the activity is launched any other
		// way it just shows its layout.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null) {
				Log.v("IPDSP", "RegisterActivity uri=" + uri.toString());
				// Check if it is a call
				if (!"call".equalsIgnoreCase(uri.getHost())) {
					String url = uri.getQueryParameter("url");

					String registerId = null;
					// Without a url parameter nothing further happens, and the activity stays open
					// with no dialog.
					if (url != null) {
						Pattern pattern = Pattern
								.compile(".*/register/(.*)/macAddress/.*");
						Matcher matcher = pattern.matcher(url);
						if (matcher.matches()) {

							registerId = matcher.group(1);
							Log.v("IPDSP", "RegisterActivity registerId="
									+ registerId);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									this);
							builder.setTitle(getResources().getString(
									R.string.REGISTER_FAILED));
							builder.setMessage("Bad url \n" + uri.toString());
							builder.setNeutralButton("Exit",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											RegisterActivity.this.finish();
										}
									});
							builder.show();
							// Clearing url keeps the registration block below from running, so
							// only the Exit dialog remains.
							url = null;
						}
					}
					
					if (url != null) {

						String macAddr = readMACAddress();

						try {
							// The encoded MAC is appended to the raw URL, so anything after
							// macAddress/ in the link stays in front of it; a MAC of AA:BB is
							// added as AA%3ABB.
							url = url
									+ URLEncoder.encode(macAddr, "UTF-8");
							Log.v("IPDSP", "RegisterActivity registerUrl=" + url
									+ ",macAddr=" + macAddr);
							// Any page can open this link: the user confirms the server before the MAC
							// address goes to it and its answer rewrites the settings.
							final String[] request = new String[] { url, registerId, macAddr };
							AlertDialog.Builder confirm = new AlertDialog.Builder(this);
							confirm.setMessage("Register this phone with " + Uri.parse(url).getHost() + " ?");
							confirm.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// The array holds url, registerId and macAddress in
											// the order doInBackground reads them from pars.
											new HttpAsyncTask().execute(request);
										}
									});
							confirm.setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											RegisterActivity.this.finish();
										}
									});
							confirm.show();
						} catch (Exception e) {
							Log.e("IPDSP", "RegisterActivity failed macAddr="
									+ macAddr, e);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									this);
							builder.setTitle(getResources().getString(
									R.string.REGISTER_FAILED));
							builder.setMessage("error \n" +e.getMessage());
							builder.setNeutralButton("Exit",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											RegisterActivity.this.finish();
										}
									});
							builder.show();

						}
					}
				} else {
					processCall(uri);
				}

			}
		}
	}

	/**
	 * Handles a call link. With disableEnquiryCall=true while IPDSPManager is already in
	 * communication, the request is dropped; otherwise MainActivity is brought up and the number
	 * is dialed once a connection exists. Any disableEnquiryCall value other than true, in any
	 * case, counts as false.
	 */
	private void processCall(final Uri uri) {
		String disableEnquiryCall = uri.getQueryParameter("disableEnquiryCall");
		boolean isDisableEnquiryCall = (disableEnquiryCall != null)?Boolean.parseBoolean(disableEnquiryCall):false;
		final String hide = uri.getQueryParameter("hide");

		if (isDisableEnquiryCall && IPDSPManager.getInstance().InCommunication()) {
			this.finish();
		}else {
			final String number = uri.getQueryParameter("number");
			Log.v("IPDSP", "processCall call number=" + number);
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);

			// Polls once a second, starting after one second, until IPDSPManager reports the
			// connected state.
			final ScheduledExecutorService scheduler = Executors
					.newSingleThreadScheduledExecutor();
			scheduler.scheduleAtFixedRate(new Runnable() {
				public void run() {
					if (IPDSPManager.getInstance().isStateConnected()) {

						Log.v("IPDSP", "RegisterActivity connected  call number="
								+ number);
						// Shutting the scheduler down first stops later runs, so the number is
						// dialed only once even though this run is still executing.
						scheduler.shutdownNow();
						ContactDetailFragment.InternalCallContactNumber(number);
						ScheduledExecutorService scheduler2 = Executors
								.newSingleThreadScheduledExecutor();

						// -1: stay visible, 0: hide now, otherwise hide after that many seconds
						int delay = -1;
						// A hide parameter that is present but not an integer leaves delay at 0
						// and hides at once. hide=5 finishes both activities five seconds after
						// dialing, and hide=-1 keeps them visible.
						if (hide != null) {
							delay = 0;
							try {
								delay = Integer.parseInt(hide);
							} catch (Exception ex) {

							}
						}
						if (delay != -1) {
							if (delay == 0) {
								RegisterActivity.this.finish();
								MainActivity.mainActivity.finish();
							} else {
								scheduler2.schedule(new Runnable() {
									@Override
									public void run() {
										RegisterActivity.this.finish();
										MainActivity.mainActivity.finish();
									}
								}, delay, TimeUnit.SECONDS);
							}
						}
					}
				}
			}, 1, 1, TimeUnit.SECONDS);
		}

	}

	/**
	 * Returns the PREF_MACADDRESS preference when it is set, so a configured value overrides the
	 * one from IPDSPManager.getMacAddress.
	 */
	private String readMACAddress() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String preferenceAddr = prefs.getString("PREF_MACADDRESS", null);

		if (preferenceAddr == null)
			return IPDSPManager
					.getInstance()
					.getMacAddress(
							getApplicationContext());
		return preferenceAddr;
	}

	/**
	 * Asks IPDSPManager to reconnect, then starts MainActivity with the start action and the main
	 * and standby TFTP addresses as extras.
	 */
	public void startIPDSP(String main, String standby) {

		IPDSPManager.getInstance().reconnectIPDSP();

		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction("com.alcatel-lucent.ipdsp.start");
		intent.putExtra("ipdsp.tftp", main);
		intent.putExtra("ipdsp.tftpBackup", standby);
		startActivity(intent);
	}

	/**
	 * Posts to the registration URL with the Apache HTTP client, sending https through
	 * SimpleSSLSocketFactory on port 443 and plain http on port 80. A 200 reply yields its body as
	 * the right value, and 401, 404 and 503 map to localized messages. Any other status yields the
	 * body, or Error Code=N when the body is null. An exception becomes a left value holding its
	 * message.
	 */
	private Either<String, String> registerToServer(String urlString,
			String registerId, String macAddress) {

		Either<String, String> result = null;
		try {

			SSLSocketFactory sslFactory = new SimpleSSLSocketFactory(null);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sslFactory, 443));
			HttpParams params = new BasicHttpParams();
			URI uri = new URI(urlString);
			Proxy proxy = selectProxy(urlString);
			// The default selector can return a direct entry whose address is null; the null check
			// then leaves the client without a proxy route.
			if (proxy != null) {
				InetSocketAddress sa = (InetSocketAddress) proxy.address();
				if (sa != null && sa instanceof InetSocketAddress) {
					params.setParameter("http.route.default-proxy",
							new HttpHost(sa.getHostName(), sa.getPort()));
				}
			}
			ClientConnectionManager tsm = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			HttpClient client = new DefaultHttpClient(tsm, params);
			HttpPost post = new HttpPost(uri);
			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json");
			// Make POST request to the given URL
			HttpResponse httpResponse = client.execute(post);

			// Get the status code of the response
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			String response = EntityUtils.toString(httpResponse.getEntity());

			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:

				result = Either.right(response);
				break;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				result = Either.left(getResources().getString(
						R.string.REGISTER_UNAUTHORIZED));
				break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				result = Either.left(getResources().getString(
						R.string.REGISTER_NOTFOUND));
				break;
			case HttpURLConnection.HTTP_UNAVAILABLE:
				result = Either.left(getResources().getString(
						R.string.REGISTER_NOTAVAILABLE));
				break;
			default:
				if (response != null)
					result = Either.left(response);
				else
					result = Either.left("Error Code=" + responseCode);
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = Either.left(e.getMessage());
		}

		return result;
	}
	/**
	 * Same request and status mapping as registerToServer, built on HttpURLConnection with the
	 * first proxy that selectProxy returns.
	 */
	private Either<String, String> registerToServer2(String urlString,
			String registerId, String macAddress) {

		Either<String, String> result = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection connection = null;
			Proxy proxy = selectProxy(urlString);
			if (proxy != null) {
				connection = (HttpURLConnection) url.openConnection(proxy);
			} else {
				connection =  (HttpURLConnection) url.openConnection();
			}

			if (connection instanceof HttpsURLConnection) {
				SimpleSSLSocketFactory sslFactory = new SimpleSSLSocketFactory(null);
				((HttpsURLConnection)connection ).setSSLSocketFactory(sslFactory.getSslFactory());

			}
			connection.setDoOutput(true);
			// Output is enabled with chunked streaming but nothing is written, so the POST goes
			// out with an empty body and the request data lives in the URL.
			connection.setChunkedStreamingMode(0);
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-type", "application/json");
			connection.setRequestMethod("POST");


			// Read the response body

			StringBuffer sb = new StringBuffer();
			try{
				// getInputStream throws for error statuses, so for a 500 reply the body stays
				// empty and the default branch reports Error Code=500. Lines are joined without
				// separators.
				InputStream ins =connection.getInputStream();
				BufferedReader reader = new BufferedReader(new
						InputStreamReader(ins));
				String line = null;
				while ((line = reader.readLine()) != null)
					sb.append(line);

			}catch(Exception e){
				e.printStackTrace();
			}
			String response = sb.toString();

			int responseCode = connection.getResponseCode();

			switch (responseCode) {
				case HttpURLConnection.HTTP_OK:

					result = Either.right(response);
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					result = Either.left(getResources().getString(
							R.string.REGISTER_UNAUTHORIZED));
					break;
				case HttpURLConnection.HTTP_NOT_FOUND:
					result = Either.left(getResources().getString(
							R.string.REGISTER_NOTFOUND));
					break;
				case HttpURLConnection.HTTP_UNAVAILABLE:
					result = Either.left(getResources().getString(
							R.string.REGISTER_NOTAVAILABLE));
					break;
				default:
					if (!response.isEmpty())
						result = Either.left(response);
					else
						result = Either.left("Error Code=" + responseCode);
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = Either.left(e.getMessage());
		}

		return result;
	}

	/**
	 * Returns the first proxy the default ProxySelector picks for the URL, which may be the direct
	 * entry. Returns null when the list is empty or the URL cannot be parsed.
	 */
	private static Proxy selectProxy(String urlString) {
		Proxy foundProxy = null;
		try {
			URI uri = new URI(urlString);
			List<Proxy> proxyList = ProxySelector.getDefault().select(uri);
			if (!proxyList.isEmpty()) {
				foundProxy = proxyList.get(0);
			}

		} catch (URISyntaxException ex) {
			ex.printStackTrace();

		}
		return foundProxy;
	}

	/**
	 * Reads the stream line by line into one string without line separators, then closes the
	 * stream.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}
	/**
	 * Apache socket factory that builds its sockets from a TLS context initialised with the
	 * platform's default key and trust managers. If that setup throws, it keeps the default HTTPS
	 * factory.
	 */
	public static class SimpleSSLSocketFactory extends SSLSocketFactory{

		private javax.net.ssl.SSLSocketFactory sslFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

		public SimpleSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException{
			super((KeyStore) null);
			try{
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null,null,new SecureRandom());
				sslFactory = context.getSocketFactory();
			}catch(Exception ex){
				ex.printStackTrace();

			}


		}
		public javax.net.ssl.SSLSocketFactory getSslFactory(){

			return sslFactory;
		}
		/**
		 * Layers TLS over an existing socket, such as a proxy tunnel, and checks the host name
		 * with the inherited verifier before returning it.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoclose) throws IOException,
		UnknownHostException{
			Socket sslSocket = sslFactory.createSocket(socket,host,port,autoclose);
			getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
			return sslSocket;
		}
		@Override
		public Socket createSocket() throws IOException{
			return sslFactory.createSocket();
		}
	}
	/**
	 * Result holder in which the right value is the success payload and the left one an error
	 * message. isRight and isLeft only test for non-null, so a value built from null reports
	 * neither.
	 */
	private static class Either<R, L> {
		R right;
		L left;

		public static <R, L> Either<R, L> right(R right) {
			Either<R, L> either = new Either<R, L>();
			either.right = right;
			return either;
		}

		public static <R, L> Either<R, L> left(L left) {
			Either<R, L> either = new Either<R, L>();
			either.left = left;
			return either;
		}

		public boolean isRight() {
			return right != null;
		}

		public boolean isLeft() {
			return left != null;
		}

		public R getRight() {
			return right;
		}

		public L getLeft() {
			return left;
		}
	}

	/**
	 * Copies the call prefix settings from the server reply into the editor, and the caller
	 * commits. optString returns an empty string for a missing key, so an absent field overwrites
	 * the stored value with an empty string.
	 */
	private void processCallPrefixes(JSONObject callPrefixes,
			SharedPreferences.Editor prefsEditor) {

		String trunkSeize = callPrefixes.optString("trunkSeize");
		if (trunkSeize != null) {
			prefsEditor.putString("PREF_PROF_TRUNKSEIZE", trunkSeize);
		}
		String international = callPrefixes.optString("international");
		if (international != null) {
			prefsEditor.putString("PREF_INTERNATIONAL", international);
		}
		String national = callPrefixes.optString("national");
		if (national != null) {
			prefsEditor.putString("PREF_NATIONAL", national);
		}
		String countryCode = callPrefixes.optString("countryCode");
		if (countryCode != null) {
			prefsEditor.putString("PREF_COUNTRY_CODE", countryCode);
		}

		String parkCall = callPrefixes.optString("parkCall");
		if (parkCall != null) {
			prefsEditor.putString("PREF_PARKCALL", parkCall);
		}
		String minDigits = callPrefixes.optString("nbMinDigits");
		Log.v("ZZAAAK","minDigits="+ minDigits);

		if (minDigits != null) {
			prefsEditor.putString("PREF_MIN_NUM_DIGITS", minDigits);
		}
		
		String notAutocall = callPrefixes.optString("exceptedPrefix");
		Log.v("ZZAAAK","minDigits="+ notAutocall);

		if (notAutocall != null) {
			prefsEditor.putString("PREF_EXCEPTED_PREFIXES", notAutocall);
		}

	}

	/**
	 * Turns the server result into stored settings by parsing a success body as JSON. A JSON null
	 * in the address fields comes back from optString as the text null and is stored as an empty
	 * string.
	 */
	private Either<String, String> handleResult(Either<String, String> result) {
		String message;
		if (result != null && result.isRight()) {

			JSONObject jsonObj;
			try {
				Log.v("IPDSP",
						"RegisterActivity handleResult  result="
								+ result.getRight());
				jsonObj = new JSONObject(result.getRight());
				String tftpMain = jsonObj.optString("mainAddress");
				if (tftpMain == null || "null".equals(tftpMain))
					tftpMain = "";
				String tftpBackup = jsonObj.optString("standByAddress");
				if (tftpBackup == null || "null".equals(tftpBackup))
					tftpBackup = "";
				String wsUrl =  jsonObj.optString("gateway");
				// A missing, empty or null gateway selects UDP mode and leaves any earlier
				// PREF_WSURL untouched. Otherwise the gateway is stored and Web Socket mode is
				// chosen.
				if (("null").equals(wsUrl) || "".equals(wsUrl))
					wsUrl = null;
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString("PREF_TFTPMAIN", tftpMain);
				prefsEditor.putString("PREF_TFTPBACKUP", tftpBackup);
				if(wsUrl != null ){
					prefsEditor.putString("PREF_WSURL", wsUrl);
					prefsEditor.putString("PREF_CONNECTION_MODE", "Web Socket");
				}else{
					prefsEditor.putString("PREF_CONNECTION_MODE", "UDP");
				}
				
				JSONObject callPrefixes = jsonObj.optJSONObject("callPrefixes");
				if (callPrefixes != null) {
					processCallPrefixes(callPrefixes, prefsEditor);
				}
				// commit writes synchronously, so the settings are saved before startIPDSP brings
				// MainActivity up.
				prefsEditor.commit();
				startIPDSP(tftpMain, tftpBackup);
				Toast toast = Toast.makeText(
						getBaseContext(),
						getResources().getString(
								R.string.REGISTER_DONE),
						Toast.LENGTH_LONG);

				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -100);
				View view = toast.getView();
				if (view != null) // a text toast has no view for a target of API 30 and up
					view.setBackgroundColor(Color.WHITE);
				toast.show();
				return Either.right(getResources().getString(
						R.string.REGISTER_DONE));
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(
						getBaseContext(),
						getResources().getString(
								R.string.REGISTER_FAILED),
						Toast.LENGTH_LONG).show();
				return Either.left(getResources().getString(
						R.string.REGISTER_FAILED)
						+ e.getMessage());
			}
		} else {
			// The error result's left message is appended to the localized failure text, shown in
			// a toast and returned for the dialog.
			message = getResources().getString(R.string.REGISTER_FAILED) + "\n"
					+ result.getLeft();
			Toast.makeText(getBaseContext(), message,
					Toast.LENGTH_LONG).show();
			return Either.left(message);
		}

	}

	private class HttpAsyncTask extends
			AsyncTask<String, Void, Either<String, String>> {
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(RegisterActivity.this);
			pd.setMessage(getResources().getString(R.string.REGISTER_LOADING));
			pd.show();
		}

		/**
		 * pars holds url, registerId and macAddress in that order, as built in onCreate.
		 */
		protected Either<String, String> doInBackground(String... pars) {
			try {
				Log.v("IPDSP", "HttpAsyncTask doInBackground pars[0]=" + pars[0]
						+ ",pars[1]=" + pars[1]);
				return registerToServer2(pars[0], pars[1], pars[2]);
			} catch (Exception e) {
				Log.e("IPDSP", "HttpAsyncTask doInBackground failed", e);
				return null;
			}

		}

		/**
		 * Runs on the UI thread. handleResult stores the settings and starts MainActivity before
		 * the progress dialog is dismissed, and errors from dismiss are swallowed.
		 */
		protected void onPostExecute(Either<String, String> result) {

			Either<String, String> message = handleResult(result);
			if(pd.isShowing()){
				try{
					pd.dismiss();
				}catch(Exception e){
					
				}
			}
			if (message.isLeft()) {
				new AlertDialog.Builder(RegisterActivity.this)
						.setMessage(message.getLeft())
						.setCancelable(true)
						.setNeutralButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									// Cancel stops IPDSPService, finishes this activity and ends
									// the whole process with System.exit(0).
									public void onClick(DialogInterface dialog,
											int whichButton) {
										/* Disable the service */
										getApplicationContext()
												.stopService(
														new Intent(
																RegisterActivity.this,
																IPDSPService.class));

										RegisterActivity.this.finish();
										System.exit(0);
									}
								}).show();

			}

		}
	}

}
