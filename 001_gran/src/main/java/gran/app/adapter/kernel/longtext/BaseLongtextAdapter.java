/*
 * Stores text of any length as a chain of Longtext rows holding up to 2000 characters each. Every
 * operation uses its own session and transaction. The first row gets a fresh UUID, which is the
 * key returned to callers, and it has no reference. Later rows point at the first row and carry
 * their position as order. Reading loads the first row by key and appends the values of the rows
 * that reference it, sorted by order.
 */
package gran.app.adapter.kernel.longtext;

import gran.app.Config;
import gran.app.adapter.kernel.LongtextAdapter;
import gran.exception.GranException;
import gran.model.Longtext;
import gran.tools.Logger;

import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.id.UUIDHexGenerator;

public class BaseLongtextAdapter implements LongtextAdapter
{
    private static transient Logger log=new Logger("gran.app.adapter.kernel.longtext.BaseLongtextAdapter");
    
    public boolean init() {
        return true;
    }
    
    public String getDescription() {
        return "Base Longtext Kernel Adapter";
    }

    public String createLongtextImpl(String longText, String ret) throws GranException {
        log.call( "createLongtextImpl" );
        String masterkey=(String)new UUIDHexGenerator().generate(null,null);
        try {
            Session sess=Config.getInstance().getSessionFactory().openSession();
            try {
                Transaction trans=sess.beginTransaction();
                try {
                    // Example: 4500 characters gives size 2. The first row holds [0,2000), the
                    // loop writes order 1 with [2000,4000), and the last row, order 2, gets
                    // [4000,4500). When the length is an exact multiple of 2000, the last row
                    // holds an empty string. Text under 2000 characters, including empty text, is
                    // stored as one row.
                    int size=longText.length()/2000;
                    if ( size>=1 ) {
                        /** make many records */
                        Longtext first=new Longtext(masterkey,null,new Integer(0), longText.substring( 0, 2000 ) );
                        sess.save( first );
                        for ( int i=1; i<size; i++ ) {
                            final String value=longText.substring( i*2000, i*2000+2000 );
                            final Longtext l=new Longtext( (String)new UUIDHexGenerator().generate(null,null), first,new Integer( i ), value );
                            sess.save( l );
                        }
                        Longtext last=new Longtext( (String)new UUIDHexGenerator().generate(null,null), first,new Integer( size ), longText.substring( size*2000 ) );
                        sess.save( last );
                    } else
                        sess.save( new Longtext( masterkey, null, new Integer(0), longText ) );
                    // Flushing before commit makes insert failures surface inside this try, so
                    // they are rolled back.
                    sess.flush();
                } catch (final Exception ex) {
                    trans.rollback();
                    throw new GranException(ex);
                }
                trans.commit();
            } finally {
                sess.close();
            }
            // The key is returned only after commit and close have succeeded.
            return masterkey;
        } catch (final Exception e) {
            throw new GranException(e);
        }
    }
    
    public void removeLongtextImpl(String id) throws GranException {
        log.call("removeLongtextImpl");
        try {
            Session sess=Config.getInstance().getSessionFactory().openSession();
            try {
                Transaction trans=sess.beginTransaction();
                try {
                    // The row is loaded by id and then handed to delete.
                    sess.delete( sess.load( Longtext.class, id ) );
                    sess.flush();
                } catch (final Exception ex) {
                    trans.rollback();
                    throw new GranException(ex);
                }
                trans.commit();
            } finally {
                sess.close();
            }
        } catch (final Exception e) {
            // Only the message is carried over, so the original exception type is not kept.
            throw new GranException(e.getMessage());
        }
    }
    
    public String getLongtextImpl(final String id, String ret) throws GranException {
        log.call(new StringBuffer("getLongtextImpl(").append(id).append(')').toString());
        // A null id returns null without opening a session.
        if ( id==null ) return null;
        final StringBuffer retVal=new StringBuffer();
        try {
            Session sess=Config.getInstance().getSessionFactory().openSession();
            try {
                Transaction trans=sess.beginTransaction();
                try {
                    final Longtext ltext=(Longtext)sess.load(Longtext.class, id );
                    retVal.append( ltext.getValue() );
                    // The first row has order 0 and a null reference, so this query never returns
                    // it again. The query returns only the later pieces in position order.
                    final List list=sess.createQuery ("select l.value from l in class gran.model.Longtext where l.reference=? order by l.order").setString(0, id ).setCacheable( true ).list();
                    for ( final Iterator it=list.iterator(); it.hasNext(); )
                        retVal.append( it.next() );
                } catch (final Exception ex) {
                    trans.rollback();
                    throw new GranException(ex);
                }
                trans.commit();
            } finally {
                sess.close();
            }
        } catch (final Exception e) {
            throw new GranException(e.getMessage());
        }
        return retVal.toString();
    }
    
}
