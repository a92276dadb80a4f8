/*
 * Declares the names of VM configuration options as StringValue constants, plus four boolean
 * flags. Fields of an interface are implicitly public, static and final, so every class that
 * implements or references it shares one set of values. Every key's text equals its own field name
 * except in two cases: VM_TYPE_LARGE_KEY, whose text drops the _KEY suffix, and
 * CLASS_COMPILE_WARNING, which holds a message sentence. Keys hold only option names; no value,
 * default or range for any option is defined here.
 */
package ist.microjvm;

import SOAR2R.runtime.lang.StringValue;
import SOAR2R.runtime.lang.util.StringValues;

/**
 * Declares no methods, so a class can implement it to use the keys unqualified. The StringValue
 * fields come from method calls, so they are not compile-time constants; they are created when the
 * interface is initialized, on the first read of one of them.
 */
public interface VmConfigKeys {
   /**
    * The text lacks the _KEY suffix, so anything that finds this option by text must use
    * VM_TYPE_LARGE, not the field name.
    */
   public StringValue VM_TYPE_LARGE_KEY = StringValues.of("VM_TYPE_LARGE");

   /**
    * From here on each text repeats its field name. Renaming a field leaves the string untouched,
    * so both must change together if they are to keep matching.
    */
   public StringValue SOAR_NO_COMPACTION              = StringValues.of("SOAR_NO_COMPACTION");
   public StringValue SOAR_BASE_ADDRESS               = StringValues.of("SOAR_BASE_ADDRESS");
   public StringValue RUNTIME_SOAR_RELOCATION         = StringValues.of("RUNTIME_SOAR_RELOCATION");

   // Debug options
   public StringValue TRACE_LOADING          = StringValues.of("TRACE_LOADING");
   /**
    * TRACE_EXEC and the four TRACE_EXEC_ keys after it are separate strings. Nothing in this
    * interface links them, so naming one of them does not name the others.
    */
   public StringValue TRACE_EXEC             = StringValues.of("TRACE_EXEC");
   public StringValue TRACE_EXEC_METHOD      = StringValues.of("TRACE_EXEC_METHOD");
   public StringValue TRACE_EXEC_CLASS       = StringValues.of("TRACE_EXEC_CLASS");
   public StringValue TRACE_EXEC_BYTECODE    = StringValues.of("TRACE_EXEC_BYTECODE");
   public StringValue TRACE_EXEC_INVOKE      = StringValues.of("TRACE_EXEC_INVOKE");
   /**
    * This is a different key from TRACE_EXEC_INVOKE; the texts differ, so any lookup by text
    * treats them as two keys.
    */
   public StringValue TRACE_INVOKE           = StringValues.of("TRACE_INVOKE");
   public StringValue TRACE_CAST             = StringValues.of("TRACE_CAST");
   public StringValue TRACE_STACK            = StringValues.of("TRACE_STACK");
   public StringValue TRACE_EXCEPTION        = StringValues.of("TRACE_EXCEPTION");

   public StringValue TRACE_SCHEDULE         = StringValues.of("TRACE_SCHEDULE");

   public StringValue TRACE_ALLOCATION        = StringValues.of("TRACE_ALLOCATION");

   /**
    * Its text begins with the whole text of TRACE_ALLOCATION, so matching keys by prefix instead
    * of by whole text would mix up the two.
    */
   public StringValue TRACE_ALLOCATION_DEBUG  = StringValues.of("TRACE_ALLOCATION_DEBUG");

   public StringValue TRACE_CLASS_INITIALIZATION = StringValues.of("TRACE_CLASS_INITIALIZATION");

   public StringValue BOOK_KEEPER           = StringValues.of("BOOK_KEEPER");

   public StringValue CHECK_SANITY          = StringValues.of("CHECK_SANITY");

   /**
    * The four LIMIT keys and the MAX, TIMEOUT and SIZE keys below are independent strings; no link
    * between a limit and its amount is expressed here.
    */
   public StringValue EVAL_VERSION_LIMIT_INV       = StringValues.of("EVAL_VERSION_LIMIT_INV");
   public StringValue EVAL_VERSION_LIMIT_GC        = StringValues.of("EVAL_VERSION_LIMIT_GC");
   public StringValue EVAL_VERSION_LIMIT_TIME      = StringValues.of("EVAL_VERSION_LIMIT_TIME");
   public StringValue EVAL_VERSION_LIMIT_MEMORY    = StringValues.of("EVAL_VERSION_LIMIT_MEMORY");

