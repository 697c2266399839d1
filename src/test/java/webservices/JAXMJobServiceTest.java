/*
 * Starts an embedded Jetty serving the webapp once for the class, then posts SOAP requests to its
 * jobservice path and checks the replies. The send helper builds each request, calls the service
 * synchronously and closes the connection. The tests expect a customer name to come back as a
 * login with "1234" appended, and a request lacking a customer or name to get a null reply.
 */
package webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Deploys src/main/webapp in an embedded Jetty, as the container does, and posts SOAP requests.
 */
public class JAXMJobServiceTest {

    private static final String URI = "http://acme.com/commerce";
    private static Server server;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server();
        // No port is set, so Jetty binds a free port, which avoids clashes between test runs.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        server.addConnector(connector);
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        // The URL is built only after start, because the bound port is known only then; the
        // context root "/" puts the service at /jobservice.
        url = "http://localhost:" + connector.getLocalPort() + "/jobservice";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    // Builds a request whose body holds <acme:customer>, with <acme:name> when name is given.
    private static SOAPMessage send(boolean customer, String name) throws Exception {
        SOAPMessage request = MessageFactory.newInstance().createMessage();
        SOAPEnvelope envelope = request.getSOAPPart().getEnvelope();
        if (customer) {
            SOAPElement element = envelope.getBody().addBodyElement(
                envelope.createName("customer", "acme", URI));
            if (name != null) {
                element.addChildElement("name", "acme", URI).addTextNode(name);
            }
        }
        SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
        // Closing in finally releases the connection even when the call throws.
        try {
            return connection.call(request, url);
        } finally {
            connection.close();
        }
    }

    @Test
    public void customerNameComesBackAsLogin() throws Exception {
        SOAPMessage reply = send(true, "Zoe");
        SOAPEnvelope envelope = reply.getSOAPPart().getEnvelope();
        // If the reply holds no login element, next() throws and the test fails.
        SOAPElement login = (SOAPElement) envelope.getBody().getChildElements(
            envelope.createName("login", "acme", URI)).next();
        assertEquals("Zoe1234", login.getValue());
    }

    @Test
    public void requestWithoutCustomerOrNameGetsNoReply() throws Exception {
        // Covers both null-reply cases: an empty body, and a customer without a name.
        assertNull(send(false, null));
        assertNull(send(true, null));
    }
}
