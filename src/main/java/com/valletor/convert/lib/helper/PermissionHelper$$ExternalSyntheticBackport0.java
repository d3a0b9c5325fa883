/*
 * Declares an empty final class with no fields or methods.
 */
package com.valletor.convert.lib.helper;

public final class PermissionHelper$$ExternalSyntheticBackport0 {
}
