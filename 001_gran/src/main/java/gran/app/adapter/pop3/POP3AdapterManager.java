package gran.app.adapter.pop3;

import gran.app.adapter.POP3Adapter;
import gran.exception.GranException;

import java.util.ArrayList;
import java.util.Iterator;

import javax.mail.internet.MimeMessage;

public class POP3AdapterManager {
    private final ArrayList adapters;

    /**
     * Runs the adapters in list order, each told whether an earlier one has processed the
     * message; true when one has, and the message may be deleted from the box.
     */
    public boolean process(MimeMessage message) throws GranException {
        boolean res = false;
        for (Iterator iter = adapters.iterator(); iter.hasNext();)
            res = ((POP3Adapter) iter.next()).processImpl(message, res);
        return res;
    }

    public POP3AdapterManager(ArrayList adapters) {
        this.adapters = adapters;
    }
}
