package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Facebook's Graph requests and for the Graph server, which can't be had here. The
 * me-request answers the account's id and name for a good token; a photo upload keeps the photo
 * for the token's account. A token that is not good gets an error. Like the real requests, each
 * answers on the main thread.
 */
public class GraphRequest
{
	public interface Callback
	{
		public void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback
	{
		public void onCompleted(JSONObject object, GraphResponse response);
	}

	private static final int INVALID_TOKEN = 190;
	private static final HashMap<String, List<Bitmap>> s_Photos = new HashMap<String, List<Bitmap>>();

	private final Runnable m_Request;

	private GraphRequest(Runnable request)
	{
		m_Request = request;
	}

	private static FacebookRequestError invalidToken()
	{
		return new FacebookRequestError(INVALID_TOKEN, "Invalid OAuth access token.");
	}

	public static GraphRequest newMeRequest(final AccessToken token, final GraphJSONObjectCallback callback)
	{
		return new GraphRequest(new Runnable()
		{
			public void run()
			{
				String szName = AccessToken.accountNameFor(token);
				if (szName == null)
				{
					callback.onCompleted(null, new GraphResponse(invalidToken()));
					return;
				}
				JSONObject me = new JSONObject();
				try
				{
					me.put("id", token.getUserId());
					me.put("name", szName);
				}
				catch (JSONException e)
				{
					callback.onCompleted(null, new GraphResponse(new FacebookRequestError(-1, e.toString())));
					return;
				}
				callback.onCompleted(me, new GraphResponse(null));
			}
		});
	}

	/**
	 * graphPath, caption and params are ignored here; only the token and the image matter.
	 */
	public static GraphRequest newUploadPhotoRequest(final AccessToken token, String graphPath, final Bitmap image, String caption, Bundle params, final Callback callback)
	{
		return new GraphRequest(new Runnable()
		{
			public void run()
			{
				if (AccessToken.accountNameFor(token) == null)
				{
					callback.onCompleted(new GraphResponse(invalidToken()));
					return;
				}
				getPhotos(token.getUserId()).add(image);
				callback.onCompleted(new GraphResponse(null));
			}
		});
	}

	/**
	 * Returns nothing, unlike Facebook's executeAsync, which returns its task. The answer runs
	 * only when the main looper runs its posted tasks.
	 */
	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(m_Request);
	}

	/**
	 * The photos that the account has uploaded.
	 */
	public static List<Bitmap> getPhotos(String szUserId)
	{
		if (!s_Photos.containsKey(szUserId))
			s_Photos.put(szUserId, new ArrayList<Bitmap>());
		return s_Photos.get(szUserId);
	}
}
