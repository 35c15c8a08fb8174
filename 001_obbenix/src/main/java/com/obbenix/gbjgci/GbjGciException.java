/*
 * Carries the error fields of a failed GCI call as an unchecked exception whose public fields can
 * be read and set directly. The constructors fill in defaults, setup swaps in fixed values for the
 * native allocation-failure code, and getMessage and print report the fields.
 */
package com.obbenix.gbjgci;

/**
 * Error information about a failed GCI call.
 */
public class GbjGciException extends RuntimeException {
  public int number;
  public String message;
  public long category;
  public long context;
  public boolean fatal;
  public int argCount;
  public long[] args;

  public GbjGciException() {
    super("GCI Interface Error");
  }

  public GbjGciException(String message) {
    this();
    this.number = 2318;
    this.message = message;
    this.category = 0;
    this.context = 0;
    this.fatal = false;
    this.argCount = 0;
  }

  public GbjGciException(int errorCode, String message) {
    this(message);
    this.number = errorCode;
  }

  /**
   * Refreshes the stack trace to the point of this call and returns this, so the call can sit
   * inside a throw; any other code leaves the fields untouched.
   */
  protected GbjGciException setup(int errorCode) {
    fillInStackTrace();
    // -2 signals a memory allocation failure in the native layer
    if (errorCode == GbjGciInterface.JNI_ALLOCATION_ERROR) {
      this.number = 2318;
      this.message = "JNI:  Memory allocation error";
      this.category = 0;
      this.context = 0;
      this.fatal = false;
      this.argCount = 0;
    }
    return this;
  }

  protected void setMessage(String message) {
    this.message = message;
  }

  @Override
  public String getMessage() {
    // Joins the fixed text from the base constructor with message, so after the no-argument
    // constructor, where message is still null, the result ends in /null.
    return super.getMessage() + "/" + message;
  }

  /**
   * Display exception information
   **/
  public void print() {
    System.out.println("GbjGciException:");
    System.out.println("  number:   " + this.number);
    System.out.println("  message:  " + this.message);
    System.out.println("  category: " + this.category);
    System.out.println("  context:  " + this.context);
    System.out.println("  fatal:    " + this.fatal);
    System.out.println("  argCount: " + this.argCount);
    // argCount must not exceed args.length, or the loop throws ArrayIndexOutOfBoundsException.
    if (this.args != null)
      for (int i = 0; i < this.argCount; i++)
        System.out.println("  Arg:      " + this.args[i]);
    printStackTrace();
  }
}
