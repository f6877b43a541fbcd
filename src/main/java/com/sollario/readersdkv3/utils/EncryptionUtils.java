/*
 * Builds image request URLs and turns identifier strings into PDF passwords and decryption key
 * bytes. Identifiers go through generateKey and getDecryptionKey, which uses hexStringToByteArray,
 * and the resulting bytes feed decryptAES; isValidImage checks whether data starts with a PNG or
 * JPEG signature. The two base URLs are read from application resources once, when the class
 * loads, so they stay null if V3_Application has not been created by then. Almost every method
 * catches its own exceptions, prints them, and returns null, false or the input unchanged.
 */
package com.sollario.readersdkv3.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.pdftron.pdf.PDFDoc;
import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.core.V3_Application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

	/**
	 * Query parameter names that getImageURL reads from the caller's map and writes to the URL
	 * under the same names.
	 */
	public class ImageURL
	{
		public static final String IMAGE_URL_EID = "eid";
		public static final String IMAGE_URL_PBID = "pbid";
		public static final String IMAGE_URL_WIDTH = "w";
		public static final String IMAGE_URL_HEIGHT = "h";
		public static final String IMAGE_URL_PNUM = "pnum";
		public static final String IMAGE_URL_TODAY = "today";
		public static final String IMAGE_URL_DECRYPTION_KEY = "decryptionKey";
	}
	
	public static final String IV_KEY = "00000000000000000000000000000000";
    public static final String GET_IMAGE_BASE_URL = V3_Application.getInstance() != null ? V3_Application.getInstance().getString(R.string.v3_urls_image) : null;
    public static final String GET_ENCRYPTED_IMAGE_BASE_URL = V3_Application.getInstance() != null ? V3_Application.getInstance().getString(R.string.v3_urls_encryptedImage) : null;
	
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	/** Extracts Page GUID from PDF Url */
	public static String getPageGuidFromUri(String uri) 
	{ 
		String pageGUID = null;
		try 
		{
			int slash = uri.lastIndexOf("/");
			
			// For a path that does not start with "http", this takes the 36 characters just before
			// the last slash. For example, ".../pdf/<36-char guid>/3.pdf" yields the guid. A null
			// uri or a failing substring is caught, and the method returns null.
			pageGUID = uri.substring(uri.startsWith("http") ? uri.length() : slash-36, slash);
		} 
		catch(Exception e)
		{e.printStackTrace();}
		
		return pageGUID;
	}
	
	/** Extracts Page GUID from PDF Url and Converts to PDFDoc password */
	public static void setPdfPasswordFromUri(PDFDoc doc, String uri) 
	{ 
		try 
		{	
			String password = getPageGuidFromUri(uri);
			setPdfPassword(doc, password);
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
	
	/** Converts guid to PDFDoc password */
	public static void setPdfPassword(PDFDoc doc, String password) 
	{ 
		try 
		{	
			// Unencrypted documents and null or empty passwords are skipped, so the document is
			// left unchanged.
			if(doc.isEncrypted() && !TextUtils.isEmpty(password))
			{
				doc.initStdSecurityHandler(password); 
			}
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
	
	/** Returns image URL with default values */
	public static String getImageURL()
	{
		return getImageURL(false);
	}
	
	/** Returns image URL with default values */
	public static String getImageURL(boolean isEncrypted)
	{
		return getImageURL(isEncrypted, null);
	}
	
	/** Returns image URL with custom values */
	public static String getImageURL(boolean isEncrypted, Map<String,String> urlParams)
	{
		// Stays null if building fails, for example when the chosen base URL is null because the
		// application was not yet created at class load.
		String imageUrl = null;
		
		try 
		{
			Uri.Builder builder = null;
			if(!isEncrypted)
			{
				builder = Uri.parse(GET_IMAGE_BASE_URL).buildUpon();
			}
			else
			{
				builder = Uri.parse(GET_ENCRYPTED_IMAGE_BASE_URL).buildUpon();
			}
			
			// Parameters are appended in the fixed order eid, pbid, w, h, today, pnum, and null or
			// empty values are skipped. For example, {eid:"X", w:"300"} gives base?eid=X&w=300.
			// Other map keys, including decryptionKey, are never added.
			if(urlParams != null)
			{
				String eid = urlParams.get(ImageURL.IMAGE_URL_EID);
				if(!TextUtils.isEmpty(eid))
				{
					builder.appendQueryParameter(ImageURL.IMAGE_URL_EID, eid);
				}
				
				String pbid = urlParams.get(ImageURL.IMAGE_URL_PBID);
				if(!TextUtils.isEmpty(pbid))
				{
					builder.appendQueryParameter(ImageURL.IMAGE_URL_PBID, pbid);
				}
				
				String w = urlParams.get(ImageURL.IMAGE_URL_WIDTH);
				if(!TextUtils.isEmpty(w))
				{
					builder.appendQueryParameter(ImageURL.IMAGE_URL_WIDTH, w);
				}
				
				
				String h = urlParams.get(ImageURL.IMAGE_URL_HEIGHT);
				if(!TextUtils.isEmpty(h))
				{
					builder.appendQueryParameter(ImageURL.IMAGE_URL_HEIGHT, h);
				}
				
				
				String today = urlParams.get(ImageURL.IMAGE_URL_TODAY);
				if(!TextUtils.isEmpty(today))
				{
					builder.appendQueryParameter(ImageURL.IMAGE_URL_TODAY, today);
				}
								
				String pnum = urlParams.get(ImageURL.IMAGE_URL_PNUM);
				if(!TextUtils.isEmpty(pnum))
				{
					builder.appendQueryParameter(ImageURL.IMAGE_URL_PNUM, pnum);
				}
			}
			
			imageUrl = builder.build().toString();
		}
		catch(Exception e)
		{e.printStackTrace();}
		
		return imageUrl;
	}
	
	/* ============ [ DECRYPTION METHODS ] ================ */
	
	/** Returns the base decryption key/mask, performs operations required to generate usable decryption key/mask combo/xor */
	public static byte[] getDecryptionKey(String encryption)
	{
		return getDecryptionKey(encryption, null);
	}
	
	/** Returns the base decryption key/mask, performs operations required to generate usable decryption key/mask combo/xor */
	public static byte[] getDecryptionKey(String encryption, String mask)
	{
		byte[] encryptionBytes = null;
		
		try
		{ 
			if(!TextUtils.isEmpty(encryption))
			{
				// Dashes are removed so GUID-style text decodes as plain hex. Null or empty input
				// returns null.
				encryptionBytes  = hexStringToByteArray(encryption.replace("-", ""));
				
				byte[] tempXOR =  new byte[encryptionBytes.length];
				// Each key byte is XORed with the mask byte at the same index. For example, 0x0F ^
				// 0xFF = 0xF0. A mask with fewer bytes than the key throws, and the catch returns
				// null. Extra mask bytes are ignored.
				if(!TextUtils.isEmpty(mask))
				{
					//XOR the encryption and mask values
					byte[] maskBytes  = hexStringToByteArray(mask.replace("-", ""));
					
					for (int i = 0; i < tempXOR.length; ++i) 
					{
						 tempXOR[i] = (byte) (encryptionBytes[i] ^ maskBytes[i]);
					}
					
					encryptionBytes = tempXOR;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			encryptionBytes = null;
		}
		
		return encryptionBytes;
	}
	
	/**Method is used to generate key or mask from appIdentity*/
	public static String generateKey(String appId)
	{
		try
		{ 
			// Expects 32 hex digits after lowercasing and removing dashes. A shorter id makes a
			// substring call throw, and the method then returns appId unchanged.
			String id = appId.toLowerCase().replace("-", "");
		
			//Key Generation Logic
			String key = "";
			// Rearranges slices of the id into 8-4-4-4-12 groups. For example, id
			// 0123456789abcdef0123456789abcdef becomes abcd4567-0189-67ef-2345-ef012389abcd. The
			// output can be passed back into getDecryptionKey as a key or mask.
			key += id.substring(id.offsetByCodePoints(0, 10), id.offsetByCodePoints(0, 14));
			key += id.substring(id.offsetByCodePoints(0, 20), id.offsetByCodePoints(0, 24))+"-";
			key += id.substring(id.offsetByCodePoints(0, 0), id.offsetByCodePoints(0, 2));
			key += id.substring(id.offsetByCodePoints(0, 8), id.offsetByCodePoints(0, 10)) + "-";
			key += id.substring(id.offsetByCodePoints(0, 6), id.offsetByCodePoints(0, 8));
			key += id.substring(id.offsetByCodePoints(0, 30), id.offsetByCodePoints(0, 32)) + "-";
			key += id.substring(id.offsetByCodePoints(0, 2), id.offsetByCodePoints(0, 6)) + "-";
			key += id.substring(id.offsetByCodePoints(0, 14), id.offsetByCodePoints(0, 20));
			key += id.substring(id.offsetByCodePoints(0, 24), id.offsetByCodePoints(0, 30));
		
			return key;
		}
		catch(Exception e)
		{e.printStackTrace();}
		
		return appId;
	}
	
	/** Returns a byte array from a given hex string format text */
	public static byte[] hexStringToByteArray(String s) 
	{
		int len = s.length();
		byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        // The high digit is shifted left by four and the low digit is added. For example, "1A"
	        // gives (1<<4)+10 = 26. An odd-length string throws here, and this method does not
	        // catch it.
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
	/** Returns hex string from byte array */
	public static String byteArrayToHexString(byte[] bytes)
	{
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) 
		{
			// Masking with 0xFF makes negative bytes 0-255 before they are split into nibbles. For
			// example, byte -1 gives "FF". The output is uppercase hex, which hexStringToByteArray
			// reads back.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
	
	 /** Reads a file into a byte array */
	  public static byte[] fileToByteArray(File file)
	  {
		byte[] byteData = null;  
		if(file != null)  
		{
		  FileInputStream oFis = null;
		  try
		  {
		    // The buffer is sized from file.length() and filled by one read call. A null file or
		    // any exception gives null, and the stream is closed in every case.
		    byteData = new byte[(int) file.length()];
		    oFis = new FileInputStream(file);
		    oFis.read(byteData);
		  }
		  catch(Exception e)
		  {
		    e.printStackTrace();
		    byteData = null;
		  }
		  finally
		  {
		    if(oFis != null)
		    {
		      try { oFis.close(); } catch(IOException e) {e.printStackTrace();}
		    }
		  }
		}
		  
		return byteData;
	  }
	  
	  /** Decrypt encrypted data using an AES secret key */ 
		public static byte[] decryptAES(SecretKey key, IvParameterSpec iv, byte[] encryptedData) 
		{
			try 
			{
				// The key is re-wrapped from its encoded bytes so that any SecretKey is used as an
				// AES key. Any failure, including a padding name the provider does not support,
				// returns null.
				SecretKeySpec aesKey = new SecretKeySpec(key.getEncoded(), "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/ZeroBytePadding");
				cipher.init(Cipher.DECRYPT_MODE, aesKey, iv);
				return cipher.doFinal(encryptedData);

			} 
			catch (Exception e) 
			{e.printStackTrace();}
			return null;
		}
		
		/** Method checks if byte[] starts with a PNG or JPEG signature */
	  	public static boolean isValidImage(byte[] array)
	  	{
	   		boolean flag = false;
	   		try
	   		{
		   		if (isValidImageFormat(array, MAGIC_PNG) || isValidImageFormat(array, MAGIC_JPEG))
		    	{
		   			flag = true;
		    	}
		    
	   		}
	   		catch(Exception e)
	   		{e.printStackTrace();}
	   		
	   		return flag;
		}

	  	private static boolean isValidImageFormat(byte[] array, int[] magic) throws IOException 
	  	{
			boolean flag = true;
			// Compares the leading bytes one by one against the signature. An array shorter than
			// the signature reads -1, which never matches, so it returns false. A null array
			// throws from the constructor, and isValidImage catches that and returns false.
			ByteArrayInputStream oByteArrayInputStream = new ByteArrayInputStream(array);
			try
			{
				for (int i = 0; i < magic.length; i++) 
				{
					if (oByteArrayInputStream.read() != magic[i]) 
					{
						flag = false;
						break;
					}
				}
			}
			catch(Exception e)
			{e.printStackTrace();}
			finally 
			{oByteArrayInputStream.close();}
			
			return flag;
		}
	  	
	private static final int[] MAGIC_PNG = 
	{
		137, 80, 78, 71, 13, 10, 26, 10
	};
	private static final int[] MAGIC_JPEG = 
	{
		255, 216, 255, 224
	};
}
