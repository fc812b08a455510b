/*
 * Declares an empty, package-private interface with no members.
 */
package in.midatix.midatix;

interface MyJavascriptInterface1 {
}
