/*
 * Runs CUrl against a local HTTP server on a free port with four paths: a 40000-byte body, a post
 * echo that records body and content type, a 404, and a slow reply held back by a latch. request
 * returns a handle at once. It later reports progress, success with the saved file's path, or an
 * error, each tagged with that handle. stopServer releases the latch so that a held handler never
 * outlives the test.
 */
package org.velritor.lime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CUrlTest extends GameTestBase
{
	private HttpServer m_Server;
	private final byte[] m_Body = new byte[40000];
	private volatile byte[] m_Posted;
	private volatile String m_PostedType;
	private final CountDownLatch m_Release = new CountDownLatch(1);

	private void serve(String path, HttpHandler handler)
	{
		m_Server.createContext(path, handler);
	}

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(code, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	@Before
	public void startServer() throws IOException
	{
		// The byte value cycles every 256 bytes, so a misplaced chunk in the saved file makes the
		// comparison fail.
		for (int i = 0; i < m_Body.length; i++)
			m_Body[i] = (byte) i;
		// Port 0 lets the system pick a free port, and url reads it back.
		m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/body", new HttpHandler() { public void handle(HttpExchange e) throws IOException { reply(e, 200, m_Body); } });
		serve("/post", new HttpHandler() { public void handle(HttpExchange e) throws IOException {
			m_Posted = e.getRequestBody().readAllBytes();
			m_PostedType = e.getRequestHeaders().getFirst("Content-Type");
			reply(e, 200, new byte[] {'o', 'k'});
		} });
		serve("/missing", new HttpHandler() { public void handle(HttpExchange e) throws IOException { reply(e, 404, new byte[0]); } });
		serve("/slow", new HttpHandler() { public void handle(HttpExchange e) throws IOException {
			try { m_Release.await(); } catch (InterruptedException ex) { }
			reply(e, 200, m_Body);
		} });
		m_Server.start();
		startActivity();
		CUrl.setHaxeCB(m_Haxe);
	}

	@After
	public void stopServer()
	{
		m_Release.countDown();
		m_Server.stop(0);
	}

	private String url(String path)
	{
		return "http://127.0.0.1:" + m_Server.getAddress().getPort() + path;
	}

	@Test
	public void getSavesTheBodyWithProgress() throws Exception
	{
		int handle = CUrl.request(url("/body"), "", "", "GET");
		List<Object> success = m_Haxe.await("onRequestSuccessCB");
		assertEquals(handle, success.get(0));
		// The second argument is a file path, and that file must hold exactly the served bytes.
		assertArrayEquals(m_Body, Files.readAllBytes(Paths.get((String) success.get(1))));

		int lastTotal = 0;
		// Progress events carry the handle, the total and a running count; the count must rise
		// strictly until it reaches 40000.
		while (lastTotal < m_Body.length)
		{
			List<Object> progress = m_Haxe.await("onProgessCB");
			assertEquals(handle, progress.get(0));
			assertEquals(m_Body.length, progress.get(1));
			assertTrue((Integer) progress.get(2) > lastTotal);
			lastTotal = (Integer) progress.get(2);
		}
		assertEquals(m_Body.length, lastTotal);
		// Handles are issued one after another, so the next request gets handle + 1.
		assertEquals(handle + 1, CUrl.request(url("/body"), "", "", "GET"));
	}

	@Test
	public void postSendsTheDecodedVars() throws Exception
	{
		byte[] vars = "name=fish&score=12".getBytes("UTF-8");
		// Vars go in as Base64, and the server must receive the decoded bytes with the given
		// content type.
		CUrl.request(url("/post"), Base64.encodeToString(vars, Base64.DEFAULT), "application/x-www-form-urlencoded", "POST");
		m_Haxe.await("onRequestSuccessCB");
		assertArrayEquals(vars, m_Posted);
		assertEquals("application/x-www-form-urlencoded", m_PostedType);
	}

	@Test
	public void errorsReachHaxe() throws Exception
	{
		int handle = CUrl.request(url("/missing"), "", "", "GET");
		assertArrayEquals(new Object[] {handle, "Server replied: 404"}, m_Haxe.await("onErrorEncounteredCB").toArray());

		handle = CUrl.request("not a url", "", "", "GET");
		// A bad URL fails with the exception's text, under a fresh handle.
		assertArrayEquals(new Object[] {handle, "java.net.MalformedURLException: no protocol: not a url"}, m_Haxe.await("onErrorEncounteredCB").toArray());
	}

	@Test
	public void aClosedRequestGivesNoSuccess() throws Exception
	{
		int handle = CUrl.request(url("/slow"), "", "", "GET");
		// Closed while the server still holds the reply, so the body that comes later must not
		// produce a success.
		CUrl.close(handle);
		m_Release.countDown();
		// Sleeps so the download can finish and any queued callback can reach the GL thread before
		// the check.
		Thread.sleep(500);
		waitForGlThread();
		assertFalse(m_Haxe.names().contains("onRequestSuccessCB"));
	}
}
