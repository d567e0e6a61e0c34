/*
 * Static helpers that resolve MIME types for URIs and URL strings, read files bundled in the app's
 * assets as a bitmap or as text, and append three query parameters to a base URL. Each method
 * works on its own arguments and keeps no state between calls.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * MimeTypeMap pulls the extension from the URI's full string form, so the result can be empty
     * when the path has no extension.
     */
    private static String getFileExtension(Uri param) {
        String fullPath = param.toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(fullPath);
        return extension;
    }

    /**
     * Content URIs are resolved by the ContentResolver, which can return null for an unknown type.
     * Any other scheme falls back to the extension lookup, lowercased so an extension such as JPG
     * matches the lowercase jpg entry.
     */
    public static String getMimeType(ContentResolver mContentResolver, Uri uri) {
        final String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            mimeType = mContentResolver.getType(uri);
        } else {
            String fileExtension = getFileExtension(uri);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Returns null when no extension is found or no type is known for it.
     */
    public static String getMimeTypeFromUrl(String url) {
        String type = null;
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (fileExtension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        }
        return type;
    }

    /**
     * Returns null when the asset can't be opened or BitmapFactory can't decode it. The finally
     * block closes the stream whether or not decoding succeeded.
     */
    public static Bitmap loadBitmapFromAssets(Context context, String assetName) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = context.getAssets().open(assetName);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return bitmap;
    }

    /**
     * Sizes the buffer from available(), fills it with a single read and decodes the bytes as
     * UTF-8. An IOException is printed and yields null.
     */
    public static String readAssetAsString(Context context, String assetName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parameters are appended in the order Token, CompanyCode, NodeId, after any query the base
     * URL already has, and the builder percent-encodes each value.
     */
    public static Uri buildUrlWithParams(String url,String token,String companyCode,String nodeId) {
        String baseUrl = url;
        Uri uri = Uri.parse(baseUrl)
                .buildUpon()
                .appendQueryParameter("Token", token)
                .appendQueryParameter("CompanyCode", companyCode)
                .appendQueryParameter("NodeId", nodeId)
                .build();
        return uri;
    }
}
