package com.galravo.util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the studio's web server (game.studio.example and studio.example) on this machine's
 * loopback: it decrypts and keeps the statistics that GameHelper sends, answers the promotion lists
 * that WSConsumeHelper asks for from the promotions it was given, and serves the files it holds.
 * The JVM setting -Djdk.net.hosts.file=stubs/hosts points the studio's host names here.
 */
public class StudioServer {
	public final List<String> statistics = new ArrayList<>();
	private final Map<String, List<String>> promotions = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private HttpServer server;

	/** Adds a promotion to list id, its image served at path (e.g. "/pr/a.png"). */
	public synchronized void addPromotion(String id, String path, byte[] image, String link) {
		files.put(path, image);
		promotions.computeIfAbsent(id, k -> new ArrayList<>()).addAll(Arrays.asList("http://studio.example" + path, link));
	}

	public synchronized void addFile(String path, byte[] data) {
		files.put(path, data);
	}

	public StudioServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		byte[] body = files.get(path);
		int status = 200;
		try {
			if (path.startsWith("/Statistic")) {
				statistics.add(path.substring(1) + " " + decrypt(query.get("info")));
				body = new byte[0];
			} else if (path.equals("/InternalPr.aspx")) {
				body = String.join("@__@", promotions.getOrDefault(query.get("id"), new ArrayList<>())).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			body = null;
		}
		if (body == null) {
			status = 404;
			body = new byte[0];
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Reverses Crypto.encryptAsBase64: Base64 of the 16-byte IV and the AES-128/CBC cipher text. */
	static String decrypt(String info) throws Exception {
		byte[] all = Base64.getDecoder().decode(info);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Crypto.KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
				new IvParameterSpec(all, 0, 16));
		return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.US_ASCII);
	}
}
