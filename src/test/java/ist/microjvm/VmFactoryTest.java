/*
 * Checks that each new VmFactory builds its own type and opcode factories and becomes the static
 * instance.
 */
package ist.microjvm;

import static org.junit.Assert.*;

import org.junit.Test;

public class VmFactoryTest {

	@Test
	public void createsItsSetsAndBecomesTheInstance() {
		VmFactory first = new VmFactory();
		VmFactory second = new VmFactory();
		assertNotNull(second.typeFactory);
		assertNotNull(second.opcodeFactory);
		assertNotSame(first.typeFactory, second.typeFactory);
		assertSame(second, VmFactory.instance);
	}
}
