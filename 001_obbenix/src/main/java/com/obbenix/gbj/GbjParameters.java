/*
 * Holds the settings needed to open a connection as a serializable record; the no-argument
 * constructor fills every numeric setting and the gemnet name with defaults, while the user,
 * server and password fields stay null until a caller sets them.
 */
package com.obbenix.gbj;

import java.io.Serializable;

/**
 * Connection parameters used by GBJ routines.
 */
public class GbjParameters implements Serializable {
  static final long serialVersionUID = 8686259486281877156L;

  public final static int FORMAT32 = 1;
  public final static int FORMAT641 = 2;
  public final static int FORMAT642 = 3;

  public final static String DEFAULT_BROKER_MACHINE = "localhost";
  public final static int DEFAULT_BROKER_PORT = 9090;

  public final static int DEFAULT_CONNECTION_TIMEOUT = 150;

  /**
   * Evaluates to 900, which is larger than the connection timeout default of 150.
   */
  public final static int DEFAULT_TIMEOUT = 15 * 60;

  public final static int MANUAL_TRANSACTIONS = 0;
  public final static int AUTOMATIC_TRANSACTIONS = 1;
  public final static int TRANSACTIONLESS = 2;

  public final static int DEFAULT_TRANSACTION_MODE = MANUAL_TRANSACTIONS;
  public final static int DEFAULT_FORMAT = FORMAT32;

  public int format;
  public int timeout;
  public int connectTimeout;

  public int transactionMode;

  public String serverName;
  public String gemnetName;

  public String userName;
  /**
   * Being transient, the password is skipped by Java serialization, so a deserialized copy holds
   * null here; the same applies to serverOSPassword.
   */
  public transient String password;

  /**
   * Host and port of the broker.
   */
  public String brokerMachine = DEFAULT_BROKER_MACHINE;
  public int brokerPort = DEFAULT_BROKER_PORT;
  public String serverOSUserName;
  public transient String serverOSPassword;

  /**
   * These mixed-case aliases carry the same values (0, 1, 2) as the upper-case transaction mode
   * constants.
   */
  public final static int ManualTransactions = MANUAL_TRANSACTIONS;
  public final static int AutomaticTransactions = AUTOMATIC_TRANSACTIONS;
  public final static int Transactionless = TRANSACTIONLESS;


  public GbjParameters() {
    connectTimeout = DEFAULT_CONNECTION_TIMEOUT;
    timeout = DEFAULT_TIMEOUT;
    transactionMode = DEFAULT_TRANSACTION_MODE;
    format = DEFAULT_FORMAT;
    gemnetName = "gemnetobject";
  }

}
