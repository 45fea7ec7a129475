package com.lantelio.jintegra;

import java.io.IOException;
import java.io.Serializable;

final class NetworkAddress implements Serializable {

  // Protocol tower identifiers

  static final int TOWER_NCADG_IP_UDP = 0x08;
  static final int TOWER_NCACN_IP_TCP = 0x07;
  static final int TOWER_NCADG_IPX = 0x0E;
  static final int TOWER_NCACN_SPX = 0x0C;
  static final int TOWER_NCACN_NB_NB = 0x12;
  static final int TOWER_NCACN_NB_IPX = 0x0D;
  static final int TOWER_NCACN_DNET_NSP = 0x04;
  static final int TOWER_NCACN_HTTP = 0x1F;

  // Security binding service identifiers

  static final int AUTHZ_NONE = 0xFFFF;
  static final int AUTHN_WINNT = 0x0A;

  /** Capacity of the string and security binding tables **/
  private static final int MAX_ENTRIES = 255;

  /** Holds the textual representation of this object **/
  private String cachedString = null;

  /** Current position when iterating through the network addresses **/
  private int cursor = -1;

  /** The port number used for this address, or -1 if unknown **/
  private int port = -1;

  /** String bindings **/
  private int stringCount = 0;
  private int[] stringTowers = new int[MAX_ENTRIES];
  private String[] stringValues = new String[MAX_ENTRIES];

  /** Security bindings **/
  private int securityCount = 0;
  private int[] authnServices = new int[MAX_ENTRIES];
  private int[] authzServices = new int[MAX_ENTRIES];
  private String[] principalNames = new String[MAX_ENTRIES];

  /**
   * Network address of the first NCACN_IP_TCP binding, with the port
   * appended when known, or null if there is none
   **/
  private String networkAddress;

  /**
   * Returns a String representation listing the string bindings and
   * the security bindings
   */
  public String toString() {
    if (cachedString != null) {
      return cachedString;
    }
    cachedString = xorDecode("");
    for (int i = 0; i < stringCount; i++) {
      if (i != 0) {
        cachedString += xorDecode("");
      }
      cachedString += xorDecode("") + Integer.toHexString(stringTowers[i]) + xorDecode("") + stringValues[i] +
              "";
    }
    cachedString += xorDecode("");
    for (int i = 0; i < securityCount; i++) {
      if (i != 0) {
        cachedString += xorDecode("");
      }
      cachedString += xorDecode("") + Integer.toHexString(authnServices[i]) + xorDecode("") +
              Integer.toHexString(authzServices[i]) + xorDecode("") + principalNames[i] + "";
    }
    cachedString += "";
    return cachedString;
  }

  public boolean equals(Object o) {
    NetworkAddress na = (NetworkAddress) o;
    if (na == null) {
      return false;
    }
    return java.util.Objects.equals(networkAddress, na.networkAddress);
  }

  public int hashCode() {
    return java.util.Objects.hashCode(networkAddress);
  }

  // Returns the next network address of type TOWER_NCACN_IP_TCP (only these
  // are usable as end points), without the port part.

  void resetCursor() {
    cursor = -1;
  }

  String nextNetworkAddress() {
    cursor++;
    do {
      if (cursor >= stringValues.length) {
        return null;
      }

      if (stringTowers[cursor] != TOWER_NCACN_IP_TCP) {
        cursor++;
        continue;
      }

      String addr = stringValues[cursor];
      int index = addr.indexOf("[");
      if (index == -1) {
        return addr;
      }

      return addr.substring(0, index);

    } while (true);
  }

  String getNetworkAddress() {
    return networkAddress;
  }

  // Returns the host name or null if no tower id of type 0x07 is
  // registered.

  String getHost() {
    if (networkAddress == null) {
      return null;
    }

    int index = networkAddress.indexOf("[");
    if (index == -1) {
      return networkAddress;
    }

    return networkAddress.substring(0, index);
  }

  void setPort(int port) {
    this.port = port;
    if (networkAddress == null) {
      return;
    }
    if ((networkAddress.indexOf("[") == -1) && (this.port != -1)) {
      networkAddress += "[" + this.port + "]";
    }
  }

  // Returns the port number or throws an exception
  // if the port was not set

  int getPort() {
    int index = networkAddress.indexOf("[");
    if (index == -1) {
      if (port == -1) {
        throw new RuntimeException(xorDecode("") + this);
      }
      return port;
    }
    int index2 = networkAddress.indexOf("]");
    return Integer.parseInt(networkAddress.substring(index + 1, index2));
  }

  // Constructors

  NetworkAddress() {
  }

  void addSecurityBinding(int authnService, int authzService,
                          String principalName) {
    authnServices[securityCount] = authnService;
    authzServices[securityCount] = authzService;
    principalNames[securityCount++] = principalName;
  }

