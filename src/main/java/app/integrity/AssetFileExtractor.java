/*
 * Extraction runs once in the constructor, and its outcome is fixed in path; getPath only returns
 * it. Every failure ends as a null path: an old file that cannot be deleted, an asset that cannot
 * be opened, a digest mismatch or any thrown exception. Callers must therefore treat null from
 * getPath as a failed extraction.
 */
package app.integrity;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Copies a bundled asset into the app's files directory and keeps its path
 * only when the copied content matches the expected digest.
 */
@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused", "FieldCanBeLocal"})
public class AssetFileExtractor
{
    public static final String ASSET_NAME = StringDecoder.decode("9C7AC2151F7C");
    public static final String FILE_NAME = StringDecoder.xorToText(StringDecoder.hexToBytes("9C78CC"));
    public static final String EXPECTED_DIGEST = StringDecoder.xorToText(StringDecoder.hexToBytes("8D6DF632345D2E995287F46D898328ED00BABBAB94AD3F81F45C7D3DA7583F3D9877D851372C74F76EA7C535"));

    public final String path;

    public AssetFileExtractor(Context context)
    {
        String result;
        try {
            result = extractAsset(context);
        } catch (Exception e) {
            result = null;
        }
        path = result;
    }

    public String getPath()
    {
        return path;
    }

    public final String extractAsset(Context context)
    {
        File dest = new File(context.getFilesDir(), StringDecoder.decode("9C78CC"));
        // Any existing copy is removed first so the stream writes a fresh file; if removal fails
        // the method gives up with null.
        if (dest.exists() && !dest.delete()) {
            return null;
        }

        try (InputStream in = context.getAssets().open(StringDecoder.xorToText(StringDecoder.hexToBytes("9C7AC2151F7C")));
             FileOutputStream out = new FileOutputStream(dest)) {

            byte[] digest = copyAndDigest(in, out);
            String computed = Base64.encodeToString(digest, Base64.NO_WRAP);

            // The comparison is on Base64 text encoded with NO_WRAP, so the computed string holds
            // no line breaks.
            if (!StringDecoder.xorToText(StringDecoder.hexToBytes("8D6DF632345D2E995287F46D898328ED00BABBAB94AD3F81F45C7D3DA7583F3D9877D851372C74F76EA7C535")).equals(computed)) {
                return null;
            }

            out.flush();
            return dest.getAbsolutePath();

        } catch (Exception ex) {
            return null;
        }
    }

    // Reads up to 8192 bytes at a time and feeds each slice to both the output and the digest, so
    // the hash matches the written content byte for byte. The loop ends when read returns -1 at
    // end of stream. An empty asset yields the digest of no input.
    public final byte[] copyAndDigest(InputStream in, OutputStream out) throws IOException, NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance(StringDecoder.decode("BB53EF4B482A6D"));
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
            md.update(buffer, 0, read);
        }
        return md.digest();
    }

}
