/*
 * Defines the credential steps an authentication strategy must supply, and picks one. An explicit
 * AuthInfo wins, then the default AuthInfo. Only when neither exists is NativeAuth used, if its
 * library loads, and otherwise NullAuth.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * 创建认证用户信息
 */
abstract class AuthProvider {
   abstract void sendCredentials(NdrWriter writer) throws IOException;

   abstract void receiveCredentials(NdrReader reader) throws IOException;

   abstract void sendHandshake(NdrWriter writer) throws IOException;

   abstract void release();

   /**
    * Subclasses that do not override this use the default level from AuthInfo. getAuthInfo
    * likewise returns null unless overridden.
    */
   int getAuthLevel() {
      return AuthInfo.getDefaultAuthLevel();
   }

   AuthInfo getAuthInfo() {
      return null;
   }

   static AuthProvider createAuth(AuthInfo info) {
      if (info != null) {
         return new PureAuth(info);
      } else if (AuthInfo.getDefault() != null) {
         return new PureAuth(AuthInfo.getDefault());
      } else {
         return NativeAuth.loadLibrary() ? new NativeAuth() : new NullAuth();
      }
   }
}
