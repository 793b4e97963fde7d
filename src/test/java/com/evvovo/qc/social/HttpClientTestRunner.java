/*
 * Used with @RunWith by the social tests whose code uses org.apache.http. Every Robolectric
 * setting except the class loader configuration is inherited unchanged.
 */
package com.evvovo.qc.social;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all holds a few legacy org.apache.http classes of an older API than httpclient's; this
 * runner loads that whole package from httpclient, as a phone's complete legacy library would.
 */
public class HttpClientTestRunner extends RobolectricTestRunner {

	public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Robolectric keys its sandboxes by the classes not acquired, not by the packages, so the
		// conflicting class is named too: these tests then get a sandbox of their own.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