   public StringValue EVAL_VERSION_MAX_INV        = StringValues.of("EVAL_VERSION_MAX_INV");
   public StringValue EVAL_VERSION_MAX_GC         = StringValues.of("EVAL_VERSION_MAX_GC");
   public StringValue EVAL_VERSION_TIMEOUT        = StringValues.of("EVAL_VERSION_TIMEOUT");
   /**
    * Its text starts with the whole text of EVAL_VERSION_TIMEOUT, so only a whole-text comparison
    * tells the two apart.
    */
   public StringValue EVAL_VERSION_TIMEOUT_COUNTER = StringValues.of("EVAL_VERSION_TIMEOUT_COUNTER");
   public StringValue EVAL_VERSION_HEAP_SIZE      = StringValues.of("EVAL_VERSION_HEAP_SIZE");
   /**
    * HEAP0 and HEAP1 differ from EVAL_VERSION_HEAP_SIZE by one inserted digit and from each other
    * by one digit, so a typo in that digit names another key.
    */
   public StringValue EVAL_VERSION_HEAP0_SIZE     = StringValues.of("EVAL_VERSION_HEAP0_SIZE");
   public StringValue EVAL_VERSION_HEAP1_SIZE     = StringValues.of("EVAL_VERSION_HEAP1_SIZE");
   public StringValue EVAL_VERSION_IMMORTALS_SIZE = StringValues.of("EVAL_VERSION_IMMORTALS_SIZE");

   public StringValue EVAL_VERSION_JAVA_STACK_SIZE = StringValues.of("EVAL_VERSION_JAVA_STACK_SIZE");

   public StringValue EVAL_VERSION_STACKS_SIZE = StringValues.of("EVAL_VERSION_STACKS_SIZE");

   public StringValue VM_ID = StringValues.of("VM_ID");

   public StringValue NB_MAX_SYMBOLS = StringValues.of("NB_MAX_SYMBOLS");

   public StringValue NB_MAX_METHODS = StringValues.of("NB_MAX_METHODS");

   // GC parameters

   public StringValue GC_LED_TIME = StringValues.of("GC_LED_TIME");

   public StringValue GC_NOT_INCREMENTAL = StringValues.of("GC_NOT_INCREMENTAL");

   public StringValue PERPETUAL_GC = StringValues.of("PERPETUAL_GC");

   // Other build keys

   public StringValue FLASH_MODE = StringValues.of("FLASH_MODE");
   public StringValue CODEINRAM_MODE = StringValues.of("CODEINRAM_MODE");
   public StringValue UBOOT_MODE = StringValues.of("UBOOT_MODE");
   public StringValue OSGI = StringValues.of("OSGI");

   public StringValue SINGLE_THREAD_MODE = StringValues.of("SINGLE_THREAD_MODE");
   public StringValue DISABLE_SLEEP_MODE = StringValues.of("DISABLE_SLEEP_MODE");

   /**
    * These four are constant variables, because each is a final field with a literal initializer.
    * The compiler copies their values into every class that reads them, so after a change each
    * such class must be recompiled, and reading them never triggers initialization of this
    * interface.
    */
   public boolean CONFIG_FLAG_1 = true;
   public boolean CONFIG_FLAG_2 = false;
   public boolean CONFIG_FLAG_3 = true;
   public boolean CONFIG_FLAG_4 = true;
   /**
    * As with every key here, this holds only the option's name; no size, address or other number
    * is defined for it in this interface.
    */
   public StringValue MINIMAL_NATIVE_STACK_SIZE = StringValues.of("MINIMAL_NATIVE_STACK_SIZE");
   public StringValue SRAM_START = StringValues.of("SRAM_START");

   public StringValue RAM_ADDRESS = StringValues.of("RAM_ADDRESS");

   public StringValue IMAGE_SIZE = StringValues.of("IMAGE_SIZE");

   public StringValue VM_ADJ_SIZE = StringValues.of("VM_ADJ_SIZE");

   public StringValue SOAR_ADJ_SIZE = StringValues.of("SOAR_ADJ_SIZE");

