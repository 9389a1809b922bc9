// Stand-in for the association's web service, which can't be had here: an HTTPS server on
// 127.0.0.1:443 that answers the app's calls from the plain data file datos.txt.
// Run: java stubs/Servidor.java stubs/datos.txt target/stubs/servidor.p12 (stubs/certificado.sh makes the key)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Servidor {

    static final Map<String, List<String[]>> tablas = new HashMap<>();
    // Picture folders, as the app builds them from the table name
    static final Map<String, String> carpetas = Map.of("eventos", "evento", "noticias", "noticia",
            "cursos", "capacitacion", "publicidad_contratada", "publicidadcontratada");

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        for (String linea : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            if (!linea.isEmpty() && !linea.startsWith("#")) {
                String[] campos = linea.split("\\|", -1);
                tablas.computeIfAbsent(campos[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(campos, 1, campos.length));
            }
        }
        char[] clave = "cambiala".toCharArray();
        KeyStore llaves = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            llaves.load(in, clave);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(llaves, clave);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servidor.createContext("/", Servidor::atender);
        servidor.start();
        System.out.println("Servidor listo en https://127.0.0.1:443");
    }

    static void atender(HttpExchange ex) throws IOException {
        // The app adds "/cipmovil/..." to hosts that end in "/", so the target may start with "//",
        // which getPath() would read as an authority.
        String[] destino = ex.getRequestURI().toString().replaceFirst("^/+", "/").split("\\?", 2);
        String ruta = destino[0];
        Map<String, String> q = new HashMap<>();
        for (String par : destino.length > 1 ? destino[1].split("&") : new String[0]) {
            String[] kv = par.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String tabla = q.getOrDefault("nom_tabla", "");
        switch (ruta) {
            case "/":
                responder(ex, 200, "text/html", "<html><body>En línea</body></html>");
                return;
            case "/cipmovil/cip/login.php": {
                String[] u = socio(q.get("cuenta"), 1, q.get("contra"));
                responder(ex, 200, "application/json", json(u == null ? new ArrayList<>() : Arrays.asList((Object[]) u)));
                return;
            }
            case "/cipmovil/cip/restaurar_contrasena.php": {
                String[] u = socio(q.get("cip"), 4, q.get("dni"));
                responder(ex, 200, "text/plain", u == null
                        ? "El número CIP y el DNI no corresponden a ningún colegiado."
                        : "Su contraseña fue enviada al correo " + u[7]);
                return;
            }
            case "/cipmovil/cip/cantidad.php":
                responder(ex, 200, "application/json", json(Arrays.asList((Object) registros(tabla, q.get("cip")).size())));
                return;
            case "/cipmovil/cip/evento.php":
                responder(ex, 200, "application/json", json(pagina(tabla, q.get("cip"), Integer.parseInt(q.getOrDefault("indice", "0")))));
                return;
            case "/cipmovil/cip/insertar_certificado.php":
                tablas.computeIfAbsent("certificado", k -> new ArrayList<>()).add(new String[]{
                        q.get("cip"), q.get("fecha"), q.get("dat"), q.get("dni"), q.get("cant"), q.get("mot")});
                responder(ex, 200, "text/plain", "Solicitud registrada");
                return;
            default:
                imagen(ex, ruta.split("/"));
        }
    }

    // The member whose CIP is cip and whose field n equals valor, or null
    static String[] socio(String cip, int n, String valor) {
        for (String[] u : tablas.getOrDefault("usuario", new ArrayList<>())) {
            if (u[0].equals(cip) && u[n].equals(valor)) {
                return u;
            }
        }
        return null;
    }

    // A list's records, or a member's certificates
    static List<String[]> registros(String tabla, String cip) {
        List<String[]> lista = new ArrayList<>();
        for (String[] r : tablas.getOrDefault(tabla, new ArrayList<>())) {
            if (!tabla.equals("certificado") || r[0].equals(cip)) {
                lista.add(r);
            }
        }
        return lista;
    }

    // Certificates: all of them, newest first, 5 entries each. Lists: five records from indice,
    // ordered by date as the app orders its stored rows, 7 entries each.
    static List<Object> pagina(String tabla, String cip, int indice) {
        List<String[]> lista = registros(tabla, cip);
        List<Object> salida = new ArrayList<>();
        if (tabla.equals("certificado")) {
            lista.sort(Comparator.comparing((String[] r) -> r[1]).reversed());
            for (String[] r : lista) {
                salida.addAll(Arrays.asList((Object[]) Arrays.copyOfRange(r, 1, 6)));
            }
            return salida;
        }
        Comparator<String[]> porFecha = Comparator.comparing(r -> r[2]);
        lista.sort(tabla.equals("noticia") ? porFecha.reversed() : porFecha);
        for (String[] r : lista.subList(Math.min(indice, lista.size()), Math.min(indice + 5, lista.size()))) {
            salida.add(Integer.parseInt(r[0]));
            for (int i = 1; i < 7; i++) {
                salida.add(i < r.length ? r[i] : "");
            }
        }
        return salida;
    }

    // /intranet/<folder>/images/<picture name> or /<table>/<code>.jpg: a JPEG for the record that
    // names it, a filled circle in a colour of that record's own
    static void imagen(HttpExchange ex, String[] partes) throws IOException {
        String tabla = null, nombre = null;
        if (partes.length == 5 && partes[1].equals("intranet") && partes[3].equals("images")) {
            tabla = carpetas.get(partes[2]);
            nombre = partes[4];
        } else if (partes.length == 3 && partes[2].endsWith(".jpg")) {
            tabla = partes[1];
            nombre = partes[2];
        }
        for (String[] r : tablas.getOrDefault(tabla == null ? "" : tabla, new ArrayList<>())) {
            if (r[3].isEmpty() ? nombre.equals(r[0] + ".jpg") : nombre.equals(r[3])) {
                BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, 160, 120);
                g.setColor(Color.getHSBColor(Integer.parseInt(r[0]) * 0.13f, 0.8f, 0.8f));
                g.fillOval(30, 10, 100, 100);
                g.dispose();
                ByteArrayOutputStream jpg = new ByteArrayOutputStream();
                ImageIO.write(img, "jpg", jpg);
                responder(ex, 200, "image/jpeg", jpg.toByteArray());
                return;
            }
        }
        responder(ex, 404, "text/plain", "No encontrado");
    }

    static String json(List<Object> valores) {
        StringBuilder sb = new StringBuilder("[");
        for (Object v : valores) {
            sb.append(sb.length() > 1 ? "," : "");
            if (v instanceof Integer) {
                sb.append(v);
            } else {
                sb.append('"').append(v.toString().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return sb.append("]").toString();
    }

    static void responder(HttpExchange ex, int estado, String tipo, String texto) throws IOException {
        responder(ex, estado, tipo + "; charset=utf-8", texto.getBytes(StandardCharsets.UTF_8));
    }

    static void responder(HttpExchange ex, int estado, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, cuerpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(cuerpo);
        }
    }
}
