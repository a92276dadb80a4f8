/*
 * Builds one type set and one opcode set through overridable create methods and publishes the
 * newest factory in the static instance field; the other getters return fixed answers.
 */
package ist.microjvm;

import ist.microjvm.opcodes.DefaultOpcodeSet;
import ist.microjvm.opcodes.OpcodeSet;
import ist.microjvm.types.TypeSet;

public class VmFactory {
	public static VmFactory instance;
	
	public TypeSet typeFactory;
	
	public OpcodeSet opcodeFactory;
	
	public static final int TYPE_A = 0;
	public static final int TYPE_B = 1;
	
	public VmFactory(){
		// These calls run from the constructor, so an override of createTypeSet or createOpcodeSet
		// runs before any subclass field initializers.
		this.typeFactory = createTypeSet();
		this.opcodeFactory = createOpcodeSet();
		
		// Set only after both sets exist; each new construction replaces the previous instance.
		instance = this;
	}
	
	public OpcodeSet createOpcodeSet() {
		return new DefaultOpcodeSet();
	}
	
	public TypeSet createTypeSet() {
		return new TypeSet();
	}
	
	public boolean isSupported(int text_id) {
		return true;
	}
	
	public int getVersionCode() {
		return 241692102;
	}
	
	public int getDefaultLevel(){
		return VmFactory.TYPE_A;
	}
	
	public int getMinLevel() {
		return VmFactory.TYPE_A;
	}
	
	public int getMaxLevel() {
		return VmFactory.TYPE_A;
	}
	
	public boolean isEnabled() {
		return false;
	}
	
	public int getDefaultFlag(){
		return VmFactory.TYPE_B;
	}
	
	public int getNoneFlag(){
		return VmFactory.TYPE_A;
	}
	
}
