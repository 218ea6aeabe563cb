package com.ibm.collaboration.realtime.webkit.http.session.internal;

import com.ibm.collaboration.realtime.webkit.message.ImConnectedMessage;

/**
 * A page's credentials, kept in the HTTP session under "auth". It is authenticated, and holds
 * the ImConnectedMessage, once the community has logged the user in.
 */
public class AuthImpl {

   private final String userName;
   private final String password;
   private final String token;
   private final String host;
   private Integer port;
   private volatile boolean authenticated;
   private volatile ImConnectedMessage imConnectedMessage;

   /**
    * @param password null when the token is used
    * @param port null for the default port
    */
   public AuthImpl(String userName, String password, String token, String host, Integer port) {
      this.userName = userName;
      this.password = password;
      this.token = token;
      this.host = host;
      this.port = port;
   }

   public String getUserName() {
      return userName;
   }

   public String getPassword() {
      return password;
   }

   public String getToken() {
      return token;
   }

   public String getHost() {
      return host;
   }

   public Integer getPort() {
      return port;
   }

   public void setPort(Integer port) {
      this.port = port;
   }

   public boolean isAuthenticated() {
      return authenticated;
   }

   public void setAuthenticated(boolean authenticated) {
      this.authenticated = authenticated;
   }

   public ImConnectedMessage getImConnectedMessage() {
      return imConnectedMessage;
   }

   public void setImConnectedMessage(ImConnectedMessage imConnectedMessage) {
      this.imConnectedMessage = imConnectedMessage;
   }
}
