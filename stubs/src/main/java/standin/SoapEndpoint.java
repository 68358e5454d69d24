// Part of the portal server stand-in (see PortalServer): the SOAP 1.1 endpoint that stands in for
// the portal's web service. Dispatches on the local name of the Body's element, reads parameters
// by name (i:null or a missing element reads as null) and answers one <opResponse> holding the
// operation's <return>.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class SoapEndpoint implements HttpHandler {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final Portal portal;

    SoapEndpoint(Portal portal) {
        this.portal = portal;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                PortalServer.send(ex, 405, "text/plain", "POST a SOAP 1.1 envelope".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Element op;
            try (InputStream in = ex.getRequestBody()) {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                f.setExpandEntityReferences(false);
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Document doc = f.newDocumentBuilder().parse(in);
                Element body = firstChild(doc.getDocumentElement(), "Body");
                op = body == null ? null : firstChild(body, null);
            }
            if (op == null) {
                fault(ex, "no operation in the Body");
                return;
            }
            String name = op.getLocalName();
            Map<String, String> params = new LinkedHashMap<String, String>();
            for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    params.put(n.getLocalName(), isNull((Element) n) ? null : n.getTextContent());
                }
            }
            Object ret = portal.call(name, params);
            if (ret == null) {
                fault(ex, "unknown operation " + name);
                return;
            }
            El retEl = ret instanceof El ? (El) ret : El.text("return", ret);
            String ns = op.getNamespaceURI() == null ? "" : op.getNamespaceURI();
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            b.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
            b.append("<ns:").append(name).append("Response xmlns:ns=\"").append(El.escape(ns)).append("\">");
            retEl.write(b);
            b.append("</ns:").append(name).append("Response></soap:Body></soap:Envelope>");
            PortalServer.send(ex, 200, "text/xml; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            fault(ex, String.valueOf(e));
        }
    }

    private static boolean isNull(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            String local = a.getLocalName() == null ? a.getNodeName() : a.getLocalName();
            if ((local.equals("null") || local.equals("nil")) && "true".equals(a.getNodeValue())) {
                return true;
            }
        }
        return false;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static void fault(HttpExchange ex, String why) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                + El.escape(why) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        PortalServer.send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }
}
