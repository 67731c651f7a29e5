package com.garsator.Maranata;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// Busca o XML da rádio na web e lê os seus valores
class HttpConnection
{

    // Returns the body of a GET on url as text, or null when it cannot be fetched.
    public static String getSetDataWeb(String url)
    {
        try
        {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // An unanswering server gives null after about 10 s connecting, and a stalled body
            // gives null after 10 s without data on one read.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            try (InputStream in = con.getInputStream())
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8, whatever charset the server declares.
                return out.toString("UTF-8");
            }
            finally
            {
                // Runs after the stream is closed, and also when reading it fails.
                con.disconnect();
            }
        }
        catch (Exception e)
        {
            // Every failure, including an HTTP error status, which makes getInputStream throw,
            // ends in null and never in an exception.
            e.printStackTrace();
            return null;
        }
    }

    // Parses the text as XML; null when the text is null or not XML.
    public static Document getDomElement(String xml)
    {
        if (xml == null)
        {
            return null;
        }
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // The text of the element's child with that tag, or null when it has none.
    public static String getValue(Element item, String tag)
    {
        NodeList n = item.getElementsByTagName(tag);
        if (n.getLength() == 0)
        {
            return null;
        }
        // getElementsByTagName matches at any depth, so this takes the first match in document
        // order.
        return n.item(0).getTextContent();
    }
}
