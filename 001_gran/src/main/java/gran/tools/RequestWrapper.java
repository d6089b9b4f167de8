package gran.tools;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives the request parameters decoded in the application's encoding. The container decodes
 * them as ISO-8859-1 unless the request names its own encoding; their bytes are decoded again in
 * the given encoding.
 */
public class RequestWrapper {

    private final HttpServletRequest request;
    private final Charset encoding;

    /**
     * A null encoding leaves the parameters as the container decoded them.
     */
    public RequestWrapper(final HttpServletRequest request, final String encoding) {
        this.request=request;
        this.encoding=encoding==null ? null : Charset.forName(encoding);
    }

    /**
     * A missing parameter gives null. A value whose bytes are no valid text in the encoding is
     * returned as the container decoded it, so a value the container already read right is not
     * spoilt.
     */
    public String getParameter(final String name) {
        final String value=request.getParameter(name);
        if ( value==null || encoding==null ) return value;
        final String used=request.getCharacterEncoding();
        final Charset source=used==null ? StandardCharsets.ISO_8859_1 : Charset.forName(used);
        if ( source.equals(encoding) ) return value;
        try {
            final CharsetEncoder enc=source.newEncoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
            final ByteBuffer bytes=enc.encode(CharBuffer.wrap(value));
            return encoding.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(bytes).toString();
        } catch (final CharacterCodingException e) {
            return value;
        }
    }

}
