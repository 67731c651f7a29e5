/*
 * Downloads an XML document from the address in the url string resource and copies its settings
 * into static fields of ActivityPlayer, where other code reads them. pegadados runs the whole
 * path: fetch with one retry, parse, then read each value. Nothing is returned, so callers see the
 * result only through those fields. If no document comes back, the fields keep their earlier
 * values.
 */
package com.garsator.Maranata;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Classe que verifica e coleta as informações da API
class RadioDAO {  
  
    Context ctx;
    private String resposta;  
    HttpConnection hc;
    NodeList nl;
    
    public RadioDAO(Context ctx) 
    {  
        this.ctx = ctx;
        hc = new HttpConnection();
    }  
    
    public void pegadados() 
    {    
            resposta =  HttpConnection.getSetDataWeb(ctx.getString(R.string.url));
            // A null response gets one second attempt and no more.
            if(resposta == null)
            {
                resposta =  HttpConnection.getSetDataWeb(ctx.getString(R.string.url));
            }
            //tratamento do Xml
            if(HttpConnection.getDomElement(resposta)!= null)
            {
                Document doc = HttpConnection.getDomElement(resposta);
                // Only the first string element is read, and any later ones are ignored.
                NodeList nl_index	= doc.getElementsByTagName("string");
                Element e_index = (Element) nl_index.item(0);
                ActivityPlayer.URLFACE	= HttpConnection.getValue(e_index, "facebook");	
                ActivityPlayer.URLFACEALT	= HttpConnection.getValue(e_index, "facebookalt");
                ActivityPlayer.URLTWITTER	= HttpConnection.getValue(e_index, "twitter");
                ActivityPlayer.URLWHATS	= HttpConnection.getValue(e_index, "whatsapp");
                ActivityPlayer.URLWHATSALT	= HttpConnection.getValue(e_index, "whatsappalt");
                ActivityPlayer.URLINSTA	= HttpConnection.getValue(e_index, "instagram");
                ActivityPlayer.URLINSTAALT	= HttpConnection.getValue(e_index, "instagramalt");
                ActivityPlayer.URLSITE= HttpConnection.getValue(e_index, "site");
                ActivityPlayer.URLCONTATO	= HttpConnection.getValue(e_index, "contato");
                ActivityPlayer.MSGROLANDO	= HttpConnection.getValue(e_index, "widget");
                ActivityPlayer.URLSTREAM	= HttpConnection.getValue(e_index, "stream");
                ActivityPlayer.URLMETADATA	= HttpConnection.getValue(e_index, "urlmetadata");
                ActivityPlayer.TIPOSTREAM	= HttpConnection.getValue(e_index, "tipostream");
                // Integer.parseInt throws NumberFormatException out of pegadados when the text is
                // not a whole number ("12" gives 12, but "12a" throws), leaving the fields after
                // it unset.
                ActivityPlayer.INDICE1= Integer.parseInt(HttpConnection.getValue(e_index, "indice1")); 
                ActivityPlayer.INDICE2= Integer.parseInt(HttpConnection.getValue(e_index, "indice2"));
                // indice_1 and indice_2 are looked up anywhere in the document, not under the
                // string element, and kept as raw text.
                ActivityPlayer.INDICE_1 = doc.getElementsByTagName("indice_1").item(0).getTextContent();
                ActivityPlayer.INDICE_2 = doc.getElementsByTagName("indice_2").item(0).getTextContent();
            }  
    }  
}
