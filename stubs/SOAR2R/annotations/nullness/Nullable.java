package SOAR2R.annotations.nullness;

import java.lang.annotation.Documented;

/**
 * Stand-in for the SOAR2R nullness annotation, an outside library that cannot be had: marks a
 * value that may be null.
 */
@Documented
public @interface Nullable {
}
