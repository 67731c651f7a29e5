// Station stub: stands in on this machine for the station's two servers, which can't be had here.
// It serves the settings file named on the command line at the address in R.string.url
// (src/main/res/values/strings.xml), and at that file's <stream> address an endless 16-bit PCM WAV
// tone, with ICY metadata (StreamTitle = the title named on the command line) when the request asks
// for it with "Icy-MetaData: 1".
// Run from the project's root: java stubs/StationServer.java stubs/station.xml "Song title"
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StationServer {

    static final int RATE = 22050;
    static final int METAINT = 8192;

    public static void main(String[] args) throws IOException {
        URI settingsUrl = URI.create(find(Files.readString(Path.of("src/main/res/values/strings.xml")),
                "<string name=\"url\">(.*?)</string>"));
        byte[] settings = Files.readAllBytes(Path.of(args[0]));
        URI streamUrl = URI.create(find(new String(settings, StandardCharsets.UTF_8), "<stream>(.*?)</stream>"));
        String title = args[1];
        ServerSocket server = new ServerSocket(settingsUrl.getPort(), 50, InetAddress.getByName(settingsUrl.getHost()));
        System.out.println("Station stub: settings at " + settingsUrl + ", stream at " + streamUrl);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket, settingsUrl.getPath(), settings, streamUrl.getPath(), title)).start();
        }
    }

    static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) {
            throw new IllegalArgumentException("not found: " + regex);
        }
        return m.group(1).trim();
    }

    static void serve(Socket socket, String settingsPath, byte[] settings, String streamPath, String title) {
        try (socket) {
            InputStream in = socket.getInputStream();
            String[] request = readLine(in).split(" ");
            boolean icy = false;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                icy |= line.replace(" ", "").equalsIgnoreCase("icy-metadata:1");
            }
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            String path = request.length > 1 ? request[1] : "";
            if (path.equals(settingsPath)) {
                head(out, "200 OK", "Content-Type: text/xml; charset=utf-8\r\nContent-Length: " + settings.length + "\r\n");
                out.write(settings);
            } else if (path.equals(streamPath)) {
                // icy-metaint in lower case, as stream servers send it and ExoPlayer looks it up.
                head(out, "200 OK", "Content-Type: audio/wav\r\n" + (icy ? "icy-metaint: " + METAINT + "\r\n" : ""));
                stream(out, icy ? metadata(title) : null);
            } else {
                head(out, "404 Not Found", "Content-Length: 0\r\n");
            }
            out.flush();
        } catch (IOException e) {
            // The player hung up.
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    static void head(OutputStream out, String status, String headers) throws IOException {
        out.write(("HTTP/1.0 " + status + "\r\n" + headers + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    // An ICY metadata block: its length in 16-byte units, then StreamTitle padded with zeros.
    static byte[] metadata(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    // A WAV header for a mono 16-bit stream of nearly 2 GB, then a 440 Hz tone until the player
    // hangs up; with ICY, the metadata block follows every METAINT bytes.
    static void stream(OutputStream out, byte[] meta) throws IOException {
        int dataSize = 0x7FFFFF00;
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(header, dataSize + 36, 4);
        header.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(header, 16, 4);
        writeInt(header, 1, 2);
        writeInt(header, 1, 2);
        writeInt(header, RATE, 4);
        writeInt(header, RATE * 2, 4);
        writeInt(header, 2, 2);
        writeInt(header, 16, 2);
        header.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(header, dataSize, 4);
        long sent = 0;
        for (byte b : header.toByteArray()) {
            sent = write(out, b, sent, meta);
        }
        for (long i = 0; ; i++) {
            int sample = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE));
            sent = write(out, (byte) sample, sent, meta);
            sent = write(out, (byte) (sample >> 8), sent, meta);
        }
    }

    static long write(OutputStream out, byte b, long sent, byte[] meta) throws IOException {
        out.write(b);
        sent++;
        if (meta != null && sent % METAINT == 0) {
            out.write(meta);
        }
        return sent;
    }

    static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }
}
