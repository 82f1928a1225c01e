/*
 * Runs one HTTP GET or POST on its own thread and streams the response body into a temporary file.
 * Progress, error and success are reported through CUrl's static callbacks. init must run before
 * start so the URL, method, body and handle are set. close() only raises a volatile flag, which
 * run checks between steps through THREAD_OnClose. When the flag is found, the connection is
 * dropped and run returns without reporting.
 */
package org.velritor.lime;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CUrlLoader extends Thread {
    /**
     * Shared by all loaders and pre-incremented in init, so handles start at 1.
     */
    public static int m_nHandleRecord = 0;

    /**
     * Volatile so that a flag set by close() on another thread is seen by the loader thread.
     */
    public volatile boolean m_bClose;

    public int m_nHandle;
    public String m_szURL;
    public String m_szContentType;
    public String m_szMethod;
    public byte []  m_aVars;

    public String m_szTempSavePath;

    HttpURLConnection m_HttpRequest;

    public int init(Context pContext, String szURL, String szVars, String szContentType, String szMethod) {

        m_bClose = false;

        m_szURL = szURL;
        m_szContentType = szContentType;
        m_szMethod = szMethod;
        // The request body arrives Base64-encoded and is decoded here; it is only sent for POST.
        m_aVars = Base64.decode(szVars, Base64.DEFAULT);
        m_nHandle = ++CUrlLoader.m_nHandleRecord;

        return m_nHandle;
    }

    public void close() {
        m_bClose = true;
    }

    /**
     * Disconnects only when close was requested; callers return at once on true, so a closed
     * request sends neither success nor error.
     */
    public boolean THREAD_OnClose() {
        if (!m_bClose) return false;

        // Terminate our connection
        this.m_HttpRequest.disconnect();

        return true;
    }

    @Override
    public void run() {
        URL url;

        try {
            url = new URL(m_szURL);
            m_HttpRequest = (HttpURLConnection)url.openConnection();

            if (THREAD_OnClose()) return;

            // If we are posting, configure our request correctly
            if (m_szMethod.compareTo("POST") == 0) {
                m_HttpRequest.setRequestMethod("POST");
                m_HttpRequest.setDoOutput(true);
                m_HttpRequest.setRequestProperty("Content-Type", m_szContentType);

                // Write our data to the server
                OutputStream os = m_HttpRequest.getOutputStream();
                os.write(m_aVars);
                os.flush();
                os.close();
            } else  {
                m_HttpRequest.setRequestMethod("GET");
            }

            // Check the response code
            int HttpResponse = 0;
            // On failure the error is reported and the flag set, so the check just below
            // disconnects and returns instead of also sending "Server replied: 0".
            try {
                HttpResponse = m_HttpRequest.getResponseCode();
            } catch (IOException e) {
                CUrl.onErrorEncountered(m_nHandle, e.toString());
                this.close();
            }

            if (THREAD_OnClose()) return;

            // If the HTTP status isn't 200, then report the error
            if (HttpResponse != HttpURLConnection.HTTP_OK) {
                CUrl.onErrorEncountered(m_nHandle, "Server replied: " + HttpResponse);
                m_HttpRequest.disconnect();
                THREAD_OnClose();
                return;
            }

            // Try to determine the file name
            String SaveFileName = m_HttpRequest.getHeaderField("Content-Disposition");
            if (THREAD_OnClose()) return;

            // Try to determine exactly how much data we are going to have to download
            int I_FileSize = m_HttpRequest.getContentLength();
            if (THREAD_OnClose()) return;

            // Check to see if we even got a filename
            if (SaveFileName != null) {
                int I_Index = SaveFileName.indexOf("filename=");
                if (I_Index > 0)
                SaveFileName.substring(I_Index + 9).replace("\"", "");
            } else {
                m_szURL.substring(m_szURL.lastIndexOf("/") + 1, m_szURL.length());
            }

            // The current time in milliseconds is only a name prefix; createTempFile adds its own
            // unique part and the default ".tmp" suffix in the system temp directory.
            String tmpName = String.valueOf(System.currentTimeMillis());
            File tmpFile = File.createTempFile(tmpName, null);

            if (THREAD_OnClose()) return;
            m_szTempSavePath = tmpFile.getAbsolutePath();

            if (THREAD_OnClose()) return;
            InputStream Is = m_HttpRequest.getInputStream();

            if (THREAD_OnClose()) return;
            FileOutputStream fos = new FileOutputStream(tmpFile);

            if (THREAD_OnClose()) return;
            // Start transfering data!
            int I_BytesRead = 0;
            int I_BytesReadTotal = 0;
            // The body is copied 16 KB at a time, and each read may return fewer bytes.
            byte [] DataBuffer = new byte[16384];

            // Each chunk adds its byte count to the running total before progress is reported; for
            // example, reads of 16384, 16384 and 7232 bytes report 16384, 32768 and then 40000.
            while ((I_BytesRead = Is.read(DataBuffer)) != -1) {
                fos.write(DataBuffer, 0, I_BytesRead);

                if (THREAD_OnClose()) return;

                I_BytesReadTotal += I_BytesRead;
                CUrl.onProgessCB(m_nHandle, I_FileSize, I_BytesReadTotal);

                if (THREAD_OnClose()) return;
            }

            // Clean up all our data
            Is.close();
            if (THREAD_OnClose()) return;

            fos.close();

            if (THREAD_OnClose()) return;
            m_HttpRequest.disconnect();

            if (THREAD_OnClose()) return;

            // Finally report to the Haxe side that we have completed this operation
            CUrl.onRequestSuccessCB(m_nHandle, m_szTempSavePath);
        } catch (MalformedURLException e) {
            CUrl.onErrorEncountered(m_nHandle, e.toString());
        } catch (Exception e) {
            CUrl.onErrorEncountered(m_nHandle, e.toString());
        }
    }
}
