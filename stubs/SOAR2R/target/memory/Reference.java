package SOAR2R.target.memory;

/**
 * Stand-in for the SOAR2R target reference type, an outside library that cannot be had.
 */
public class Reference {
}
