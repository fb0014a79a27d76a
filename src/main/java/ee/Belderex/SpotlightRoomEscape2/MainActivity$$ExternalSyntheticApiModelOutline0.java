/*
 * Public final class with no members, fields or methods.
 */
package ee.Belderex.SpotlightRoomEscape2;

public final class MainActivity$$ExternalSyntheticApiModelOutline0 {}
