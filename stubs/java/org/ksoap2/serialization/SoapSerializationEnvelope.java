// Stand-in for ksoap2-android: SoapSerializationEnvelope (writes the request envelope as XML and reads
// the reply: the first body element becomes a SoapObject, or a SoapFault for a Fault).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Children of the reply element: none gives null, one gives that child, more give a Vector of
     * all of them (SoapPrimitive for text-only children, SoapObject otherwise, null for nil).
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        if (response.getPropertyCount() == 0) {
            return null;
        }
        if (response.getPropertyCount() == 1) {
            return response.getProperty(0);
        }
        Vector<Object> all = new Vector<>();
        for (int i = 0; i < response.getPropertyCount(); i++) {
            all.add(response.getProperty(i));
        }
        return all;
    }

    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(env).append("\" xmlns:i=\"").append(XSI).append("\"><v:Header /><v:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject body = (SoapObject) bodyOut;
            writeElement(xml, body.getNamespace(), body.getName(), body, null, null, new int[1]);
        }
        return xml.append("</v:Body></v:Envelope>").toString();
    }

    /** A child in its parent's namespace reuses the parent's prefix; another gets a new n0, n1, ... */
    private void writeElement(StringBuilder xml, String namespace, String name, Object value,
                              String parentNs, String parentPrefix, int[] counter) {
        String tag = name;
        String declaration = "";
        String prefix = null;
        if (namespace != null && !namespace.isEmpty()) {
            prefix = namespace.equals(parentNs) ? parentPrefix : "n" + counter[0]++;
            tag = prefix + ":" + name;
            if (!namespace.equals(parentNs)) {
                declaration = " xmlns:" + prefix + "=\"" + escape(namespace) + "\"";
            }
        }
        xml.append('<').append(tag).append(declaration);
        if (value == null) {
            xml.append(" i:nil=\"true\" />");
            return;
        }
        xml.append('>');
        if (value instanceof SoapObject) {
            SoapObject object = (SoapObject) value;
            for (int i = 0; i < object.getPropertyCount(); i++) {
                PropertyInfo p = object.getPropertyInfo(i);
                writeElement(xml, p.getNamespace(), p.getName(), p.getValue(), namespace, prefix, counter);
            }
        } else {
            xml.append(escape(value.toString()));
        }
        xml.append("</").append(tag).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads Envelope / [Header] / Body and keeps the first body element in bodyIn. */
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        if ("Header".equals(parser.getName())) {
            // The header is read and dropped here; ksoap2 keeps its elements in headerIn.
            readElement(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        bodyIn = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            boolean fault = "Fault".equals(parser.getName()) && env.equals(parser.getNamespace());
            Object element = readElement(parser);
            bodyIn = fault ? toFault(element) : element;
        }
    }

    /**
     * Unlike ksoap2, this ignores xsi:type and href references and drops every attribute but nil,
     * so each element comes back as a SoapObject, a SoapPrimitive or null.
     */
    private Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        String namespace = parser.getNamespace(), name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                PropertyInfo child = new PropertyInfo();
                child.setNamespace(parser.getNamespace());
                child.setName(parser.getName());
                child.setValue(readElement(parser));
                object.addProperty(child);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        if (object != null) {
            return object;
        }
        return nil ? null : new SoapPrimitive(namespace, name, text.toString());
    }

    /** SOAP 1.1 faultcode/faultstring, or SOAP 1.2 Code/Reason. */
    private static SoapFault toFault(Object element) {
        // ksoap2 builds a SoapFault12 for SOAP 1.2 faults; this stub maps both versions onto a
        // plain SoapFault.
        return new SoapFault(findText(element, "faultcode", "Code"), findText(element, "faultstring", "Reason"));
    }

    private static String findText(Object element, String name, String name12) {
        if (!(element instanceof SoapObject)) {
            return null;
        }
        SoapObject object = (SoapObject) element;
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo p = object.getPropertyInfo(i);
            if (name.equals(p.getName()) || name12.equals(p.getName())) {
                Object value = p.getValue();
                while (value instanceof SoapObject && ((SoapObject) value).getPropertyCount() > 0) {
                    value = ((SoapObject) value).getProperty(0);
                }
                return value == null ? null : value.toString().trim();
            }
        }
        return null;
    }
}
