// Part of the app server stand-in (stubs/appserver): the way in for the https:// URLs the code calls. A small proxy
// that answers CONNECT with a tunnel to an HTTPS listener serving the same paths; its certificate is made at run time
// with the JDK's keytool and trusted through the JVM's trust store setting (javax.net.ssl.trustStore).
package appserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 代码经 https:// 访问的主机（HOSTS）由这里接入：https.proxyHost/https.proxyPort 指向一个只会 CONNECT 的小代理，
 * 它把连接接到本机的 HTTPS 监听上，后者与 HTTP 代理用同一个处理器。证书在本JVM第一次启动时用 keytool 做，放进一个
 * 只信任它的信任库，经 javax.net.ssl.trustStore 交给本JVM。
 */
class HttpsTunnel {
	/** 代码经 https:// 访问的主机名，写进证书的 SAN。 */
	private static final String[] HOSTS = { "api.photoapp.example" };

	/** 本JVM里做过的服务器密钥库的路径（系统属性）。 */
	private static final String KEYSTORE = "appserver.https.keystore";

	/** 启动HTTPS监听和CONNECT代理，并设置本JVM的HTTPS代理和信任库；返回代理的端口。 */
	static int start(HttpHandler handler) {
		try {
			// Robolectric 的每个沙箱各有一份替身，而JVM的默认TLS只初始化一次：证书每个JVM只做一张，各份共用
			String keys = System.getProperty(KEYSTORE);
			String pass = System.getProperty("javax.net.ssl.trustStorePassword");
			if (keys == null) {
				pass = UUID.randomUUID().toString();
				keys = makeKeys(pass);
			}
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keys)) {
				keyStore.load(in, pass.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(keyStore, pass.toCharArray());
			// TLS 1.2：握手里没有 TLS 1.3 握手后才发的消息；下面的自检最多等30秒，不会一直挂着
			SSLContext tls = SSLContext.getInstance("TLSv1.2", "SunJSSE");
			tls.init(kmf.getKeyManagers(), null, null);

			HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			https.createContext("/", handler);
			// 只用于下面的自检，不经 handler（启动时 handler 所需的锁还被占着）
			https.createContext("/tls-check", exchange -> {
				exchange.sendResponseHeaders(204, -1);
				exchange.close();
			});
			https.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "AppServer-https")));
			// 从守护线程启动，分派线程随之是守护线程
			Thread starter = daemon(https::start, "AppServer-https");
			starter.start();
			starter.join();
			int httpsPort = https.getAddress().getPort();

			ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			daemon(() -> {
				while (true) {
					try {
						Socket client = proxy.accept();
						daemon(() -> tunnel(client, httpsPort), "AppServer-tunnel").start();
					} catch (IOException e) {
						return;
					}
				}
			}, "AppServer-tunnel").start();

			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
			// 先经这条路走一次：JDK的TLS此时按JDK自己的安全提供者建好（不受之后加在前面的提供者影响），证书和代理也随之验过
			HttpURLConnection check = (HttpURLConnection) new URL("https://" + HOSTS[0] + "/tls-check").openConnection();
			check.setReadTimeout(30000);
			if (check.getResponseCode() != 204) {
				throw new IllegalStateException("https: " + check.getResponseCode());
			}
			return proxy.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 用 keytool 做服务器的密钥和证书，再做只信任这张证书的信任库，交给本JVM；返回密钥库的路径。 */
	private static String makeKeys(String pass) throws Exception {
		File dir = Files.createTempDirectory("appserver-tls").toFile();
		File keys = new File(dir, "server.p12");
		File trust = new File(dir, "trust.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "appserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
				"-dname", "CN=" + HOSTS[0], "-ext", "SAN=dns:" + String.join(",dns:", HOSTS),
				"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", pass)
				.redirectErrorStream(true).start();
		String out = new String(AppServer.read(keytool.getInputStream()), "UTF-8");
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool: " + out);
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			keyStore.load(in, pass.toCharArray());
		}
		KeyStore trustStore = KeyStore.getInstance("PKCS12");
		trustStore.load(null, null);
		trustStore.setCertificateEntry("appserver", keyStore.getCertificate("appserver"));
		try (OutputStream o = new FileOutputStream(trust)) {
			trustStore.store(o, pass.toCharArray());
		}
		keys.deleteOnExit();
		trust.deleteOnExit();
		dir.deleteOnExit();
		System.setProperty("javax.net.ssl.trustStore", trust.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", pass);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty(KEYSTORE, keys.getPath());
		return keys.getPath();
	}

	/** 读完 CONNECT 请求头，回答200，然后两个方向照搬字节，直到一方关闭。 */
	private static void tunnel(Socket client, int httpsPort) {
		try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int b;
			while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n") && (b = in.read()) != -1) {
				head.write(b);
			}
			if (!head.toString("ISO-8859-1").startsWith("CONNECT ")) {
				c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
				return;
			}
			// The host and port after CONNECT are never parsed. Every tunnel goes to the local
			// HTTPS listener whatever destination the client named, while an HTTP CONNECT proxy
			// opens its tunnel to the requested host and port.
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
			Thread back = daemon(() -> copy(server, c), "AppServer-tunnel");
			back.start();
			copy(c, server);
			back.join();
		} catch (Exception e) {
			// 连接断了：隧道随之结束
		}
	}

	private static void copy(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException e) {
			// 一方已断开：两头都关上
			try {
				from.close();
				to.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static Thread daemon(Runnable r, String name) {
		Thread thread = new Thread(r, name);
		thread.setDaemon(true);
		return thread;
	}
}