   public StringValue LONG_ACCESS_ALIGNED = StringValues.of("LONG_ACCESS_ALIGNED");
   /**
    * BIG_ENDIAN, declared further down, is a separate key; nothing here makes it and
    * LONG_ACCESS_LITTLE_ENDIAN exclusive of each other.
    */
   public StringValue LONG_ACCESS_LITTLE_ENDIAN = StringValues.of("LONG_ACCESS_LITTLE_ENDIAN");

   /**
    * Unlike its neighbours, this text is a sentence with spaces, not an option name, so it matches
    * no key text in this interface.
    */
   public StringValue CLASS_COMPILE_WARNING = StringValues.of("This class should not be compiled (check your src path)");

   public StringValue JAVA_THREAD_STACK_MONITORING = StringValues.of("JAVA_THREAD_STACK_MONITORING");

   public StringValue NB_JAVA_HEAPS = StringValues.of("NB_JAVA_HEAPS");

   public StringValue DEFAULT_HEAP_LEVEL = StringValues.of("DEFAULT_HEAP_LEVEL");

   public StringValue NO_JAVA_IMMORTALS_HEAP = StringValues.of("NO_JAVA_IMMORTALS_HEAP");

   public StringValue TRACE_ALLOCATED_MEMORY = StringValues.of("TRACE_ALLOCATED_MEMORY");

   public StringValue SIZE_ALLOCATED_MEMORY = StringValues.of("SIZE_ALLOCATED_MEMORY");

   public StringValue SOAR_COMPILATION = StringValues.of("SOAR_COMPILATION");

   public StringValue DYNAMIC_ALLOCATION = StringValues.of("DYNAMIC_ALLOCATION");

   public StringValue STACK_GROUP_ALLOCATION_POLICY = StringValues.of("STACK_GROUP_ALLOCATION_POLICY");

   public StringValue SOAR_DATA_INTERFACE_TYPE = StringValues.of("SOAR_DATA_INTERFACE_TYPE");

   public StringValue THREAD_POLICY = StringValues.of("THREAD_POLICY");

   public StringValue OPBRANCH_OFFSET_COMPUTED_FROM_OPCODE_START = StringValues.of("OPBRANCH_OFFSET_COMPUTED_FROM_OPCODE_START");

   public StringValue SOAR_AOT_COMPILATION = StringValues.of("SOAR_AOT_COMPILATION");

   public StringValue SNI_SUPPORT = StringValues.of("SNI_SUPPORT");
   public StringValue SNI_WITH_EXTERN_THREADS_SUPPORT = StringValues.of("SNI_WITH_EXTERN_THREADS_SUPPORT");
   public StringValue MOWANA_SECURITY_CHECKING = StringValues.of("MOWANA_SECURITY_CHECKING");
   public StringValue BIG_ENDIAN = StringValues.of("BIG_ENDIAN");
   public StringValue ASM_VM_OPTIM_SPEED = StringValues.of("ASM_VM_OPTIM_SPEED");
   public StringValue SNI_ARGTYPE_JAVA_8_TO_32_BITS = StringValues.of("SNI_ARGTYPE_JAVA_8_TO_32_BITS");
   public StringValue TRACE_SUPPORT = StringValues.of("TRACE_SUPPORT");
   public StringValue MONITOR_ALLOCATION = StringValues.of("MONITOR_ALLOCATION");
   public StringValue DISABLE_THROW_EXCEPTION_IN_THREAD = StringValues.of("DISABLE_THROW_EXCEPTION_IN_THREAD");
   public StringValue SCHED_CONTROL_ENABLED = StringValues.of("SCHED_CONTROL_ENABLED");
   public StringValue NO_JAVA_SYSTEM_PROPERTIES = StringValues.of("NO_JAVA_SYSTEM_PROPERTIES");

