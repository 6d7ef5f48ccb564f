/*
 * Stand-in for the dating server (www.datingserver.example), which can't be had here: a small
 * HTTPS server on 127.0.0.1:443 that keeps messages and reports in memory, and an HTTP server on
 * 127.0.0.1:80 that serves the sample photos of stubs/usus. stubs/hosts points the server's name at
 * this machine; the build makes its certificate (target/servidor.p12), which the tests trust.
 */
package datingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorDating {
	private static final int MAX_MENSAJES = 5;
	private final File fotos = new File("stubs/usus");
	private HttpServer server;
	private HttpsServer seguro;
	/* Mensajes y denuncias guardados: los campos de cada petición, ya decodificados */
	public final List<Map<String, String>> mensajes = new ArrayList<>();
	public final List<Map<String, String>> denuncias = new ArrayList<>();

	public void iniciar() throws IOException {
		char[] clave = "datingserver".toCharArray();
		SSLContext ssl;
		try (FileInputStream fis = new FileInputStream("target/servidor.p12")) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(fis, clave);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, clave);
			ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
		} catch (Exception e) {
			throw new IOException(e);
		}
		seguro = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		seguro.setHttpsConfigurator(new HttpsConfigurator(ssl));
		seguro.createContext("/dating/enviarmensaje.php", ex -> responder(ex, 200, enviarmensaje(campos(ex)).getBytes()));
		seguro.createContext("/dating/reportar.php", ex -> responder(ex, 200, reportar(campos(ex)).getBytes()));
		seguro.start();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/dating/usus/", ex -> {
			File f = new File(fotos, ex.getRequestURI().getPath().substring("/dating/usus/".length()));
			if (f.getParentFile().equals(fotos) && f.isFile())
				responder(ex, 200, Files.readAllBytes(f.toPath()));
			else
				responder(ex, 404, "no existe".getBytes());
		});
		server.start();
	}

	public void parar() {
		server.stop(0);
		seguro.stop(0);
	}

	private synchronized String enviarmensaje(Map<String, String> c) {
		if (falta(c, "idusu", "codigo", "idusudest", "m"))
			return "ANDROID:KO";
		int enviados = 0;
		for (Map<String, String> m : mensajes)
			if (m.get("idusu").equals(c.get("idusu")))
				enviados++;
		if (enviados >= MAX_MENSAJES)
			return "ANDROID:KO MOTIVO:DEMASIADOS";
		c.put("m", URLDecoder.decode(c.get("m"), StandardCharsets.ISO_8859_1));
		mensajes.add(c);
		return "ANDROID:OK";
	}

	private synchronized String reportar(Map<String, String> c) {
		if (falta(c, "idusu", "codigo", "idusudenunciado", "motivo"))
			return "ANDROID:KO";
		c.put("motivo", URLDecoder.decode(c.get("motivo"), StandardCharsets.ISO_8859_1));
		denuncias.add(c);
		return "ANDROID:OK";
	}

	private static boolean falta(Map<String, String> c, String... nombres) {
		for (String n : nombres)
			if (c.get(n) == null || c.get(n).isEmpty())
				return true;
		return false;
	}

	/* Los campos de un cuerpo multipart/form-data */
	private static Map<String, String> campos(HttpExchange ex) throws IOException {
		Map<String, String> c = new HashMap<>();
		String tipo = ex.getRequestHeaders().getFirst("Content-Type");
		if (tipo == null || !tipo.contains("boundary="))
			return c;
		String limite = "--" + tipo.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String parte : cuerpo.split(Pattern.quote(limite))) {
			int fin = parte.indexOf("\r\n\r\n");
			int nombre = parte.indexOf("name=\"");
			if (fin < 0 || nombre < 0 || nombre > fin)
				continue;
			String valor = parte.substring(fin + 4);
			if (valor.endsWith("\r\n"))
				valor = valor.substring(0, valor.length() - 2);
			c.put(parte.substring(nombre + 6, parte.indexOf('"', nombre + 6)), valor);
		}
		return c;
	}

	private static void responder(HttpExchange ex, int codigo, byte[] datos) throws IOException {
		System.out.println("servidor: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + codigo
				+ (codigo == 200 && datos.length < 40 ? " " + new String(datos) : ""));
		ex.sendResponseHeaders(codigo, datos.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(datos);
		}
	}
}
