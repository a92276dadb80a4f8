package com.bravetor.soar;

import com.bravetor.soar.platform.ByteOrder;

import com.is2t.product.error.ErrorHandler;

/**
 * The options of a load, set by the caller.
 */
public class SoarOptions {
    /** The classpath entries: directories and ".jar" archives. */
    public String[] classpath = new String[0];
    /** The main class, dot or slash separated; the closure starts from it. */
    public String mainClassName;
    /** The float format of the target: "fpa", "ieee754" or "mixed-endian". */
    public String floatFormat = "ieee754";
    public ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
    public boolean optimizeCode;
    /** An option that is no longer supported: setting it is an error. */
    public boolean deprecatedOption;
    /** Runs the constant class initializers at load time. */
    public boolean microJvm;
    public boolean bytecodeVerifier;
    /** The highest level of the messages logged. */
    public int logLevel;
    /** Whether errors are printed as they are reported. */
    public boolean printErrors = true;
    /** The directory whose "cache" folder receives the debug files; none are written when null. */
    public String workingDirectory;
    /** The directory that receives the dump files; none are written when null. */
    public String dumpDirectory;
    public String outputName = "soar";

    /** Hands the error settings of these options to the handler. */
    public void applyTo(ErrorHandler errorHandler) {
        ((SoarErrorHandler) errorHandler).setPrintErrors(printErrors);
    }

    public boolean isMicroJvmEnabled() {
        return microJvm;
    }

    public boolean isBytecodeVerifierEnabled() {
        return bytecodeVerifier;
    }

    public String getOutputName() {
        return outputName;
    }

    public String getDumpDirectory() {
        return dumpDirectory;
    }
}