   /**
    * Twelve keys follow whose texts begin with this one's: six DOUBLE and six FLOAT forms of ADD,
    * SUB, DIVIDE, MULTIPLY, REMAINDER and CAST. All 13 can therefore be told apart only by
    * whole-text comparison.
    */
   public StringValue FLOAT_ARITHMETIC_CHECK_NAN                         = StringValues.of("FLOAT_ARITHMETIC_CHECK_NAN");
   public StringValue FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_ADD             = StringValues.of("FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_ADD");
   public StringValue FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_SUB             = StringValues.of("FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_SUB");
   public StringValue FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_DIVIDE          = StringValues.of("FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_DIVIDE");
   public StringValue FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_MULTIPLY        = StringValues.of("FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_MULTIPLY");
   public StringValue FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_REMAINDER       = StringValues.of("FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_REMAINDER");
   public StringValue FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_CAST            = StringValues.of("FLOAT_ARITHMETIC_CHECK_NAN_DOUBLE_CAST");
   public StringValue FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_ADD              = StringValues.of("FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_ADD");
   public StringValue FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_SUB              = StringValues.of("FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_SUB");
   public StringValue FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_DIVIDE           = StringValues.of("FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_DIVIDE");
   public StringValue FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_MULTIPLY         = StringValues.of("FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_MULTIPLY");
   public StringValue FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_REMAINDER        = StringValues.of("FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_REMAINDER");
   public StringValue FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_CAST             = StringValues.of("FLOAT_ARITHMETIC_CHECK_NAN_FLOAT_CAST");

   /**
    * From here on, checks are named by condition (ZERO, INFINITE, MIN) and operation, and only
    * some are split by type; for example, ZERO_DIVIDE has no DOUBLE or FLOAT form.
    */
   public StringValue FLOAT_ARITHMETIC_CHECK_ZERO_CAST                   = StringValues.of("FLOAT_ARITHMETIC_CHECK_ZERO_CAST");
   public StringValue FLOAT_ARITHMETIC_CONVERT_NAN_RESULTS               = StringValues.of("FLOAT_ARITHMETIC_CONVERT_NAN_RESULTS");
   public StringValue FLOAT_ARITHMETIC_CHECK_ZERO_REMAINDER              = StringValues.of("FLOAT_ARITHMETIC_CHECK_ZERO_REMAINDER");
   public StringValue FLOAT_ARITHMETIC_CHECK_INFINITE_REMAINDER          = StringValues.of("FLOAT_ARITHMETIC_CHECK_INFINITE_REMAINDER");

   public StringValue FLOAT_ARITHMETIC_CHECK_INFINITE_CAST               = StringValues.of("FLOAT_ARITHMETIC_CHECK_INFINITE_CAST");

   public StringValue FLOAT_ARITHMETIC_CHECK_MIN_REMAINDER               = StringValues.of("FLOAT_ARITHMETIC_CHECK_MIN_REMAINDER");
   public StringValue FLOAT_ARITHMETIC_CHECK_ZERO_DIVIDE                 = StringValues.of("FLOAT_ARITHMETIC_CHECK_ZERO_DIVIDE");
   public StringValue FLOAT_ARITHMETIC_CHECK_INFINITE_DOUBLE_MULTIPLY    = StringValues.of("FLOAT_ARITHMETIC_CHECK_INFINITE_DOUBLE_MULTIPLY");
   public StringValue FLOAT_ARITHMETIC_CHECK_ZERO_DOUBLE_MULTIPLY        = StringValues.of("FLOAT_ARITHMETIC_CHECK_ZERO_DOUBLE_MULTIPLY");
   public StringValue FLOAT_ARITHMETIC_CHECK_ZERO_DOUBLE_ADDITION        = StringValues.of("FLOAT_ARITHMETIC_CHECK_ZERO_DOUBLE_ADDITION");
   /**
    * Spelled INFINITY, while the keys around it use INFINITE; the text must match exactly, so a
    * lookup written with INFINITE would not find this option.
    */
   public StringValue FLOAT_ARITHMETIC_CHECK_INFINITY_DOUBLE_ADDITION    = StringValues.of("FLOAT_ARITHMETIC_CHECK_INFINITY_DOUBLE_ADDITION");
   public StringValue FLOAT_ARITHMETIC_CHECK_DOUBLE_NEG_ZERO_SUB_NEG_ZERO= StringValues.of("FLOAT_ARITHMETIC_CHECK_DOUBLE_NEG_ZERO_SUB_NEG_ZERO");

   public StringValue FLOAT_USE_FPU_CONVENTION_CALL                      = StringValues.of("FLOAT_USE_FPU_CONVENTION_CALL");


   public StringValue FORCE_8_BYTES_FPU_ARG_COPY_INSTRUCTION_BLOCK_SIZE  = StringValues.of("FORCE_8_BYTES_FPU_ARG_COPY_INSTRUCTION_BLOCK_SIZE");

   /**
    * This is the only key whose text starts with INT_.
    */
   public StringValue INT_ARITHMETIC_CHECK_DIV                 = StringValues.of("INT_ARITHMETIC_CHECK_DIV");

}
