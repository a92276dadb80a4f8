/*
 * Declares int, boolean and StringValue constants as interface fields, so all are implicitly
 * public, static and final. Every int and boolean has a literal or constant-expression
 * initializer, so the compiler copies its value into each class that reads it. The four
 * StringValue names are created when the interface is initialized.
 */
package ist.microjvm;

import SOAR2R.runtime.lang.StringValue;
import SOAR2R.runtime.lang.util.StringValues;

/**
 * Set of constants used in the MicroJVM.
 */
public interface VmConstants {
   // General constants
  int  MAX_CALL_DEPTH_HINT = 1;
  int  SECOND_HINT         = 2;
  int  THIRD_HINT          = 3;
  /**
   * Many names share a value; for example, LEVEL_ONE, FLAG_ONE, STEP_ONE, MODE_ONE and SLOT_ONE
   * all equal 1, so a use cannot be found by searching for its value.
   */
  int  LEVEL_ONE           = 1;
  int  LEVEL_TWO           = 2;
  int  LEVEL_THREE         = 3;
  int  FLAG_ONE            = 1;
  int  FLAG_ZERO           = 0;
  int  SENTINEL_MINUS_ONE  = -1;
  int  STEP_ONE            = 1;
  int  STEP_ZERO           = 0;
  int  WIDTH_EIGHT         = 8;
  int  WIDTH_ELEVEN        = 11;
  int  COUNT_FIVE          = 5;
  int  MODE_ONE            = 1;
  int  MODE_TWO            = 2;
  int  MODE_FOUR           = 4;
  int  MODE_ZERO           = 0;
  /**
   * Together with MAX_BYTE_VALUE (127) further down, this bounds exactly the range of a Java byte,
   * -128 to 127.
   */
  int  LIMIT_NEGATIVE_128  = -128;
  int  CODE_MINUS_ONE      = -1;
  int  CODE_MINUS_TWO      = -2;
  /**
   * CODE_MINUS_THREE_A to _D all equal -3, so a comparison against any one of them also matches
   * the other three.
   */
  int  CODE_MINUS_THREE_A  = -3;
  int  CODE_MINUS_THREE_B  = -3;
  int  CODE_MINUS_THREE_C  = -3;
  int  CODE_MINUS_THREE_D  = -3;
  int  CODE_MINUS_FOUR     = -4;
  int  CODE_MINUS_FIVE     = -5;
  int  CODE_MINUS_SIX      = -6;
  int  CODE_MINUS_SEVEN    = -7;
  int  CODE_MINUS_EIGHT    = -8;
  int  CODE_MINUS_TWELVE   = -12;
  int  CODE_MINUS_THIRTEEN = -13;
  int  CODE_MINUS_FOURTEEN = -14;
  int  CODE_MINUS_EIGHTEEN = -18;
  int  CODE_MINUS_NINETEEN = -19;
  int  CODE_MINUS_TWENTY   = -20;
  int  CODE_MINUS_TWENTY_ONE = -21;
  int  CODE_MINUS_TWENTY_TWO = -22;
  int  CODE_MINUS_TWENTY_THREE = -23;
  int  CODE_MINUS_TWENTY_FOUR  = -24;
  int  CODE_MINUS_TWENTY_FIVE  = -25;
  int  CODE_MINUS_TWENTY_SIX   = -26;
  int  LIMIT_THREE         = 3;
  boolean FLAG_OFF_T = false;

  boolean FLAG_OFF_I = false;

  boolean FLAG_OFF_Q = false;

  boolean FLAG_OFF_LOW = false;
  boolean FLAG_ON_R = true;

  boolean FLAG_ON_N = true;

  boolean FLAG_ON_F = true;

  boolean FLAG_ON_I = true;

  boolean FLAG_ON_A = true;
  boolean FLAG_OFF_O = false;

  int KIND_NONE = 0;
  /**
   * KIND_ONE to KIND_THREE are defined through LEVEL_ONE to LEVEL_THREE, so changing a LEVEL value
   * moves the matching KIND too; KIND_FOUR to KIND_SIX are literals.
   */
  int KIND_ONE = LEVEL_ONE;

  int KIND_TWO = LEVEL_TWO;

  int KIND_THREE = LEVEL_THREE;

  int KIND_FOUR = 4;

  int KIND_FIVE = 5;

  int KIND_SIX = 6;
  boolean FLAG_OFF_OO = false;
  int  SLOT_ZERO    = 0;
  int  SLOT_ONE     = 1;
  int  SLOT_TWO     = 2;
  /**
   * SLOT_THREE and ORDER_THREE both come from LIMIT_THREE, so changing it breaks the 0, 1, 2, 3, 4
   * run of the SLOT and ORDER values.
   */
  int  SLOT_THREE   = LIMIT_THREE;
  int  SLOT_FOUR    = 4;
  int  ORDER_ZERO   = 0;
  int  ORDER_ONE    = 1;
  int  ORDER_TWO    = 2;
  int  ORDER_THREE  = LIMIT_THREE;
  int  ORDER_FOUR   = 4;
  int  ORDER_FIVE   = 5;
  int  ORDER_SIX    = 6;
  int  ORDER_SEVEN  = 7;
  int  ORDER_EIGHT  = 8;
  int  ORDER_NINE   = 9;
  int  MAX_BYTE_VALUE = 127;
  boolean FLAG_OFF_U = false;

  boolean FLAG_ON_Q = true;
  int BUFFER_SIZE_512 = 512;

  boolean FLAG_OFF_S = false;

  boolean FLAG_ON_P = true;
  boolean FLAG_OFF_A3 = false;

  /**
   * The class names here are dotted. Each NO_ name shares its partner's package and differs only
   * in the simple class name.
   */
  StringValue NATIVE_RESOURCE_MANAGER_CLASS    = StringValues.of("com.is2t.microjvm.sni.INativeResourceManager");

  StringValue NO_NATIVE_RESOURCE_MANAGER_CLASS = StringValues.of("com.is2t.microjvm.sni.NoNativeResourceManager");
  boolean FLAG_ON_MU = true;

  StringValue REFERENCE_MANAGER_CLASS          = StringValues.of("com.is2t.microjvm.mowana.allocator.ref.IReferenceManager");

  StringValue NO_REFERENCE_MANAGER_CLASS       = StringValues.of("com.is2t.microjvm.mowana.allocator.ref.NoReferenceManager");
  boolean FLAG_ON_U2 = true;
}
