/*
 * Builds every socket from one TLS factory and passes it through enableTLS before returning it, so
 * each createSocket overload yields the same protocol set. Cipher suites come straight from that
 * factory unchanged.
 */
package com.android.foundation;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The platform's TLS socket factory with TLS 1.2 and 1.3 switched on wherever the socket supports
 * them, which older Android releases leave off by default.
 */
public class FNTLSSocketFactory extends SSLSocketFactory {

	private static final List<String> MODERN = Arrays.asList("TLSv1.2", "TLSv1.3");

	private final SSLSocketFactory delegate;

	public FNTLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext context = SSLContext.getInstance("TLS");
		// Null key managers, trust managers and random source make the context use the platform
		// defaults.
		context.init(null, null, null);
		delegate = context.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return enableTLS(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTLS(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableTLS(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTLS(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
	}

	private Socket enableTLS(Socket socket) {
		// A socket that is not an SSLSocket is returned as it is.
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			// Starts from the protocols already enabled, so none is switched off; names are only
			// added. Example: enabled {TLSv1}, supported {TLSv1, TLSv1.1, TLSv1.2} gives {TLSv1,
			// TLSv1.2}.
			List<String> protocols = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
			for (String protocol : sslSocket.getSupportedProtocols()) {
				// Only names the socket reports as supported are added, since setEnabledProtocols
				// throws IllegalArgumentException on an unsupported one; the contains check keeps
				// names from appearing twice.
				if (MODERN.contains(protocol) && !protocols.contains(protocol)) {
					protocols.add(protocol);
				}
			}
			sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
		}
		return socket;
	}
}
