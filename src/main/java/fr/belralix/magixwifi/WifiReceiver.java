/*
 * Reacts to connectivity broadcasts by logging the device into a hotspot's captive portal
 * automatically. onReceive waits on a worker thread for an active network. If that network is a
 * fully associated Wi-Fi link and auto-connect is switched on in Main, it starts the AsyncTask
 * chosen by Main.Value_Operateur_Connecter with that operator's stored login and password. Each
 * task reports an authenticating status through MyService.UpdateData, submits the portal login,
 * then calls VerifierConnexion to test whether an outside page answers. Success reports a
 * connected status; any failure switches Main.ConnexionActivated off and blanks the shown network
 * fields, so later broadcasts start no new attempt while that flag stays false.
 */
package fr.belralix.magixwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WifiReceiver extends BroadcastReceiver {
	
	/**
	 * Context of the latest broadcast, overwritten on every onReceive; the inner task classes read
	 * it through the enclosing instance to load string resources and to pass to
	 * MyService.UpdateData.
	 */
	Context Application_CONTEXT;

	// Adresse du contrôleur d'accès SFR : 192.168.2.1, sauf si le réglage sfr.uamip en donne une autre
	static final String SFR_UAMIP = System.getProperty("sfr.uamip", "192.168.2.1");
	
	/**
	 * All work moves to a new Thread because the network wait below can block for about three
	 * seconds, which must not happen on the thread that delivers broadcasts.
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		// La connexion a changé
		Application_CONTEXT = context;
		// L'attente du réseau se fait hors du fil principal ; goAsync garde le broadcast ouvert jusqu'à la fin
		final PendingResult Broadcast_Resultat = goAsync();
		new Thread(new Runnable() {
		public void run() {
	      
		// On teste la connectivité
	    ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = conMan.getActiveNetworkInfo();
	    
	    // Right after a change the active network can still be null, so the loop polls up to three
	    // times at one-second intervals and stops as soon as a network appears; if all three polls
	    // return null, nothing is attempted and the broadcast is just finished.
	    if (netInfo == null) {
	    	// La connexion n'est pas encore à jour. On attend jusqu'à 3 fois 1 seconde
	    	for (int i = 1; i <= 3; i++) {
	    		SystemClock.sleep(1000);
	    	
	    		ConnectivityManager conManRetest = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    		netInfo = conManRetest.getActiveNetworkInfo();
	    		if (netInfo != null) break;
	    	}
	    }
	      
		if (netInfo != null) {
			// On teste si la connection est Active et le type correspond à un Wifi
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = mainWifi.getConnectionInfo();
				// An attempt needs all three conditions at once: the supplicant state is
				// COMPLETED, Main.ConnexionActivated is true, and Main.Value_Connexion equals the
				// str_Val_Connexion resource string. Because a failed task clears
				// ConnexionActivated, later broadcasts do not retry on their own.
				if (wifiInfo.getSupplicantState().toString().equals("COMPLETED")
					   && Main.ConnexionActivated == true
					   && Main.Value_Connexion.equals(Application_CONTEXT.getString(R.string.str_Val_Connexion))) {
					
					// Each case passes that operator's user and password, which the task reads as
					// params[0] and params[1]; a value matching no case starts nothing and the
					// broadcast is simply finished.
					switch (Main.Value_Operateur_Connecter) {
			        	case Main.OPERATEUR_FREE:
			        		new Connect_FREE().execute(Main.OpFree_user,Main.OpFree_pwd);
			        		break;
			        	case Main.OPERATEUR_SFR:
			        		new Connect_SFR().execute(Main.OpSfrFon_user,Main.OpSfrFon_pwd);
			        		break;
			        	case Main.OPERATEUR_ORANGE:
			        		new Connect_ORANGE().execute(Main.OpOrange_user,Main.OpOrange_pwd);
			        		break;
			        	case Main.OPERATEUR_BOUYGUES:
			        		new Connect_BOUYGUES().execute(Main.OpBOUYGUES_user,Main.OpBOUYGUES_pwd);
			        }
				}
			}
		}
		// Reached as soon as a task has been started or skipped, not when the login ends; the
		// AsyncTask keeps running after the broadcast is released.
		Broadcast_Resultat.finish();
		}
		}).start();
	}
	
	/*
	 ===============================================================================================
	  AsyncTask - Connection - Free
	 ===============================================================================================
	 */

	public class Connect_FREE extends AsyncTask<String, Void, Void> {
			
		/**
		 * Posts the two credentials as a form through a client with default timeouts and ignores
		 * the reply; success is judged only by the VerifierConnexion check that follows.
		 */
		@Override
		protected Void doInBackground(String... params) {
			// Shows the authenticating state while keeping the current network values; the same
			// resource string is passed as both the status and the message.
			MyService.UpdateData(Application_CONTEXT,Main.Value_Operateur_Connecter,Main.Value_SSID,Main.Value_capabilities,Main.Value_level,Main.Value_Cannal,Main.Value_frequency,Application_CONTEXT.getResources().getString(R.string.str_Val_Authenfication),Application_CONTEXT.getResources().getString(R.string.str_Val_Authenfication),true);
			try {
		    	HttpPost httppost = new HttpPost("https://wifi.free.fr/Auth");
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("login", params[0]));
		        nameValuePairs.add(new BasicNameValuePair("password", params[1]));
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        HttpClient httpclient = new DefaultHttpClient();
		        httpclient.execute(httppost);
		        httpclient.getConnectionManager().shutdown();
		        // onPostExecute is called directly here, so it runs on this background thread;
		        // since the task's result type is Void, the framework's own post-execute step
		        // receives null and never reaches this Boolean overload.
		        onPostExecute(VerifierConnexion());
		     } catch(Exception e){onPostExecute(false);}
		     return null;
	    }
			
		/**
		 * Publishes the outcome. True keeps the current network values and adds this operator's
		 * connected message, txt_msg1. False reports NO_OPERATEUR_CONNECTED with an
		 * authentication-error status, sets the SSID, capabilities, level and channel to "-" and
		 * sets the frequency to "0".
		 */
		protected void onPostExecute(Boolean Resultat) {
			if (Resultat == true){
				MyService.UpdateData(Application_CONTEXT,Main.Value_Operateur_Connecter,Main.Value_SSID,Main.Value_capabilities,Main.Value_level,Main.Value_Cannal,Main.Value_frequency,Application_CONTEXT.getResources().getString(R.string.str_Val_Connected),Application_CONTEXT.getResources().getString(R.string.txt_msg1),true);
			}else {
				Main.ConnexionActivated = false;		// On force l'arret de la connection automatique si cela echoue
				MyService.UpdateData(Application_CONTEXT,Main.NO_OPERATEUR_CONNECTED,"-","-","-","-","0",Application_CONTEXT.getResources().getString(R.string.str_Val_Err_Authenfication),Application_CONTEXT.getResources().getString(R.string.str_Val_Err_Authenfication),true);
			}
		}
	}   
	
	/*
	 ===============================================================================================
	  AsyncTask - Connection - SFR FON
	 ===============================================================================================
	 */

	public class Connect_SFR extends AsyncTask<String, Void, Void> {
		
	   /**
	    * Three-step login: fetch an outside page and read a challenge= value from it, post the
	    * credentials with that challenge to get a computed response, then call the logon endpoint
	    * on SFR_UAMIP port 3990 with that response. Every request uses Main.HttpTimeOut for both
	    * the connect and read timeouts.
	    */
	   @Override
	   protected Void doInBackground(String... params) {
		   MyService.UpdateData(Application_CONTEXT,Main.Value_Operateur_Connecter,Main.Value_SSID,Main.Value_capabilities,Main.Value_level,Main.Value_Cannal,Main.Value_frequency,Application_CONTEXT.getResources().getString(R.string.str_Val_Authenfication),Application_CONTEXT.getResources().getString(R.string.str_Val_Authenfication),true);
		   try {
			   HttpGet httpget = new HttpGet("http://www.google.com");
			   HttpParams httpParameters = new BasicHttpParams();
			   HttpConnectionParams.setConnectionTimeout(httpParameters, Main.HttpTimeOut);
			   HttpConnectionParams.setSoTimeout(httpParameters, Main.HttpTimeOut);
			   HttpClient httpClient = new DefaultHttpClient(httpParameters);
			   HttpResponse response = httpClient.execute(httpget);
			   InputStream input = response.getEntity().getContent();
			   BufferedReader pageReader = new BufferedReader(new InputStreamReader(input));
			   StringBuilder pageBuilder = new StringBuilder();
			   String line;
			   // Lines are joined without separators; the marker searches below only need each
			   // marker to appear somewhere in the text.
			   try {while ((line = pageReader.readLine()) != null) {pageBuilder.append(line);}}
			   finally {input.close();}
			   httpClient.getConnectionManager().shutdown();
			   String html= pageBuilder.toString();
			   // "challenge=" is 10 characters long, so index + 10 is the first character of the
			   // value, which ends at the next &; for a page containing ?challenge=ab12&uamip=...
			   // this yields ab12. An out-of-range substring throws into the catch, and the
			   // attempt is reported as failed.
			   int index = html.indexOf("challenge=");
			   int limite = html.indexOf("&", index);
			   String challenge = html.substring((index + 10),limite);
			   HttpPost httppost = new HttpPost("https://hotspot.wifi.sfr.fr/nb4_crypt.php");
			   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			   nameValuePairs.add(new BasicNameValuePair("username", params[0]));
			   nameValuePairs.add(new BasicNameValuePair("password", params[1]));
			   nameValuePairs.add(new BasicNameValuePair("conditions", "on"));
			   // The extracted challenge is the fourth form field, sent alongside the credentials
			   // and conditions=on.
			   nameValuePairs.add(new BasicNameValuePair("challenge", challenge));
			   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			   // A new client is built for each request and shut down right after it, and all of
			   // them share the same timeout parameters.
			   HttpClient httpLogin = new DefaultHttpClient(httpParameters);
			   response = httpLogin.execute(httppost);
			   input = response.getEntity().getContent();
			   BufferedReader responseReader = new BufferedReader(new InputStreamReader(input));
			   StringBuilder responseBuilder = new StringBuilder();
			   String line2;
			   try {while ((line2 = responseReader.readLine()) != null) {responseBuilder.append(line2);}}
			   finally {input.close();}
			   httpLogin.getConnectionManager().shutdown();
			   html= responseBuilder.toString();
			   index = html.indexOf("response=");
			   // "response=" is 9 characters long and exactly 32 characters are taken after it,
			   // from index+9 up to index+41; a reply with fewer characters after the marker makes
			   // substring throw, and the attempt counts as failed.
			   String reponse = html.substring((index+9),index+41);
			   HttpClient httpRedirect = new DefaultHttpClient(httpParameters);
			   // The login name is sent with a fixed realm suffix, and the same SFR_UAMIP value is
			   // used both as the host and as the uamip parameter. The reply is not read; success
			   // is decided by VerifierConnexion.
			   HttpGet httpRedirectget = new HttpGet("http://" + SFR_UAMIP + ":3990/logon?username=" + params[0] + "@ssowifi.neuf.fr&response=" + reponse + "&uamip=" + SFR_UAMIP + "&userurl=http%3A%2F%2Fwww.sfr.fr%3Bneuf%3Bfr%3B3%3Bhttp%3A%2F%2Fwww.sfr.fr%3B");
			   httpRedirect.execute(httpRedirectget);
			   httpRedirect.getConnectionManager().shutdown();
			   onPostExecute(VerifierConnexion());
		   } catch(Exception e){onPostExecute(false);}
		   return null;
	   }

		
	   /**
	    * Same outcome handling as the first task, with txt_msg2 as the connected message.
	    */
	   protected void onPostExecute(Boolean Resultat) {
		if (Resultat== true) {
			MyService.UpdateData(Application_CONTEXT,Main.Value_Operateur_Connecter,Main.Value_SSID,Main.Value_capabilities,Main.Value_level,Main.Value_Cannal,Main.Value_frequency,Application_CONTEXT.getResources().getString(R.string.str_Val_Connected),Application_CONTEXT.getResources().getString(R.string.txt_msg2),true);
		}else {
			// Clearing this flag is what stops the condition in onReceive from starting further
			// attempts.
			Main.ConnexionActivated = false;
			MyService.UpdateData(Application_CONTEXT,Main.NO_OPERATEUR_CONNECTED,"-","-","-","-","0",Application_CONTEXT.getResources().getString(R.string.str_Val_Err_Authenfication),Application_CONTEXT.getResources().getString(R.string.str_Val_Err_Authenfication),true);
		}
	   }
	}
	
	/*
	 ===============================================================================================
	  AsyncTask - Connection - BOUYGUES
	 ===============================================================================================
	 */

	 public class Connect_BOUYGUES extends AsyncTask<String, Void, Void> {
		
	     /**
	      * One form post of the two credentials to a URL whose query string already holds the form
	      * action and the acceptance flags; the reply is ignored, and success depends on
	      * VerifierConnexion.
	      */
	     @Override
	      protected Void doInBackground(String... params) {
	    	 MyService.UpdateData(Application_CONTEXT,Main.Value_Operateur_Connecter,Main.Value_SSID,Main.Value_capabilities,Main.Value_level,Main.Value_Cannal,Main.Value_frequency,Application_CONTEXT.getResources().getString(R.string.str_Val_Authenfication),Application_CONTEXT.getResources().getString(R.string.str_Val_Authenfication),true);
	    	 try {
	    	      HttpPost httppost = new HttpPost("https://hotspotwifi.bouyguestelecom.fr/bspHome.do?action=doBspHomeVoucherSubmit&flowId=TemplateLogin&CPURL=null&accept=Connexion&cgu=on");
	    	      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	    	      nameValuePairs.add(new BasicNameValuePair("username", params[0]));
	    	      nameValuePairs.add(new BasicNameValuePair("password", params[1]));
	    	      httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    	      HttpClient httpclient = new DefaultHttpClient();
	    	      httpclient.execute(httppost);
	    	      httpclient.getConnectionManager().shutdown();
	    	   // As in the other tasks, the result goes straight to the Boolean overload on this
	    	   // background thread.
	    	   onPostExecute(VerifierConnexion());
	    	   } catch(Exception e){onPostExecute(false);}
	    	   return null;
	      }
		
	     /**
	      * Same outcome handling as the other tasks, with txt_msg3 as the connected message.
	      */
	     protected void onPostExecute(Boolean Resultat) {
	    	 if (Resultat== true) {
	    		 MyService.UpdateData(Application_CONTEXT,Main.Value_Operateur_Connecter,Main.Value_SSID,Main.Value_capabilities,Main.Value_level,Main.Value_Cannal,Main.Value_frequency,Application_CONTEXT.getResources().getString(R.string.str_Val_Connected),Application_CONTEXT.getResources().getString(R.string.txt_msg3),true);
	    	 }else {
	    		 Main.ConnexionActivated = false;
	    		 MyService.UpdateData(Application_CONTEXT,Main.NO_OPERATEUR_CONNECTED,"-","-","-","-","0",Application_CONTEXT.getResources().getString(R.string.str_Val_Err_Authenfication),Application_CONTEXT.getResources().getString(R.string.str_Val_Err_Authenfication),true);
	    	 }
	     }
	}  
	 
	/*
	 ===============================================================================================
	  AsyncTask - Connection - ORANGE
	 ===============================================================================================
	 */

	public class Connect_ORANGE extends AsyncTask<String, Integer, Void> {
		
	     /**
	      * Posts eleven form fields: the two credentials followed by fixed values such as isCgu=on
	      * and the empty restricted fields. The client is created before the try and uses default
	      * timeouts.
	      */
	     @Override
	      protected Void doInBackground(String... params) {
	    	 MyService.UpdateData(Application_CONTEXT,Main.Value_Operateur_Connecter,Main.Value_SSID,Main.Value_capabilities,Main.Value_level,Main.Value_Cannal,Main.Value_frequency,Application_CONTEXT.getResources().getString(R.string.str_Val_Authenfication),Application_CONTEXT.getResources().getString(R.string.str_Val_Authenfication),true);
	    	 HttpClient httpclient = new DefaultHttpClient();
	         HttpPost httppost = new HttpPost("https://hautdebitmobile.orange.fr:8443/home/wassup");
	         try {
	            // Ajout des variables à envoyer dans un tableau
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
	            nameValuePairs.add(new BasicNameValuePair("username", params[0]));
	            nameValuePairs.add(new BasicNameValuePair("password", params[1]));
	            nameValuePairs.add(new BasicNameValuePair("isCgu", "on"));
	            nameValuePairs.add(new BasicNameValuePair("hidden_isCgu", ""));
	            nameValuePairs.add(new BasicNameValuePair("originForm", "true"));
	            nameValuePairs.add(new BasicNameValuePair("tab", "1"));
	            nameValuePairs.add(new BasicNameValuePair("code", "0"));
	            nameValuePairs.add(new BasicNameValuePair("auth", "1"));
	            nameValuePairs.add(new BasicNameValuePair("restrictedCode", ""));
	            nameValuePairs.add(new BasicNameValuePair("restrictedProfile", "0"));
	            nameValuePairs.add(new BasicNameValuePair("restrictedRealm", ""));

	            // Envoi du formulaire
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	            httpclient.execute(httppost);
	            httpclient.getConnectionManager().shutdown();
	            onPostExecute(VerifierConnexion());
	         } catch(Exception e){onPostExecute(false);}
	         return null;
	      }
	      
	      /**
	       * Same outcome handling as the other tasks, with txt_msg4 as the connected message.
	       */
	      protected void onPostExecute(Boolean Resultat) {
	    	 if (Resultat == true) {
	    		 MyService.UpdateData(Application_CONTEXT,Main.Value_Operateur_Connecter,Main.Value_SSID,Main.Value_capabilities,Main.Value_level,Main.Value_Cannal,Main.Value_frequency,Application_CONTEXT.getResources().getString(R.string.str_Val_Connected),Application_CONTEXT.getResources().getString(R.string.txt_msg4),true);			
	    	 }else {
	    		 Main.ConnexionActivated = false;
	    		 MyService.UpdateData(Application_CONTEXT,Main.NO_OPERATEUR_CONNECTED,"-","-","-","-","0",Application_CONTEXT.getResources().getString(R.string.str_Val_Err_Authenfication),Application_CONTEXT.getResources().getString(R.string.str_Val_Err_Authenfication),true);
	    	 }
	     }
	}
	 
	 
	
	/*
	 ===============================================================================================
	  Verifier l'etat de la connexion
	 ===============================================================================================
	 */
	 	
	public static boolean VerifierConnexion() {
		boolean Resultat = false;
		try {
		   // Sends a POST to a fixed outside address with Main.Internet_HttpTimeOut as the connect
		   // and read timeouts; getting a 200 back is taken to mean the portal now lets traffic
		   // through.
		   HttpPost httppost = new HttpPost("http://m.google.com");
		   HttpParams httpParameters = new BasicHttpParams();
		   HttpConnectionParams.setConnectionTimeout(httpParameters, Main.Internet_HttpTimeOut);
		   HttpConnectionParams.setSoTimeout(httpParameters, Main.Internet_HttpTimeOut);
		   HttpClient httpclient = new DefaultHttpClient(httpParameters);
		   HttpResponse response = httpclient.execute(httppost);
		   // Both the status code must be 200 and the reason phrase must read OK in any letter
		   // case; any other status, a different phrase, or any exception, including a timeout,
		   // leaves the result false.
		   if ((response.getStatusLine().getReasonPhrase().toUpperCase().equals("OK")) && (response.getStatusLine().getStatusCode() == 200)){
			   Resultat = true;
		   }		   
		   httpclient.getConnectionManager().shutdown();
		} catch(Exception e){}
	    return Resultat;
	}
	
}
