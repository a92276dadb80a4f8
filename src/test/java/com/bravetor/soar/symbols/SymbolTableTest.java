/*
 * Checks that a SymbolTable built over a ByteArrayPool holds the very arrays the pool interns, and
 * that it starts with a lookup error that throwPendingError throws. It also checks that Invoker,
 * which calls a static method named as "class.method", reports a missing method and a throwing one
 * alike, as an InvocationTargetException whose cause tells which.
 */
package com.bravetor.soar.symbols;

import static org.junit.Assert.*;

import com.bravetor.buffer.ByteArrayPool;
import com.bravetor.soar.Invoker;

import com.is2t.product.error.ProductError;
import com.is2t.util.DefaultBufferFactory;

import org.junit.Test;

import java.lang.reflect.InvocationTargetException;

public class SymbolTableTest {

    @Test
    public void namesAreInternedAndTheLookupErrorIsPending() {
        ByteArrayPool pool = new ByteArrayPool(16);
        SymbolTable table = new SymbolTable(pool, new DefaultBufferFactory());
        // assertSame, not assertEquals: the pool must hand back the array the table already
        // interned, not an equal copy.
        assertSame(table.forNameSig, pool.intern("(Ljava/lang/String;)Ljava/lang/Class;".getBytes()));
        assertSame(table.voidSig, pool.find("()V".getBytes(), 0, 3, false));
        // Offset 1 and count 15 skip the leading 'x', so only "printStackTrace" is encoded.
        assertSame(table.printStackTraceName, pool.encodeChars("xprintStackTrace".toCharArray(), 1, 15));
        // Lengths are never negative, so a sum of 0 means each of the three arrays is empty.
        assertEquals(0, table.TYPE_11_NAME.length + table.SLOT_12_FIELD.length + table.SLOT_13_FIELD.length);
        assertNotNull(table.getPendingError());
        try {
            table.throwPendingError();
            fail();
        } catch (ProductError expected) {
            // The thrown error is the stored object itself, not a new one.
            assertSame(table.getPendingError(), expected);
        }
    }

    /**
     * Invoked by name below with a boxed 11 and false, and always throws, so its exception must
     * come out as the cause.
     */
    public static char[] lookup(Integer index, Boolean flag) {
        throw new IllegalStateException("no symbol " + index);
    }

    @Test
    public void invokerReportsMissingAndThrowingTargets() throws Exception {
        assertEquals("7", Invoker.invoke("java.lang.String.valueOf", new Object[] { 7 }));
        try {
            Invoker.invoke("java.lang.String.noSuchMethod", new Object[0]);
            fail();
        } catch (InvocationTargetException expected) {
            assertTrue(expected.getCause() instanceof NoSuchMethodException);
        }
        try {
            Invoker.invoke(SymbolTableTest.class.getName() + ".lookup", new Object[] { 11, false });
            fail();
        } catch (InvocationTargetException expected) {
            assertEquals("no symbol 11", expected.getCause().getMessage());
        }
    }
}
