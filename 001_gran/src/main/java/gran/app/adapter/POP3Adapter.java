package gran.app.adapter;

import gran.exception.GranException;

import javax.mail.internet.MimeMessage;

/**
 * Handles a message read from the POP3 box. POP3AdapterManager calls each adapter in turn,
 * passing on whether an earlier one has processed the message.
 */
public interface POP3Adapter {

    /**
     * False when the adapter cannot work and is to be left out.
     */
    public boolean init();

    public String getDescription();

    /**
     * True when the message is processed, by this adapter or, as res says, an earlier one.
     */
    public boolean processImpl(MimeMessage currentMessage, boolean res) throws GranException;

}
