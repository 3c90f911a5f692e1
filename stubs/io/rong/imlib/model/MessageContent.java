// Stand-in for RongCloud's message content base type.
package io.rong.imlib.model;

/**
 * No abstract encode method here, unlike the SDK's MessageContent.
 */
public abstract class MessageContent {
}
