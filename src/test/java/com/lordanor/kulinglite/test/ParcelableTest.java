/*
 * Declares a JUnit test case that has no test methods.
 */
package com.lordanor.kulinglite.test;

import junit.framework.TestCase;

public class ParcelableTest extends TestCase {
}