  void addStringBinding(int tower, String binding) {
    if (tower == TOWER_NCACN_IP_TCP) {
      networkAddress = binding;
      if ((networkAddress.indexOf("[") == -1) && (port != -1)) {
        networkAddress += "[" + port + "]";
      }
    }
    stringTowers[stringCount] = tower;
    stringValues[stringCount++] = binding;
  }

  NetworkAddress(NdrReader in) throws IOException {
    in.begin(xorDecode(""));
    int numEntries = in.readShort(xorDecode(""), xorDecode(""));
    int stringBlockSize = in.readShort(xorDecode(""), xorDecode(""));
    int secOffset = in.getPosition() + (stringBlockSize * 2) - 3;
    int binOffset = in.getPosition() + (numEntries * 2) - 2;

    // Read the string bindings

    while (in.getPosition() < secOffset - 2) {
      in.begin(xorDecode(""));
      stringTowers[stringCount] = in.readShort(xorDecode(""), xorDecode(""));
      stringValues[stringCount] = in.readWideNullTerminated(xorDecode(""));
      if ((stringTowers[stringCount] == TOWER_NCACN_IP_TCP) && (networkAddress == null)) {
        cursor = stringCount;
        networkAddress = stringValues[stringCount];
        if ((networkAddress.indexOf("[") == -1) && (port != -1)) {
          networkAddress += "[" + port + "]";
        }
      }
      stringCount++;
      if (stringCount == MAX_ENTRIES) {
        throw new RuntimeException(Messages.TOO_MANY_STRING_BINDINGS);
      }
      in.end();
    }

    in.readShort(xorDecode(""), xorDecode(""));

    // Read the security bindings

    while (in.getPosition() < binOffset - 2) {
      in.begin(xorDecode(""));
      authnServices[securityCount] = in.readShort(xorDecode(""), xorDecode(""));
      authzServices[securityCount] = in.readShort(xorDecode(""), xorDecode(""));
      principalNames[securityCount] = in.readWideNullTerminated(xorDecode(""));
      securityCount++;
      if (securityCount == MAX_ENTRIES) {
        throw new RuntimeException(Messages.TOO_MANY_SECURITY_BINDINGS);
      }
      in.end();
    }

    in.readShort(xorDecode(""), xorDecode(""));
    in.end();
  }

  // Returns the length of the representation of this
  // object when it is marshalled.

  int computeLength() {

    // We add up all the units required, starting with the fixed header

    int length = 4;

    // We add the length of the string bindings

    for (int i = 0; i < stringCount; i++) {
      length += 1; // Tower id
      length += stringValues[i].length() + 1; // Value and terminator
    }

    // We add the security bindings

    for (int i = 0; i < securityCount; i++) {
      length += 1; // authn service
      length += 1; // authz service
      length += principalNames[i].length() + 1; // Principal name and terminator
    }

    return length;
  }

  // Return the string block size.

  private int computeStringBlockSize() {
    int length = 0;
    for (int i = 0; i < stringCount; i++) {
      length += 1; // Tower id
      length += stringValues[i].length() + 1; // Value and terminator
    }
    length += 1;

    return length;
  }

  void write(NdrWriter out) throws IOException {
    out.begin(xorDecode(""));

    // If no string bindings, just output an empty network address

    if (stringCount == 0) {
      out.writeLong(0L, xorDecode(""), xorDecode(""));
      out.end();
      return;
    }

    out.writeShort(computeLength() - 2, xorDecode(""), xorDecode(""));
    out.writeShort(computeStringBlockSize(), xorDecode(""), xorDecode(""));
    for (int i = 0; i < stringCount; i++) {
      out.begin(xorDecode(""));
      out.writeShort(stringTowers[i], xorDecode(""), xorDecode(""));
      out.writeWString(stringValues[i] + "\0", xorDecode(""));
      out.end();
    }
    out.writeShort(0, xorDecode(""), xorDecode(""));

    // Security bindings

    for (int i = 0; i < securityCount; i++) {
      out.begin(xorDecode(""));
      out.writeShort(authnServices[i], xorDecode(""), xorDecode(""));
      out.writeShort(authzServices[i], xorDecode(""), xorDecode(""));
      out.writeWString(principalNames[i] + "\0", xorDecode(""));
      out.end();
    }
    out.writeShort(0, xorDecode(""), xorDecode(""));
    out.end();
  }

  private static String xorDecode(String str) {
    char[] buff = str.toCharArray();
    char mask;
    for (int i = 0, iEnd = buff.length; i < iEnd; i++) {
      switch (i % 5) {
        case 0:
          mask = 15;
          break;
        case 1:
          mask = 118;
          break;
        case 2:
          mask = 40;
          break;
        case 3:
          mask = 50;
          break;
        default:
          mask = 41;
          break;
      }
      buff[i] ^= mask;
    }
    return new String(buff);
  }
}
