/*
 * Reports service errors either as a plain checked exception or, through createSoapException, as a
 * SOAPFaultException whose fault string joins the reason, the cause's message and its full stack
 * trace. The SOAPFactory is created on first use and then reused. If building the fault itself
 * fails, that failure is returned rather than thrown, so callers always get an exception back.
 */
package at.draverel.esl.soap;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.ws.soap.SOAPFaultException;

public class ESLSoapException
    extends Exception {

    public static final String FAULT_CODE_CLIENT = "Client";
    public static final String FAULT_CODE_SERVER = "Server";
    public static final String FAULT_CODE_MUST = "MustUnderstand";
    public static final String FAULT_CODE_VERSION = "VersionMismatch";
    private static SOAPFactory soapFactory = null;

    public ESLSoapException(Exception exc) {
        // The cause's toString becomes the message, so the text starts with the cause's class
        // name.
        super(exc.toString(), exc);
    }


    public ESLSoapException(String message) {
        super(message);
    }


    public static Exception createSoapException(String reason, Exception exception,
                                                String faultCode) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            exception.printStackTrace(pw);
            SOAPFault fault =
                getSoapFactory().createFault(reason + exception.getMessage() + sw.toString(), new QName(faultCode));
            return new SOAPFaultException(fault);
        } catch (Exception exc) {
            return exc;
        }
    }


    private static SOAPFactory getSoapFactory() throws SOAPException {

        if (soapFactory == null) {
            soapFactory = SOAPFactory.newInstance();
        }

        return soapFactory;
    }
}
