/*
 * Decorator for SSLSocketFactory. Every createSocket variant calls the same variant on the wrapped
 * factory and passes the result through enableProtocols, so every socket it hands out carries the
 * given protocol list before any handshake. Cipher-suite queries go straight to the wrapped
 * factory.
 */
package com.vmware.openstack.vcplugin.uiservice.web.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps an SSLSocketFactory and enables the given protocols on every socket it makes.
 */
public class VIO_SSLSocketFactory extends SSLSocketFactory {

   /**
    * Held as passed in, not copied, so later changes to the caller's array reach new sockets.
    */
   private final String[] enabledProtocols;

   private final SSLSocketFactory delegate;

   public VIO_SSLSocketFactory(String[] enabledProtocols, SSLSocketFactory delegate) {
      this.enabledProtocols = enabledProtocols;
      this.delegate = delegate;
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
   public Socket createSocket() throws IOException {
      // An unconnected socket: the protocols are set before the caller connects it.
      return enableProtocols(delegate.createSocket());
   }

   @Override
   public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
      // Layers TLS over the already connected socket s; autoClose tells the wrapped factory
      // whether closing the TLS socket also closes s.
      return enableProtocols(delegate.createSocket(s, host, port, autoClose));
   }

   @Override
   public Socket createSocket(String host, int port) throws IOException {
      return enableProtocols(delegate.createSocket(host, port));
   }

   @Override
   public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
      return enableProtocols(delegate.createSocket(host, port, localHost, localPort));
   }

   @Override
   public Socket createSocket(InetAddress host, int port) throws IOException {
      return enableProtocols(delegate.createSocket(host, port));
   }

   @Override
   public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
      return enableProtocols(delegate.createSocket(address, port, localAddress, localPort));
   }

   private Socket enableProtocols(Socket socket) {
      // Sockets that are not an SSLSocket come back unchanged. setEnabledProtocols throws
      // IllegalArgumentException for a null list or for a protocol the socket does not support.
      if (socket instanceof SSLSocket) {
         ((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
      }
      return socket;
   }
}
