/*
 * Reads license fields from JVM system properties, checks them against a digest-based signature,
 * and enforces a user limit and an expiry time. The expiry is derived from the database. When the
 * expiration day count is nonzero, the clock starts at the submit date of the 31st task that has a
 * submit date; otherwise a fixed far-future instant is kept. expireTestImpl reads the expiry
 * through the manager's cached getExpireDate rather than calling getExpireDateImpl directly, so
 * the task scan runs once per manager. init must run before anything else, because every other
 * method reads the fields it sets.
 */
package gran.app.adapter.kernel.license;

import gran.app.Config;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.LicenseAdapter;
import gran.exception.GranException;
import gran.exception.LicenseException;
import gran.exception.UserException;
import gran.model.Task;
import gran.tools.Logger;
import gran.tools.MD5;

import java.util.Date;
import java.util.Iterator;

import net.sf.hibernate.Session;

public class BaseLicenseAdapter implements LicenseAdapter
{
    private static transient Logger log=new Logger("gran.app.adapter.kernel.license.BaseLicenseAdapter");
    private String product,licensee,signature,type;
    private Integer expiration,units;
    
    public boolean init() {
        product=System.getProperty("vallalio.license.product");
        // Both numeric properties are parsed as decimal integers, so a missing or non-numeric
        // value makes init throw NumberFormatException instead of returning false.
        expiration=new Integer( System.getProperty("vallalio.license.expiration") );
        licensee=System.getProperty("vallalio.license.licensee");
        units=new Integer( System.getProperty("vallalio.license.units") );
        signature=System.getProperty("vallalio.license.signature");
        type=System.getProperty("vallalio.license.type");
        log.debug( new StringBuffer("Product:").append(product).toString() );
        log.debug( new StringBuffer("Expiration:").append(expiration).toString() );
        log.debug( new StringBuffer("Type:").append(type).toString() );
        log.debug( new StringBuffer("Licensee:").append(licensee).toString() );
        log.debug( new StringBuffer("Units:").append(units).toString() );
        return true;
    }

    public String getDescription() {
        return "Base License Kernel Adapter";
    }
    
        
    /**
     * Tasks are read in ascending submit order and the first 30 are only counted. The 31st sets
     * the result and stops the scan. With fewer than 31 dated tasks, or with expiration zero, the
     * default constant is returned unchanged.
     */
    public long getExpireDateImpl() throws GranException {
        /// 2033 year
        long expireDate=2000000000000L;
        try {
            Session sess=Config.getInstance().getSessionFactory().openSession();
            try {
                if ( expiration.intValue()!=0 ) {
                    int taskCount=0;
                    // iterate fetches lazily, so the break below stops reading once the 31st task
                    // is reached.
                    Iterator i=sess.iterate("from gran.model.Task task where task.submitdate is not null order by task.submitdate asc");
                    while ( i.hasNext() ) {
                        Task task=(Task)i.next();
                        if ( taskCount==30 ) {
                            /// the trial period counts from the submit date of the 31st task
                            log.debug( new StringBuffer("Submit date = ").append(task.getSubmitdate()).append(" expire date = ").append(new Date( expireDate )).toString() );
                            // The L suffixes keep the arithmetic in long. For example, 30 days is
                            // 30*24*60*60*1000 = 2,592,000,000 ms, which already exceeds the int
                            // range.
                            expireDate=task.getSubmitdate().getTime() + expiration.longValue()*24L*60L*60L*1000L;
                            break;
                        } else
                            taskCount++;
                    }
                }
            } catch (Exception ex) {
                throw new GranException(ex);
            } finally {
                sess.close();
            }
        } catch (GranException e) { throw e;
        } catch (Exception e) { throw new GranException(e); }
        log.debug( new StringBuffer("Your license will expire ").append( new Date( expireDate ) ).toString() );
        return expireDate;
    }
    
