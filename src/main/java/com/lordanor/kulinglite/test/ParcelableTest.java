package com.lordanor.kulinglite.test;

import android.test.InstrumentationTestCase;

/**
 * Declares no test methods, so it adds no checks of its own.
 */
public class ParcelableTest extends InstrumentationTestCase {
}
