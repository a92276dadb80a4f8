/*
 * Builds arrays of JVM internal names for exception classes, reference classes, methods and
 * fields. Class names use slashes, and array types use descriptor form, such as [I. Every call
 * allocates new arrays, so a caller may change one without affecting later calls.
 * getReferenceClassNames places its own 14 names first and then the whole exception list, so an
 * exception name's index there is its exception index plus 14.
 */
package ist.microjvm;

import SOAR2R.runtime.lang.StringValue;
import SOAR2R.runtime.lang.util.StringValues;

/**
 * Set of well known names used in the MicroJVM implementation.
 */
public class WellKnownNames {

    public static StringValue[] getExceptionClassNames() {
    	// The initializer holds 19 names, and two appends below bring the total to 24. Order is
    	// kept, so each name's index is its position in this list.
    	StringValue[] exceptions = { 
    			StringValues.of("java/lang/OutOfMemoryError"),
    			StringValues.of("java/lang/NullPointerException"),
    			StringValues.of("java/lang/IndexOutOfBoundsException"),
    			StringValues.of("java/lang/ArrayIndexOutOfBoundsException"),
    			StringValues.of("java/lang/NegativeArraySizeException"),
    			StringValues.of("java/lang/ArrayStoreException"),
    			StringValues.of("java/lang/IllegalAccessException"),
    			StringValues.of("java/lang/IllegalArgumentException"),
    			StringValues.of("java/lang/InstantiationException"),
    			StringValues.of("java/lang/InterruptedException"),
    			StringValues.of("java/lang/ArithmeticException"),
    			StringValues.of("java/lang/NumberFormatException"),
    			StringValues.of("java/lang/ClassCastException"),
    			StringValues.of("java/lang/ClassNotFoundException"),
    			StringValues.of("java/lang/UnsatisfiedLinkError"),
    			StringValues.of("java/lang/StackOverflowError"),
    			StringValues.of("com/is2t/vm/support/InternalLimitsError"),
    			StringValues.of("ej/sni/NativeIOException"),
    			StringValues.of("ej/sni/NativeException")
    			};

		// Copies the 19 names into an array one slot longer, so IllegalMonitorStateException lands
		// at index 19.
		StringValue[] withMonitorState = new StringValue[exceptions.length + 1];
		System.arraycopy(exceptions, 0, withMonitorState, 0, exceptions.length);
		withMonitorState[exceptions.length] = StringValues.of("java/lang/IllegalMonitorStateException");
		// Adds four more slots, so the names below land at indexes 20 to 23.
		StringValue[] result = new StringValue[withMonitorState.length + 4];
		System.arraycopy(withMonitorState, 0, result, 0, withMonitorState.length);
		result[withMonitorState.length] = StringValues.of("ej/kf/DeadFeatureException");
		result[withMonitorState.length + 1] = StringValues.of("ej/kf/ProxyInvocationException");
		result[withMonitorState.length + 2] = StringValues.of("java/lang/IllegalStateException");
		result[withMonitorState.length + 3] = StringValues.of("java/lang/IllegalAccessError");
		return result;
	}

	public static StringValue[] getReferenceClassNames() {
		// Sized 16, but only 14 slots are filled. index counts the filled ones and only that many
		// are copied, so the two spare slots never reach the result.
		StringValue[] references = new StringValue[16];
		int index = 0;

		// No break targets this label, so the block always runs and these ten names take indexes 0
		// to 9.
		referencesInC: {
			references[index++] = StringValues.of("java/lang/Object");
			references[index++] = StringValues.of("[Ljava/lang/Object;");
			references[index++] = StringValues.of("[Ljava/lang/String;");
			references[index++] = StringValues.of("[Ljava/lang/Thread;");
			references[index++] = StringValues.of("java/lang/Class");
			references[index++] = StringValues.of("java/lang/String");
			references[index++] = StringValues.of("java/lang/Thread");
			references[index++] = StringValues.of("com/is2t/vm/support/io/DebugOutputStream");
			references[index++] = StringValues.of("com/is2t/vm/support/io/MemoryInputStream");
			references[index++] = StringValues.of("[I");
		}

		// These four take indexes 10 to 13. More than two further names here would overflow the
		// 16-slot array with an ArrayIndexOutOfBoundsException.
		references[index++] = StringValues.of("java/lang/ref/WeakReference");
		references[index++] = StringValues.of("ej/kf/Feature");
		references[index++] = StringValues.of("ej/sni/NativeResource");
		references[index++] = StringValues.of("ej/sni/AutoCloseWeakRef");

		// the exception class names follow the reference class names
		StringValue[] referenceNames = getExceptionClassNames();
		// The length is 14 + 24 = 38, with the exception names starting at index 14.
		StringValue[] result = new StringValue[index + referenceNames.length];
		System.arraycopy(references, 0, result, 0, index);
		System.arraycopy(referenceNames, 0, result, index, referenceNames.length);
		return result;
	}

	public static StringValue[] getMethodSignatures() {
		StringValue[] methods = {
				StringValues.of("java/lang/Thread.runWrapper()V"),// run item
	    		StringValues.of("java/lang/Thread.callWrapper()V"),// call item
	    		StringValues.of("java/lang/Thread.clinitWrapper(I)V"),// clinit item
	    		StringValues.of("java/lang/Throwable.printStackTrace()V"),
				StringValues.of("java/lang/AbstractMethodError.throwAbstractMethodError()V")};

		// The five signatures sit at indexes 0 to 4, and three slots are added so the three names
		// below take indexes 5 to 7.
		StringValue[] result = new StringValue[methods.length + 3];
		System.arraycopy(methods, 0, result, 0, methods.length);
		result[methods.length] = StringValues.of("com/is2t/kf/KernelSupport.uncaughtException(Ljava/lang/Throwable;)V");
		result[methods.length + 1] = StringValues.of("ej/kf/Kernel.bind(Ljava/lang/Object;Ljava/lang/Class;Lej/kf/Feature;)Ljava/lang/Object;");
		result[methods.length + 2] = StringValues.of("com/is2t/kf/KernelNatives.throwDeadFeatureException()V");
	    return result;
	}

	public static StringValue[] getFieldNames() {
    	// Sized 16 for two names; copying only index entries gives a length-2 result with no null
    	// slots.
    	StringValue[] fields = new StringValue[16];
    	int index = 0;
    	fields[index++] = StringValues.of("ej/sni/NativeIOException.errorCode");
    	fields[index++] = StringValues.of("ej/sni/NativeException.errorCode");
        // copy in an array without null slot
		StringValue[] result = new StringValue[index];
		System.arraycopy(fields, 0, result, 0, index);
    	return result;
    }

}
