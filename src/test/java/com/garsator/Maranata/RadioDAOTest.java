/*
 * Tests RadioDAO.pegadados and HttpConnection against the station stub. A load must copy each
 * element of stubs/station.xml into its ActivityPlayer static field. An unreachable address must
 * leave those fields as they were, and text that is not XML must parse to null.
 */
package com.garsator.Maranata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The station's settings, loaded by RadioDAO through HttpConnection. */
@RunWith(RobolectricTestRunner.class)
public class RadioDAOTest {

    @Test
    public void loadFillsThePlayersFieldsFromTheStationsSettings() throws Exception {
        Host.station();
        new RadioDAO(RuntimeEnvironment.getApplication()).pegadados();
        String xml = new String(Files.readAllBytes(Paths.get("stubs/station.xml")), StandardCharsets.UTF_8);
        // Each pair names an element of the stub's XML and the field it should fill.
        Object[][] fields = {{"facebook", ActivityPlayer.URLFACE}, {"facebookalt", ActivityPlayer.URLFACEALT},
                {"twitter", ActivityPlayer.URLTWITTER}, {"whatsapp", ActivityPlayer.URLWHATS},
                {"whatsappalt", ActivityPlayer.URLWHATSALT}, {"instagram", ActivityPlayer.URLINSTA},
                {"instagramalt", ActivityPlayer.URLINSTAALT}, {"site", ActivityPlayer.URLSITE},
                {"contato", ActivityPlayer.URLCONTATO}, {"widget", ActivityPlayer.MSGROLANDO},
                {"stream", ActivityPlayer.URLSTREAM}, {"urlmetadata", ActivityPlayer.URLMETADATA},
                {"tipostream", ActivityPlayer.TIPOSTREAM}, {"indice1", ActivityPlayer.INDICE1},
                {"indice2", ActivityPlayer.INDICE2}, {"indice_1", ActivityPlayer.INDICE_1}, {"indice_2", ActivityPlayer.INDICE_2}};
        for (Object[] field : fields) {
            // Non-greedy, this takes the text between the first opening tag of that name and the
            // next closing tag; <site>x</site> yields x. If the tag is missing, find fails and
            // group throws, which fails the test.
            Matcher m = Pattern.compile("<" + field[0] + ">(.*?)</").matcher(xml);
            m.find();
            assertEquals((String) field[0], m.group(1), String.valueOf(field[1]));
        }
    }

    @Test
    public void unreachableServerLeavesTheFieldsAsTheyWere() throws Exception {
        // A marker value that any completed load would overwrite.
        ActivityPlayer.URLSITE = "as it was";
        String url;
        // The port is bound and then released, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            url = "http://127.0.0.1:" + closed.getLocalPort() + "/station.xml";
        }
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Every string read through these resources comes back as the refused URL, so RadioDAO's
        // lookup of the settings address points at a closed port.
        Context unreachable = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return url;
                    }
                };
            }
        };
        new RadioDAO(unreachable).pegadados();
        assertEquals("as it was", ActivityPlayer.URLSITE);
    }

    @Test
    public void textThatIsNotXmlParsesToNull() {
        // An HTML error body is not well-formed XML. Null input is returned as null before any
        // parsing.
        assertNull(HttpConnection.getDomElement("<html>Serviço indisponível"));
        assertNull(HttpConnection.getDomElement(null));
    }
}
