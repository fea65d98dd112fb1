/*
 * Stand-in for the legacy banner-ad SDK, which cannot be had: only the members this app uses.
 */
package com.google.ads;

/** Something that shows ads; handed to the AdListener callbacks. */
public interface Ad {
}
