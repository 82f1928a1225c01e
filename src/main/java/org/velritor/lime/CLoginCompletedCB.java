/*
 * Handles the Graph "me" request after login, sending either an error or one comma-joined string
 * of id, name and access token.
 */
package org.velritor.lime;

import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

class CLoginCompletedCB implements GraphRequest.GraphJSONObjectCallback
{
	/**
	 * Token from the login, appended unchanged as the last payload field.
	 */
	String m_AccessToken;

	public CLoginCompletedCB( String pAccessToken )
	{
		m_AccessToken = pAccessToken;
	}

	@Override
	public void onCompleted(JSONObject me, GraphResponse response)
	{

		FacebookRequestError error = response.getError();

		if( null != error )
		{

			Log.i("facebook", "Error: " + error.getErrorCode() + " " + error.getErrorMessage() );

			CFacebookIntegration.callbackToHaxe(  "onErrorEncountered", "UnknownError" );

		}
		else
		{

			// optString gives "" for a missing key, so the payload always has three
			// comma-separated fields; e.g. id "42", name "N", token "t" give "42,N,t".
			String szPayload = me.optString( "id" );
			szPayload += ",";
			szPayload += me.optString( "name" );
			szPayload += ",";
			szPayload += m_AccessToken;

			CFacebookIntegration.callbackToHaxe(  "onLogInCompleted", szPayload );

		}
	}
}
