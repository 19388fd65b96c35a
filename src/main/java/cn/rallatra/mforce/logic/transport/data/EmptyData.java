/*
 * A type with no fields or methods; an instance carries no data.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class EmptyData {
}
