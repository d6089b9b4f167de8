package gran.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as text.
 */
public class MD5 {

    /**
     * The lower-case hex MD5 digest of the UTF-8 bytes of the text, 32 characters long.
     */
    public static String encode(final String text) {
        final byte[] digest;
        try {
            digest=MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (final NoSuchAlgorithmException e) {
            // every Java platform is required to provide MD5
            throw new IllegalStateException(e);
        }
        final StringBuffer ret=new StringBuffer(32);
        for ( int i=0; i<digest.length; i++ ) {
            ret.append(Character.forDigit((digest[i]>>4)&0xf, 16));
            ret.append(Character.forDigit(digest[i]&0xf, 16));
        }
        return ret.toString();
    }

}
