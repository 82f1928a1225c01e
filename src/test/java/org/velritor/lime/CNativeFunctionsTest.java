/*
 * Tests CNativeFunctions through the running activity with two shadows. One fixes the memory
 * figures that Debug reports, and the other records which package the code looks up so the test
 * can install exactly that package. Results are read either from the 'trace' log tag or from the
 * Haxe callback. The gallery tests build JPEG files on disk and return them with request code
 * 5000, the code getImageFromGallery starts the picker with. They then check the size Haxe
 * receives and the reason given for each failure.
 */
package org.velritor.lime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Debug;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDebug;
import org.robolectric.shadows.ShadowLog;

@Config(shadows = {CNativeFunctionsTest.ShadowDeviceDebug.class, CNativeFunctionsTest.ShadowAskedPackageManager.class})
public class CNativeFunctionsTest extends GameTestBase
{
	/** The device's memory figures, in kB. */
	@Implements(Debug.class)
	public static class ShadowDeviceDebug extends ShadowDebug
	{
		@Implementation
		protected static void getMemoryInfo(Debug.MemoryInfo memoryInfo)
		{
			// 153600 kB is 150 MB, 1536 kB is 1.5 MB and 3072 kB is 3 MB, the figures the memory
			// test expects.
			memoryInfo.otherPss = 153600;
			memoryInfo.otherPrivateDirty = 1536;
			memoryInfo.otherSharedDirty = 3072;
		}
	}

	/** Remembers which package was asked for, so the test installs the one that the code names. */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class ShadowAskedPackageManager extends ShadowApplicationPackageManager
	{
		static String s_szAsked;

		@Implementation
		protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException
		{
			s_szAsked = packageName;
			// Delegates after recording, so a package that is not installed still throws
			// NameNotFoundException.
			return super.getPackageInfo(packageName, flags);
		}
	}

	private static List<String> traceLogs()
	{
		List<String> messages = new ArrayList<String>();
		// Collects only the message text from the 'trace' tag, in the order it was logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("trace"))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void memoryComesFromDebugInMegabytes()
	{
		startActivity();
		// Reported in whole megabytes: 150 from the 153600 kB set in the shadow.
		assertEquals(150, CNativeFunctions.getUsedSysMemMB());
		CNativeFunctions.printUsedSysMemMB();
		assertTrue(traceLogs().contains("App Memory: Pss=150.00 MB\nPrivate=1.50 MB\nShared=3.00 MB"));
	}

	@Test
	public void keyHashIsLoggedPerCertificateOfTheNamedPackage() throws Exception
	{
		startActivity();
		CNativeFunctions.outputHashKeyToDebugConsole();
		// The first call runs before the package exists, so nothing is logged; it also fills in
		// s_szAsked.
		assertTrue(traceLogs().isEmpty());

		PackageInfo info = new PackageInfo();
		info.packageName = ShadowAskedPackageManager.s_szAsked;
		info.signatures = new Signature[] { new Signature(new byte[] {1, 2, 3}), new Signature(new byte[] {4, 5}) };
		shadowOf(m_Activity.getPackageManager()).installPackage(info);
		CNativeFunctions.outputHashKeyToDebugConsole();

		List<String> expected = new ArrayList<String>();
		// One line per signature, each the Base64 of its SHA digest with DEFAULT flags, so the
		// expected text keeps Base64's trailing newline.
		for (Signature signature : info.signatures)
			expected.add("App Keyhash is: " + Base64.encodeToString(MessageDigest.getInstance("SHA").digest(signature.toByteArray()), Base64.DEFAULT));
		assertEquals(expected, traceLogs());
	}

	@Test
	public void fileLengthOrErrorIsLogged() throws Exception
	{
		startActivity();
		File file = File.createTempFile("length", ".bin");
		Files.write(file.toPath(), new byte[5]);
		CNativeFunctions.outputFullFilepathToDebugConsole(file.getPath());
		// A missing path logs the exception text in place of a length.
		CNativeFunctions.outputFullFilepathToDebugConsole(file.getPath() + ".missing");

		List<String> logs = traceLogs();
		assertEquals("length: 5", logs.get(0));
		// Uses startsWith because the exception message carries the full path.
		assertTrue(logs.get(1).startsWith("java.io.FileNotFoundException"));
	}

	@Test
	public void softKeyboardShowsHidesAndAPauseHidesIt()
	{
		startActivity();
		CNativeFunctions.setHaxeCB(m_Haxe);
		InputMethodManager imm = (InputMethodManager) m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		CNativeFunctions.showSoftKeyboard(true);
		assertTrue(CNativeFunctions.isKeyboardOpen());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		CNativeFunctions.showSoftKeyboard(false);
		assertFalse(CNativeFunctions.isKeyboardOpen());
		assertFalse(shadowOf(imm).isSoftInputVisible());

		CNativeFunctions.showSoftKeyboard(true);
		// A pause closes the keyboard even though showSoftKeyboard(false) was never called.
		m_Controller.pause();
		assertFalse(CNativeFunctions.isKeyboardOpen());
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// Resumes again, leaving the activity running as it was before the pause.
		m_Controller.resume();
	}

	/** A 4x2 JPEG, with an EXIF block holding that one tag and value when the tag is not 0. */
	private static byte[] jpeg(int nTag, int nValue)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Width 4 and height 2 differ, so a rotation shows as swapped sides.
		Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		byte[] plain = out.toByteArray();
		if (nTag == 0)
			return plain;
		byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
				'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, (byte) (nTag >> 8), (byte) nTag, 0, 3, 0, 0, 0, 1, 0, (byte) nValue, 0, 0, 0, 0, 0, 0};
		ByteArrayOutputStream withExif = new ByteArrayOutputStream();
		// The EXIF segment goes right after the two-byte start marker, ahead of the rest of the
		// file.
		withExif.write(plain, 0, 2);
		withExif.write(exif, 0, exif.length);
		withExif.write(plain, 2, plain.length - 2);
		return withExif.toByteArray();
	}

