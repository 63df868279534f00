// Plain stand-in for React Native's ReactInstanceManager (a JavaScript engine, whose native
// libraries can't load here). It keeps what the builder is given and, when the root view starts
// the app, makes each package's native modules from the app's React context; no JavaScript runs.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

	public static class Builder {
		private Application application;
		private String jsMainModuleName;
		private String jsBundleFile;
		private String bundleAssetName;
		private boolean useDeveloperSupport;
		private LifecycleState initialLifecycleState = LifecycleState.BEFORE_CREATE;
		private final List<ReactPackage> packages = new ArrayList<ReactPackage>();

		private Builder() {
		}

		public Builder setApplication(Application application) {
			this.application = application;
			return this;
		}

		public Builder setJSMainModuleName(String jsMainModuleName) {
			this.jsMainModuleName = jsMainModuleName;
			return this;
		}

		public Builder addPackage(ReactPackage reactPackage) {
			packages.add(reactPackage);
			return this;
		}

		public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
			this.useDeveloperSupport = useDeveloperSupport;
			return this;
		}

		public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
			this.initialLifecycleState = initialLifecycleState;
			return this;
		}

		public Builder setJSBundleFile(String jsBundleFile) {
			this.jsBundleFile = jsBundleFile;
			return this;
		}

		public Builder setBundleAssetName(String bundleAssetName) {
			this.bundleAssetName = bundleAssetName;
			return this;
		}

		public ReactInstanceManager build() {
			return new ReactInstanceManager(application, packages, initialLifecycleState);
		}
	}

	private final Application application;
	private final List<ReactPackage> packages;
	private LifecycleState lifecycleState;

	private ReactInstanceManager(Application application, List<ReactPackage> packages, LifecycleState lifecycleState) {
		this.application = application;
		this.packages = new ArrayList<ReactPackage>(packages);
		this.lifecycleState = lifecycleState;
	}

	/** Makes the packages' native modules; the engine does it off the main thread, here it is done at once. */
	public void createReactContextInBackground() {
		ReactApplicationContext reactContext = new ReactApplicationContext(application);
		for (ReactPackage reactPackage : packages) {
			reactPackage.createNativeModules(reactContext);
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	public void onHostDestroy(Activity activity) {
		lifecycleState = LifecycleState.BEFORE_CREATE;
	}

	/** Releases the instance; without the engine there is nothing to release. */
	public void destroy() {
	}

	/** There are no developer options without the engine. */
	public void showDevOptionsDialog() {
	}
}
