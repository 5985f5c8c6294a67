package com.velvalio.androidgps;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner whose sandbox does not load org.apache.http.* itself. By default the sandbox class
 * loader takes those classes from android-all first (it contains 15 old Apache classes such as
 * HttpParams, HttpConnectionParams, conn.ssl.SSLSocketFactory/AllowAllHostnameVerifier) and only the rest
 * from httpclient/httpcore, a split package. With this runner all of org.apache.http comes from the test
 * classpath (httpclient 4.5.14 / httpcore 4.4.16, which the pom puts before android-all).
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default config so the rest stays as Robolectric set it. The trailing dot
        // limits the prefix to org.apache.http and its subpackages.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                // InstrumentationConfiguration.equals()/hashCode() ignore packagesToNotAcquire, so without a
                // class-level entry this config would share Robolectric's cached sandbox with plain
                // RobolectricTestRunner classes in the same JVM (whichever test class runs first wins).
                .doNotAcquireClass("org.apache.http.params.HttpParams")
                .build();
    }
}
