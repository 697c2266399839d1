/*
 * Receives a SOAP request, prints it to standard output, reads the text of the name element inside
 * the first customer element of the body, and replies with a new SOAP message whose body holds a
 * single login element carrying that text plus "1234". onMessage drives the flow by calling
 * extractCustomerName and then createNewLoginMessage. Both helpers build element names from the
 * same prefix and namespace fields, so the reply uses the namespace the request is searched in.
 * Any failure is printed to standard error and yields a null reply.
 */
package webservices;

import java.util.Iterator;

import javax.xml.messaging.JAXMServlet;
import javax.xml.messaging.ReqRespListener;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class JAXMJobService extends JAXMServlet implements ReqRespListener {

    private final String ACME_COMMERCE_URI = "http://acme.com/commerce";
    private final String ACME_PREFIX = "acme";

    /**
     * The request is written out before it is parsed, so a malformed request is still printed
     * before the error is reported and null is returned.
     */
    public SOAPMessage onMessage(SOAPMessage message) {
        try {
            System.out.println
                ("onMessage() called in JAXMJobService, message:\n");
            message.writeTo(System.out);
            System.out.println("");
            String customerName = extractCustomerName(message);
            return createNewLoginMessage(customerName);
        } catch (Exception e) {
            System.err.println("Error in processing or "
                + "replying to a message: " + e);
        }
        return null;
    }

    private SOAPMessage
    createNewLoginMessage(String customerName) throws SOAPException {
        MessageFactory messageFactory =
            MessageFactory.newInstance();
        SOAPMessage message =
            messageFactory.createMessage();

        // Obtain the message envelope to create content
        SOAPEnvelope envelope =
            message.getSOAPPart().getEnvelope();

        // Create element <acme:login>
        Name elementName =
            envelope.createName("login",
                ACME_PREFIX, ACME_COMMERCE_URI);
        SOAPBodyElement loginElement =
            envelope.getBody().addBodyElement(elementName);

        // Add the text node to this element so message
        // shows "<acme:login>customer_name1234</acme:login>",
        // where customer_name has the correct value.
        loginElement.addTextNode(customerName + "1234");

        return message;
    }

    private String
    extractCustomerName(SOAPMessage message)
            throws SOAPException {

        // This default never reaches the caller, because each branch below either overwrites it or
        // throws.
        String customerName = "unknown";

        // Obtain the message envelope and body to 
        // parse content.
        SOAPEnvelope envelope =
            message.getSOAPPart().getEnvelope();
        SOAPBody body = envelope.getBody();

        // Find the <acme:customer> element's <acme:name>
        Iterator customers =
            body.getChildElements(
                envelope.createName
                    ("customer",
                    ACME_PREFIX,
                    ACME_COMMERCE_URI));

        // Only the first customer element is examined, and only its first name child; any further
        // customers are ignored. A missing customer or name throws SOAPException, which onMessage
        // catches.
        if (customers.hasNext()) {
            Name elementName = envelope.createName(
                "name", ACME_PREFIX, ACME_COMMERCE_URI);
            Iterator nameChildren =
                ((SOAPBodyElement)customers.next()).
                    getChildElements(elementName);

            if (nameChildren.hasNext()) {
                SOAPElement name =
                    (SOAPElement)nameChildren.next();
                // For example, a name element holding "Smith" leads to a reply whose login element
                // holds "Smith1234".
                customerName = name.getValue();
                System.out.println
                    ("Got order from " + customerName);
            } else {
                throw new SOAPException
                    ("name SOAPElement is missing "
                    + "from customer element");
            }
        } else {
            throw new SOAPException(
                "customer SOAPElement is missing from SOAP body");
        }
        return customerName;
    }
}
