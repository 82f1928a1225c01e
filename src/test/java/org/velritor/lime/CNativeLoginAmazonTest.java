/*
 * Tests the Amazon games log-in bridge against an AmazonGamesClient whose player, status and
 * errors each test sets. login's argument decides what happens when there is no player: 0 fails at
 * once, and 1 shows the sign-in page and delivers the player on a later resume.
 */
package org.velritor.lime;

import static org.junit.Assert.assertEquals;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.ErrorCode;

import org.junit.Test;

public class CNativeLoginAmazonTest extends GameTestBase
{
	private void start()
	{
		startActivity();
		CNativeLoginAmazon.setHaxeCB(m_Haxe);
	}

	@Test
	public void signedInPlayerLogsIn() throws Exception
	{
		AmazonGamesClient.signIn("player1");
		start();
		CNativeLoginAmazon.login(0);
		assertEquals("player1", m_Haxe.await1("onLoginSuccess"));
	}

	@Test
	public void noPlayerFailsOrShowsTheSignInPage() throws Exception
	{
		start();
		CNativeLoginAmazon.login(0);
		assertEquals("AuthenticationError", m_Haxe.await1("onFailed"));

		CNativeLoginAmazon.login(1);
		assertEquals(1, AmazonGamesClient.getSignInPagesShown());
		AmazonGamesClient.signIn("player2");
		// GameActivity.onResume calls CNativeLoginAmazon.onResume, and that call delivers the
		// player who has now signed in.
		m_Controller.pause().resume();
		assertEquals("player2", m_Haxe.await1("onLoginSuccess"));
	}

	@Test
	public void notReadyAndErrorsGiveTheirReason() throws Exception
	{
		start();
		AmazonGamesClient.setNotReadyStatus(AmazonGamesStatus.NOT_AUTHENTICATED);
		CNativeLoginAmazon.login(0);
		assertEquals("NotAuthenticated", m_Haxe.await1("onFailed"));

		// Clearing the not-ready status lets the call reach the player lookup, whose error code
		// maps to a reason of its own.
		AmazonGamesClient.setNotReadyStatus(null);
		AmazonGamesClient.setPlayerError(ErrorCode.CONNECTION_ERROR);
		CNativeLoginAmazon.login(0);
		assertEquals("ConnectionError", m_Haxe.await1("onFailed"));
	}
}
