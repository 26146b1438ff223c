/*
 * Declares an empty annotation with no members, kept only at class-file retention.
 */
package spring.transactional;

public @interface Transactional {
}
