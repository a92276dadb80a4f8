package com.bravetor.soar;

import ist.microjvm.VmFactory;
import ist.microjvm.WellKnownNames;

/**
 * Does the caller's part of each job once and prints what came out.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The VM factory and its name tables
		VmFactory factory = new VmFactory();
		int names = WellKnownNames.getReferenceClassNames().length + WellKnownNames.getMethodSignatures().length
				+ WellKnownNames.getFieldNames().length;
		System.out.println("VM version code: " + factory.getVersionCode() + ", well-known names: " + names);
	}
}
