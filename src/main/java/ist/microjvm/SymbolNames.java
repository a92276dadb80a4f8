/*
 * Fixes, as interface constants, the identifiers of the sections and symbols in the object file
 * the code builder emits. As interface fields they are implicitly public, static and final, and
 * each Identifier is built once when the interface is initialized.
 */
package ist.microjvm;

import SOAR2R.runtime.text.Identifier;

/**
 * Names of the sections and symbols of the object file the code builder emits.
 */
public interface SymbolNames {

	/**
	 * The statics sections are declared in the order of their numeric suffixes 1, 2, 4 and 8, then
	 * comes the refs section, and the end section is last.
	 */
	Identifier FIRST_SECTION = new Identifier(".soar.statics.1");
	Identifier SECOND_SECTION = new Identifier(".soar.statics.2");
	Identifier THIRD_SECTION = new Identifier(".soar.statics.4");
	Identifier FOURTH_SECTION = new Identifier(".soar.statics.8");
	Identifier FIFTH_SECTION = new Identifier(".soar.statics.refs");
	Identifier SIXTH_SECTION = new Identifier(".soar.statics.end");

	/**
	 * Every symbol name below starts with _java_.
	 */
	Identifier TEXT_SYMBOL = new Identifier("_java_text");
	Identifier RUNTIME_TYPES_SYMBOL = new Identifier("_java_runtime_types");
	Identifier RUNTIME_SYMBOL = new Identifier("_java_runtime");
	/**
	 * Its text differs from CLASS_NAMES_SYMBOL's only by the trailing s, so the two are easy to
	 * swap.
	 */
	Identifier CLASS_NAME_SYMBOL = new Identifier("_java_classname");
	Identifier RESOURCE_NAME_SYMBOL = new Identifier("_java_resourcenames");
	Identifier SELECTOR_SYMBOL = new Identifier("_java_selectors");
	Identifier DEBUG_SYMBOL = new Identifier("_java_debug");
	Identifier HASH_SYMBOL = new Identifier("_java_hash");
	Identifier PACKAGE_SYMBOL = new Identifier("_java_packagenames");
	Identifier PROPERTIES_SYMBOL = new Identifier("_java_properties");
	Identifier RESOURCE_SYMBOL = new Identifier("_java_resources");
	Identifier INTERN_SYMBOL = new Identifier("_java_internSymbol");
	Identifier RODATA_SYMBOL = new Identifier("_java_rodata");
	Identifier IMMUTABLE_SYMBOL = new Identifier("_java_immutables");
	Identifier HEADER_SYMBOL = new Identifier("_java_header");
	Identifier TYPES_SYMBOL = new Identifier("_java_types");
	Identifier CLASS_NAMES_SYMBOL = new Identifier("_java_classnames");
	/**
	 * Distinct from RUNTIME_SYMBOL and RUNTIME_TYPES_SYMBOL, whose names share the _java_runtime
	 * start.
	 */
	Identifier RUNTIME_NAME_SYMBOL = new Identifier("_java_runtime_name");
	Identifier NULL_SYMBOL = new Identifier("_java_null");
	Identifier ARRAY_SYMBOL = new Identifier("_java_array");
	Identifier VTABLE_SYMBOL = new Identifier("_java_vtables");
	Identifier FIELD_TABLE_SYMBOL = new Identifier("_java_fieldtables");
	Identifier STATIC_SYMBOL = new Identifier("_java_statics");
	Identifier CSTRING_SYMBOL = new Identifier("_java_cstrings");
	Identifier FLAG_SYMBOL = new Identifier("_java_flags");
	Identifier CODE_SYMBOL = new Identifier("_java_code");
	/**
	 * Separate from IMMUTABLE_SYMBOL, which names _java_immutables.
	 */
	Identifier IMMUTABLE_PLACEHOLDER_SYMBOL = new Identifier("_java_immutable_placeholder");
	Identifier END_SYMBOL = new Identifier("_java_end");
	Identifier LAZY_SYMBOL = new Identifier("_java_lazy");
	Identifier ZERO_SYMBOL = new Identifier("_java_zero");
	Identifier FINAL_SYMBOL = new Identifier("_java_final");
	Identifier STRING_TYPE_SYMBOL = new Identifier("_java_string_type");
	Identifier OBJECT_SYMBOL = new Identifier("_java_object");
}
