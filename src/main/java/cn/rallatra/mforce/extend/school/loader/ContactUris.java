/*
 * Final class that declares no members and holds no URIs or state.
 */
package cn.rallatra.mforce.extend.school.loader;

public final class ContactUris {
}