	private void pick(int resultCode, byte[] content) throws Exception
	{
		File file = File.createTempFile("picked", ".jpg");
		// Null content leaves no file, so the intent points at a path that does not exist.
		if (content == null)
			file.delete();
		else
			Files.write(file.toPath(), content);
		// Goes through GameActivity.onActivityResult, so the picture reaches CNativeFunctions the
		// way a real picker answer would.
		m_Activity.onActivityResult(5000, resultCode, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryPictureComesBackUpright() throws Exception
	{
		startActivity();
		CNativeFunctions.setHaxeCB(m_Haxe);
		CNativeFunctions.getImageFromGallery();
		assertEquals(5000, shadowOf(m_Activity).getNextStartedActivityForResult().requestCode);

		// Tag 0x0112 with value 6 must come back 2 wide and 4 high, both in the reported size and
		// in the encoded picture.
		pick(Activity.RESULT_OK, jpeg(0x0112, 6));
		List<Object> rotated = m_Haxe.await("onImageGotFromGallery");
		assertEquals(2, rotated.get(1));
		assertEquals(4, rotated.get(2));
		// The picture arrives as Base64 without line breaks, followed by its width and height.
		byte[] sent = Base64.decode((String) rotated.get(0), Base64.NO_WRAP);
		Bitmap decoded = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		assertArrayEquals(new int[] {2, 4}, new int[] {decoded.getWidth(), decoded.getHeight()});

		pick(Activity.RESULT_OK, jpeg(0, 0));
		List<Object> plain = m_Haxe.await("onImageGotFromGallery");
		assertArrayEquals(new Object[] {4, 2}, plain.subList(1, 3).toArray());

		// EXIF data without an orientation tag: the picture is upright.
		pick(Activity.RESULT_OK, jpeg(0x0100, 4));
		List<Object> untagged = m_Haxe.await("onImageGotFromGallery");
		assertArrayEquals(new Object[] {4, 2}, untagged.subList(1, 3).toArray());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryFailuresReachHaxe() throws Exception
	{
		startActivity();
		CNativeFunctions.setHaxeCB(m_Haxe);
		pick(Activity.RESULT_CANCELED, null);
		// A result code that is neither OK nor cancelled is reported as UnknownError.
		pick(5, null);
		pick(Activity.RESULT_OK, null);
		// A file that exists but holds no decodable picture is also reported as FileNotFound.
		pick(Activity.RESULT_OK, new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});

		List<Object> reasons = new ArrayList<Object>();
		for (int i = 0; i < 4; i++)
			reasons.add(m_Haxe.await1("onImgFailedToGetFromGallery"));
		// The reasons come in the order of the four picks.
		assertArrayEquals(new Object[] {"CanceledByUser", "UnknownError", "FileNotFound", "FileNotFound"}, reasons.toArray());
	}
}
