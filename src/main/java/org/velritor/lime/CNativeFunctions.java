package org.velritor.lime;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Debug;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

import org.velritor.extension.Extension;

/**
 * Extension hooks plus static helpers. Image-picker results and failures go to Haxe through
 * m_Callback, which must be set with setHaxeCB before getImageFromGallery is used.
 */
class CNativeFunctions extends Extension
{
	/**
	 * Holds what showSoftKeyboard last requested or what onPause cleared, not the keyboard's
	 * actual on-screen state.
	 */
	public static boolean m_bSoftKeyboardShown = false;
	public static HaxeObject m_Callback = null;

	public static long getUsedSysMemMB()
	{
		// Total PSS is reported in kB; convert to MB.
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		// Integer division truncates: 153600 kB gives 150 MB, and anything under 1024 kB gives 0.
		return memoryInfo.getTotalPss() / 1024;
	} // getUsedSysMemMB()

	public static void printUsedSysMemMB()
	{
		// Values are reported in kB; convert to MB.
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		// Dividing by 1024.0 keeps the fraction, so 1536 kB prints as 1.50 MB.
		String memMessage = String.format("App Memory: Pss=%.2f MB\nPrivate=%.2f MB\nShared=%.2f MB", memoryInfo.getTotalPss() / 1024.0, memoryInfo.getTotalPrivateDirty() / 1024.0, memoryInfo.getTotalSharedDirty() / 1024.0);

		Log.d("trace", memMessage);
	} // printUsedSysMemMB()

	public static void outputHashKeyToDebugConsole()
	{
		try
		{
			PackageInfo info = mainActivity.getPackageManager().getPackageInfo("com.inertiasoftware.fishingworld", PackageManager.GET_SIGNATURES);
			// One digest is logged for each signing certificate.
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("trace", "App Keyhash is: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}
		catch (Exception e)
		{ }
	} // outputHashKeyToDebugConsole()

	public static void outputFullFilepathToDebugConsole(String szPath)
	{
		try
		{
			RandomAccessFile raf = new RandomAccessFile(szPath, "r");
			Log.d("trace", "length: " + raf.length());
			raf.close();
		}
		catch (Exception e)
		{
			Log.e("trace", e.toString());
		}
	} // outputFullFilepathToDebugConsole()

	@Override 
	public void onBackButton() 
	{
        	Log.i("trace", "OnBackButton");
        	CBackButton.onBackButton();
	} // onBackButton()

	public static void showSoftKeyboard(boolean bEnable)
	{
		m_bSoftKeyboardShown = bEnable;
		InputMethodManager mgr = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding first means the toggle below always goes from hidden to shown, and bEnable false
		// leaves the keyboard hidden.
		mgr.hideSoftInputFromWindow(mainView.getWindowToken(), 0);
		if (bEnable)
		{
			mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} // if
	} // showSoftKeyboard()

	public static void getImageFromGallery()
	{
		// Set the initial intent.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The request code 5000 must match the check in onActivityResult, or the picked image is
		// never processed.
		mainActivity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 5000);
	} // getImageFromGallery()

	/**
	 * These are the same values as Activity.RESULT_OK and Activity.RESULT_CANCELED.
	 */
	private int RESULT_OK = -1;
	private int RESULT_CANCELED = 0;
	private static final int BUFFER_SIZE = 4096;

	/**
	 * nOrientation is an EXIF orientation value. 1 is upright, 3, 6 and 8 are rotations, and 2, 4,
	 * 5 and 7 add a horizontal mirror. Any other value returns the bitmap unchanged.
	 */
	public Bitmap orientateBmp(Bitmap bitmap, int nOrientation)
	{
		// If there's nothing to do, just quit!
		if (nOrientation == 1)
			return bitmap;
		Matrix matrix = new Matrix();
		try
		{
			switch (nOrientation)
			{
			    case 6:
			        matrix.setRotate(90);
			        break;
			    case 3:
			        matrix.setRotate(180);
			        break;
			    case 8:
			        matrix.setRotate(-90);
			        break;
			    case 2:
			        matrix.setScale(-1, 1);
			        break;
			    case 7:
			        matrix.setRotate(-90);
			        // postScale applies the mirror after the rotation.
			        matrix.postScale(-1, 1);
			        break;
			    case 4:
			        matrix.setRotate(180);
			        matrix.postScale(-1, 1);
			        break;
			    case 5:
			        matrix.setRotate(90);
			        matrix.postScale(-1, 1);
			        break;
			    default:
			        return bitmap;
			}
			Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// The source is recycled, so callers must use only the returned bitmap. On
			// OutOfMemoryError the source is not recycled, and null is returned after the failure
			// has been reported.
			bitmap.recycle();
			return bmRotated;
		}
		catch (OutOfMemoryError e)
		{
			// Report the failure and return null.
			CNativeFunctions.m_Callback.call1("onImgFailedToGetFromGallery", "OutOfMemory");
			return null;
		}
	} // orientateBmp()

	public static int getImageOrientationFromStream(InputStream in) throws IOException, MetadataException, ImageProcessingException
	{
		Metadata metadata = ImageMetadataReader.readMetadata(in);
		int nOrientation = 0;
		ExifIFD0Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
		// An image without an IFD0 directory or without an orientation tag is treated as upright.
		if (directory == null || !directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION))
			nOrientation = 1;
		else
		{
			try
			{
				nOrientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION); // 1 to 8
			}
			catch (MetadataException e)
			{
				// Report that the orientation could not be read.
				CNativeFunctions.m_Callback.call1("onImgFailedToGetFromGallery", "IOException");
				// -1000 tells the caller that the failure has already been reported, so it must
				// not be reported again.
				return -1000;
			}
		} // if

