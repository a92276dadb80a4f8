package com.bravetor.soar.model.types;

import java.util.Objects;

/**
 * Reference to an array type: its dimensions and its element, either a primitive type code or a
 * class.
 */
public class ArrayRef extends TypeRef {
    private final int dimensions;
    private final int elementTypeCode;
    private final ClassRef elementClass;

    /**
     * @param elementTypeCode
     *            the primitive element type code (4 boolean, 5 char, 6 float, 7 double, 8 byte,
     *            9 short, 10 int, 11 long), ignored for a class element
     * @param elementClass
     *            the element class, or null for a primitive element
     */
    public ArrayRef(int dimensions, int elementTypeCode, ClassRef elementClass) {
        this.dimensions = dimensions;
        this.elementTypeCode = elementTypeCode;
        this.elementClass = elementClass;
    }

    public int getDimensions() {
        return dimensions;
    }

    public boolean isPrimitive() {
        return elementClass == null;
    }

    public boolean isReference() {
        return elementClass != null;
    }

    public int getElementTypeCode() {
        return elementTypeCode;
    }

    public ClassRef getElementClass() {
        return elementClass;
    }

    @Override
    public boolean isArray() {
        return true;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ArrayRef)) {
            return false;
        }
        ArrayRef array = (ArrayRef) other;
        return dimensions == array.dimensions && elementTypeCode == array.elementTypeCode
                && Objects.equals(elementClass, array.elementClass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dimensions, elementTypeCode, elementClass);
    }
}
