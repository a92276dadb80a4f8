/*
 * Checks the sizes and order of the WellKnownNames tables, and that the 24 exception class names
 * recur inside the 38 reference class names.
 */
package ist.microjvm;

import static org.junit.Assert.*;

import org.junit.Test;

import SOAR2R.runtime.lang.StringValue;

public class WellKnownNamesTest {

	@Test
	public void tablesHoldTheirNamesInOrder() {
		StringValue[] exceptions = WellKnownNames.getExceptionClassNames();
		assertEquals(24, exceptions.length);
		assertEquals("java/lang/IllegalMonitorStateException", exceptions[19].toString());
		assertEquals("java/lang/IllegalAccessError", exceptions[23].toString());

		StringValue[] references = WellKnownNames.getReferenceClassNames();
		assertEquals(38, references.length);
		assertEquals("java/lang/Object", references[0].toString());
		assertEquals("ej/sni/AutoCloseWeakRef", references[13].toString());
		// References 14 to 37 are the 24 exception names in the same order, after 14 others: 14 +
		// 24 = 38.
		for (int i = 0; i < exceptions.length; i++) {
			assertEquals(exceptions[i], references[14 + i]);
		}

		assertEquals(8, WellKnownNames.getMethodSignatures().length);
		assertEquals("com/is2t/kf/KernelNatives.throwDeadFeatureException()V", WellKnownNames.getMethodSignatures()[7].toString());
		assertEquals(2, WellKnownNames.getFieldNames().length);
	}
}