		return nOrientation;
	} // getImageOrientationFromStream()
	
	public ByteArrayOutputStream inputStreamToBytes(InputStream inputStream) 
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try
		{
			int nRead;
			// Reads in 16 KB chunks until end of stream. An empty stream yields an empty buffer,
			// not null.
			byte[] data = new byte[16384];

			while ((nRead = inputStream.read(data, 0, data.length)) != -1)
				buffer.write(data, 0, nRead);

			buffer.flush();
			return buffer;
		}
		catch (IOException e)
		{
                                CNativeFunctions.m_Callback.call1("onImgFailedToGetFromGallery", "IOException");
			// Null means the failure has already been reported to Haxe.
			return null;
		}
	} // inputStreamToBytes(InputStream)

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Each failure path below reports one reason through onImgFailedToGetFromGallery before it
		// returns.
		if (requestCode == 5000)
		{
			if (resultCode == RESULT_CANCELED)
			{
				CNativeFunctions.m_Callback.call1("onImgFailedToGetFromGallery", "CanceledByUser");
				return true;
			}
			else if (resultCode != RESULT_OK)
			{
				CNativeFunctions.m_Callback.call1("onImgFailedToGetFromGallery", "UnknownError");
				return true;
			} // if

			// Get the file inputstream.
                    	InputStream inputStream = null;
                    	try
                    	{
                        	inputStream = mainActivity.getContentResolver().openInputStream(data.getData());
                    	}
                    	catch (FileNotFoundException e)
                    	{
				// Let the user know that the file they want to load could not be opened.
                                CNativeFunctions.m_Callback.call1("onImgFailedToGetFromGallery", "FileNotFound");
				return true;
                    	} // try/catch

			// Read all bytes so both the metadata reader and the bitmap decoder can use them.
			ByteArrayOutputStream baos = inputStreamToBytes(inputStream);
			try
			{
				inputStream.close();
			}
			catch (IOException e)
			{ }
			if (baos == null)
				return true;
				
			// Establish the bitmap orientation.
			int nOrientation = 0;
			try
			{
				nOrientation = this.getImageOrientationFromStream(new ByteArrayInputStream(baos.toByteArray()));
				if (nOrientation == -1000)
					return true;
			}
			catch (IOException|MetadataException|ImageProcessingException e)
			{
				CNativeFunctions.m_Callback.call1("onImgFailedToGetFromGallery", "IOException");
				return true;
			} // try/catch
			
			// Decode the bitmap from the same bytes.
			Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
                	if (bitmap == null)
			{
				// The bytes could not be decoded as an image.
				CNativeFunctions.m_Callback.call1("onImgFailedToGetFromGallery", "FileNotFound");
			}
			else
			{
				// Once we have the bitmap, orientate it.
				bitmap = this.orientateBmp(bitmap, nOrientation);
				if (bitmap != null)
				{
					// Compress the bitmap to JPEG.
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					// The image is encoded at full quality first. The quality-20 encode below is
					// used only if Base64 encoding of this output runs out of memory.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
					
					// If encoding runs out of memory, retry at a lower quality.
                			String szBase64Pic;
					try
					{
						System.gc();
						// Base64 adds about a third, so a 3 MB JPEG becomes a 4 MB string. NO_WRAP
						// keeps the string on one line.
						szBase64Pic = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
					}
					catch (OutOfMemoryError e)
					{
						try
						{
							// Retry with a lower JPEG quality.
							System.gc();
							ByteArrayOutputStream output2 = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 20, output2);
							szBase64Pic = Base64.encodeToString(output2.toByteArray(), Base64.NO_WRAP);
						}
						catch (OutOfMemoryError e2)
						{
							// The picture could not be encoded; report it.
							CNativeFunctions.m_Callback.call1("onImgFailedToGetFromGallery", "OutOfMemory");
							return true;
						} // try/catch
					} // try/catch

					// Pass the encoded picture and its size back to Haxe.
					CNativeFunctions.m_Callback.call3("onImageGotFromGallery", szBase64Pic, bitmap.getWidth(), bitmap.getHeight());
				} // if
			} // if
		} // if

		// Returns true for every request code.
		return true;
	} // onActivityResult(int, int, Intent)

	public static boolean isKeyboardOpen()
	{
		return m_bSoftKeyboardShown;
	} // isKeyboardOpen()

	public static void setHaxeCB(HaxeObject callBack)
	{
		m_Callback = callBack;
	} // setHaxeCB() {setter, for the callback for haxe}

	@Override
	public void onPause()
	{
        	// Nothing happens here, not even hiding the keyboard, until a Haxe callback is
        	// registered.
        	if (m_Callback != null)
		{
            		if (m_bSoftKeyboardShown)
			{
                		InputMethodManager mgr = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                		mgr.hideSoftInputFromWindow(mainView.getWindowToken(), 0);
    		        	// Cleared here so that isKeyboardOpen reports false after a pause.
    		        	m_bSoftKeyboardShown = false;
		            } // if m_bSoftKeyboardShown

			m_Callback.call0("onPauseActivity");

			m_Callback.call0("onRemoveFocusFromTextFields");
        	} // if
    	} // onPause()

	@Override
    	public void onResume()
	{
        	if (m_Callback != null)
            		m_Callback.call0("onRemoveFocusFromTextFields");
    	} // onResume()

	@Override
	public void onStop()
	{
        	if (m_Callback != null)
            	m_Callback.call0("onRemoveFocusFromTextFields");
    	} // onStop()
	
	// Handle an IME key event the same way as a pause.
	@Override
	public void onKeyPreIme(int keyCode, KeyEvent event) 
	{
		onPause();
	} // onKeyPreIme(int, KeyEvent)
}
