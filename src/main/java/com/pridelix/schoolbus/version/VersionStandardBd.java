/*
 * Adds nothing to VersionStandard, so it inherits that version's settings unchanged.
 */
package com.pridelix.schoolbus.version;

public class VersionStandardBd extends VersionStandard {
}
