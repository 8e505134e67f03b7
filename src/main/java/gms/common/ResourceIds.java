/*
 * Holds one fixed integer Android resource id, referenced by its field name.
 */
package gms.common;

public final class ResourceIds {
	public static final int common_google_play_services_unknown_issue = 2131689558;
}