    /**
     * Checks run in a fixed order: signature, then presence of expiration, then user count against
     * units, then the expiry time. The first failure throws. UserException passes through
     * unchanged, and any other exception is wrapped in GranException.
     */
    public void expireTestImpl() throws GranException {
        try {
            Session sess=Config.getInstance().getSessionFactory().openSession();
            try {
                // The signature is recomputed from the loaded fields and compared with the stored
                // property. A null stored signature also fails here, because equals returns false.
                if ( !getSignature().equals( signature ) ) throw new LicenseException("Invalid license 1");
                if ( expiration==null ) throw new LicenseException("Invalid license 2");
                /// checking units
                Integer userCount=(Integer)sess.createQuery("select count(u.id) from u in class gran.model.User").setCacheable( true ).list().get( 0 );
                log.assertVal( userCount!=null, "Error condition 2, please contact support" );
                if ( userCount==null || units==null ) throw new LicenseException("License error, database error");
                int ucnt=userCount.intValue();
                /// zero units means an unlimited number of users
                if ( (units.intValue()!=0) && (ucnt>units.intValue())) throw new LicenseException(new StringBuffer("Sorry, but only ").append( units ).append(" users licensed.").toString());
                // This goes through the manager, so the expiry is computed on the first check and
                // reused by later ones.
                long exp=AdapterManager.getInstance().getLicenseAdapterManager().getExpireDate();
                if ( exp<System.currentTimeMillis() ) throw new LicenseException("Your license has been already expired");
            } catch (UserException ex) { throw ex;
            } catch (Exception ex) {
                throw new GranException(ex);
            } finally {
                sess.close();
            }
        } catch (GranException e) { throw e;
        } catch (Exception e) { throw new GranException(e); }
    }
    
    /**
     * Two digests cover different field subsets: expiration with licensee, and type, licensee and
     * units. A third digest joins them with a separator constant, and a fixed prefix is added.
     * Changing any of the four fields changes the result, and a null field is appended as the text
     * "null".
     */
    private final String getSignature() throws GranException {
        try {
            String code1=MD5.encode(new StringBuffer("SIGN1").append("LICENSE_SALT_1").append(expiration).append(licensee).toString());
            String code2=MD5.encode(new StringBuffer("SIGN2").append(type).append(licensee).append(units).toString());
            String code3=MD5.encode(new StringBuffer().append(code1).append("LICENSE_SALT_2").append(code2).toString());
            String signature=new StringBuffer("TSL780527-").append(code3).toString();
            return signature;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }
    
    public String getVersionImpl() {
        return "VallaLio 3.0.6";
    }
    
    /**
     * The version text is fetched back through the manager. Type names are matched exactly and
     * case-sensitively. NONCOMMERCE shows the user count only when units is nonzero. GLOBAL, SITE
     * and COMMERCE produce the same text, and any other type throws GranException.
     */
    public String getVersionDescriptionImpl() throws GranException {
        String currentProduct=AdapterManager.getInstance().getLicenseAdapterManager().getVersion();
        if (type.equals("HOSTED")) return new StringBuffer().append( currentProduct ).append(". Hosted License").toString(); else if (type.equals("EVAL")) return new StringBuffer().append( currentProduct ).append(". Evaluation License (").append(expiration).append("-Day Trial), ").append(units).append(" users allowed. <a target=_new href=\"http://www.vendor.example/products-epricing.html\">Purchase today!</a>").toString(); else if (type.equals("NONCOMMERCE")) { if (units.intValue()!=0) return new StringBuffer().append( currentProduct ).append(", licensed to ").append(licensee).append(" (NON-COMMERCIAL license), ").append(units).append(" users allowed").toString(); else return new StringBuffer().append( currentProduct ).append(", licensed to ").append(licensee).append(" (NON-COMMERCIAL license)").toString();
        } else if (type.equals("GLOBAL") || type.equals("SITE") || type.equals("COMMERCE")) return new StringBuffer().append( currentProduct ).append(", licensed to ").append(licensee).append(", global license").toString(); else throw new GranException("Unknown license type");
    }
}
