/*
 * Stand-in for the dating server (www.datingserver.example), which can't be had here: a small
 * HTTP server on 127.0.0.1:80 that keeps messages and reports in memory and serves the sample
 * photos of stubs/usus. stubs/hosts points the server's name at this machine.
 */
package datingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ServidorDating {
	private static final int MAX_MENSAJES = 5;
	private final File fotos = new File("stubs/usus");
	private HttpServer server;
	/* Mensajes y denuncias guardados: los campos de cada petición, ya decodificados */
	public final List<Map<String, String>> mensajes = new ArrayList<>();
	public final List<Map<String, String>> denuncias = new ArrayList<>();

	public void iniciar() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/dating/enviarmensaje.php", ex -> responder(ex, 200, enviarmensaje(campos(ex)).getBytes()));
		server.createContext("/dating/reportar.php", ex -> responder(ex, 200, reportar(campos(ex)).getBytes()));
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
