// Stand-in for RongCloud's push exception.
package io.rong.push.common;

public class RongException extends Exception {
}
